/*
 * Array adapter for a spinner of cancel questions: the closed spinner uses the platform's simple
 * item layout, while each dropdown row uses its own layout and shows the question bean's toString
 * text.
 */
package com.raldevan.lapiquera.mytrip;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.bean.CancelQuestionBean;

import java.util.ArrayList;

public class QuestionSpinnerAdapter extends ArrayAdapter<CancelQuestionBean> {

    Activity mContext;
    ArrayList<CancelQuestionBean> arlstQuestion;

    public QuestionSpinnerAdapter(Activity context, ArrayList<CancelQuestionBean> listQuestion) {
        super(context, android.R.layout.simple_spinner_item, listQuestion);
        this.mContext = context;
        this.arlstQuestion = listQuestion;
    }

    /**
     * Reuses convertView when one is given; arlstQuestion is the same list handed to the
     * superclass, so positions match.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.row_spinner_question, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.txtSpinner);
        textView.setText(arlstQuestion.get(position).toString());

        return convertView;
    }


}
