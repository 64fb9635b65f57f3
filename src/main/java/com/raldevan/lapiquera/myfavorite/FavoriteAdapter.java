/*
 * Supplies rows for the favourites ListView, one per FavoriteBean in the list it is given. Each
 * row shows only the bean's title, and the row views are cached in a ViewHolder that is stored as
 * the row's tag.
 */
package com.raldevan.lapiquera.myfavorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.bean.FavoriteBean;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

    private Context mContext;


    /**
     * The caller's list is used directly; MyFavoriteFragment removes items from it and then builds
     * a new adapter around it.
     */
    List<FavoriteBean> listFavorite;

    public FavoriteAdapter(Context mContext,List<FavoriteBean> listFavorite) {
        this.mContext = mContext;
        this.listFavorite=listFavorite;
    }

    @Override
    public int getCount() {
        return listFavorite.size();
    }

    @Override
    public Object getItem(int i) {
        // Always returns null, so callers read items through their own list by position instead of
        // through this adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated without a parent, so the row layout's own layout parameters from the
        // XML are not applied.
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView  = vi.inflate(R.layout.row_list_favorite, null);
            holder.tvMyFavoriteTitle=(TextView)convertView.findViewById(R.id.tvMyFavoriteTitle);
            holder.llMainRawFav=(LinearLayout)convertView.findViewById(R.id.llMainRawFav);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        FavoriteBean beanFav= listFavorite.get(position);
        holder.tvMyFavoriteTitle.setText(beanFav.getTitle());
        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder
    {
        public TextView tvMyFavoriteTitle;
        public LinearLayout llMainRawFav;
    }
}
