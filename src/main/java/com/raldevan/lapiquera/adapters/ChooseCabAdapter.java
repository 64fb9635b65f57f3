/*
 * Binds each ModelCar to a row showing its name, price and ride time, and highlights the one row
 * that was tapped. isDay is fixed at construction, so every row and the stored price use the same
 * fare: lower_value by day and uppervalue by night. A tap records the row in selectedPosition and
 * in shared preferences, then rebinds every row so that only that row shows the selected colours
 * and icon.
 */
package com.raldevan.lapiquera.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.models.ModelCar;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;

import java.util.ArrayList;

/**
 * The cab categories of ChooseCabFragment, one row each with the day or the night price. The
 * chosen row's category id and price are stored as SharedPreferenceUtil "categoryRide" and
 * "costRide", which the booking requests send. No row is chosen until one is tapped.
 */
public class ChooseCabAdapter extends RecyclerView.Adapter<ChooseCabAdapter.MyViewHolder> {

    private ArrayList<ModelCar> cabList;
    private boolean isDay;
    private Context context;
    /**
     * -1 means no row is chosen; no position equals it, so every row binds as unselected until the
     * first tap.
     */
    private int selectedPosition = -1;

    public ChooseCabAdapter(ArrayList<ModelCar> cabList, boolean isDay, Context context) {
        this.cabList = cabList;
        this.isDay = isDay;
        this.context = context;
    }

    /**
     * The displayed price and the stored costRide both come from this method, so the stored value
     * always matches what the row showed.
     */
    private String getPrice(ModelCar modelCar) {
        return isDay ? modelCar.getLower_value() : modelCar.getUppervalue();
    }

    /**
     * Writes the category id and price of the row at position. The position comes from the tapped
     * view's tag, so it must be a valid index into cabList.
     */
    private void storeChoice(int position) {
        selectedPosition = position;
        SharedPreferenceUtil.putValue("categoryRide", cabList.get(position).getId());
        SharedPreferenceUtil.putValue("costRide", getPrice(cabList.get(position)));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_choose_cab, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ModelCar modelCar = cabList.get(position);
        holder.tvCabName.setText(modelCar.getCategory());
        holder.tvCabPrice.setText(context.getString(R.string.car_price) + " " + getPrice(modelCar));
        holder.tvCabTime.setText(modelCar.getTime_ride());
        // The click listener reads this tag, so it follows recycling.
        holder.llCabRow.setTag(position);

        // The selected row gets dark name text, the selected background and the category's
        // selected icon, with icon_taxi_selected shown when the image fails to load.
        if (position == selectedPosition) {
            holder.tvCabName.setTextColor(Color.parseColor("#123054"));
            holder.llCabRow.setBackgroundResource(R.drawable.taxi_category_selected);
            Glide.with(context).load(modelCar.getSelected_category_icon()).error(R.drawable.icon_taxi_selected).into(holder.ivCabIcon);
        } else {
            holder.tvCabName.setTextColor(Color.parseColor("#aaaaaa"));
            holder.llCabRow.setBackgroundResource(R.drawable.taxi_category_unselected);
            Glide.with(context).load(modelCar.getDefault_category_icon()).error(R.drawable.icon_taxi).into(holder.ivCabIcon);
        }
    }

    @Override
    public int getItemCount() {
        return cabList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llCabRow;
        public ImageView ivCabIcon;
        public TextView tvCabName, tvCabPrice, tvCabTime;

        public MyViewHolder(View view) {
            super(view);
            llCabRow = (LinearLayout) view.findViewById(R.id.llChooseCabRow);
            ivCabIcon = (ImageView) view.findViewById(R.id.ivChooseCabIcon);
            tvCabName = (TextView) view.findViewById(R.id.tvChooseCabName);
            tvCabPrice = (TextView) view.findViewById(R.id.tvChooseCabPrice);
            tvCabTime = (TextView) view.findViewById(R.id.tvChooseCabTime);

            // notifyDataSetChanged rebinds every row, which clears the highlight on the row chosen
            // before; rebinding only the tapped row would leave two rows highlighted.
            llCabRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    storeChoice((Integer) v.getTag());
                    notifyDataSetChanged();
                }
            });
        }
    }
}
