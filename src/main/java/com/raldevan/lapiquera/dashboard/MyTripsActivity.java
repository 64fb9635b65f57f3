/*
 * Shows the rider's past trips by returning a PastTripsFragment to FragmentHostActivity, titling
 * the inherited toolbar first, so toolbar must already exist.
 */
package com.raldevan.lapiquera.dashboard;

import androidx.fragment.app.Fragment;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.fragments.PastTripsFragment;

/**
 * The drawer's trips: the rider's past trips.
 */
public class MyTripsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        toolbar.setTitle(getString(R.string.txt_header_my_trip));
        return new PastTripsFragment();
    }
}
