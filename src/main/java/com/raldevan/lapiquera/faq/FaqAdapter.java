/*
 * Binds a list of FAQ entries to RecyclerView rows, one question and its answer per row.
 * onCreateViewHolder inflates the item layout, and the holder caches its two text views.
 * onBindViewHolder then only copies the entry at the given position into those views.
 */
package com.raldevan.lapiquera.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevan.lapiquera.R;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.MyViewHolder> {
    /**
     * This is the same list reference the caller passed in, and getItemCount reads its size live,
     * so changes to the list need a notify call before the view shows them.
     */
    private List<FaqBean> faqBeanList;
    private Context mContext;

    public FaqAdapter(Context mContext, List<FaqBean> faqBeanList) {
        this.faqBeanList = faqBeanList;
        this.mContext = mContext;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvQuestion;
        public TextView tvAnswer;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvQuestion = (TextView) itemView.findViewById(R.id.tvQuestion);
            tvAnswer = (TextView) itemView.findViewById(R.id.tvAnswer);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_faq_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        FaqBean model = faqBeanList.get(position);
        // A NullPointerException while filling the row is logged, and the recycled row keeps
        // whatever text it had before.
        try {

            holder.tvQuestion.setText(model.getQuestion());
            holder.tvAnswer.setText(model.getAnswer());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return faqBeanList.size();
    }
}
