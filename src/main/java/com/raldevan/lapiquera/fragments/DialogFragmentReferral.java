/*
 * Dialog fragment that only inflates the referral-code layout and makes itself non-cancelable; it
 * wires up no views or buttons.
 */
package com.raldevan.lapiquera.fragments;

import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldevan.lapiquera.R;

public class DialogFragmentReferral extends DialogFragment {

    TextView tv_conitnue_dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_referral_code, container, false);
        // On API levels from HONEYCOMB up, neither back press nor outside touches can dismiss the
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setCancelable(false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
