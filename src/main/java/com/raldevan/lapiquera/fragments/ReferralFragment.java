/*
 * Shows the referral-code layout as a full fragment; both the yes and the no button just pop the
 * activity's back stack immediately, so either answer closes the screen and nothing is stored.
 */
package com.raldevan.lapiquera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.raldevan.lapiquera.R;

public class ReferralFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dialog_referral_code, container, false);

        rootView.findViewById(R.id.code_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStackImmediate carries out the pop before returning, not on a later
                // frame.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        rootView.findViewById(R.id.code_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });


        return rootView;
    }

}
