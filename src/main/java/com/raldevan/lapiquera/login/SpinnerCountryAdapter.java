/*
 * Adapts a list of CountryBean items for a spinner. The closed spinner uses the platform's
 * simple_spinner_item row, and the open drop-down rows inflate row_spinner_country and show each
 * bean's toString().
 */
package com.raldevan.lapiquera.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.bean.CountryBean;

import java.util.ArrayList;

public class SpinnerCountryAdapter extends ArrayAdapter<CountryBean>{

    /**
     * The same list given to the superclass, kept so getDropDownView can index it directly.
     */
    ArrayList<CountryBean> arlstCountry;
    private Activity context;
    public SpinnerCountryAdapter(Activity context,
                          ArrayList<CountryBean> spinnerList) {

        super(context, android.R.layout.simple_spinner_item, spinnerList);

        this.context = context;
        this.arlstCountry = spinnerList;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // Recycled rows are reused as they are; only new rows are inflated with the parent for
        // layout parameters, without attaching them.
        if (convertView == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            v = inflator.inflate(R.layout.row_spinner_country, parent, false);
        }

        TextView textview = (TextView) v.findViewById(R.id.spinnerText);
        textview.setText(arlstCountry.get(position).toString());

        return v;
    }
}
