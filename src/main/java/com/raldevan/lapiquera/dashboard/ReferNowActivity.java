/*
 * Returns a ReferralFragment to FragmentHostActivity after setting the inherited toolbar's title
 * to the refer header string.
 */
package com.raldevan.lapiquera.dashboard;

import androidx.fragment.app.Fragment;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.fragments.ReferralFragment;

/**
 * The drawer's refer screen.
 */
public class ReferNowActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        toolbar.setTitle(getString(R.string.txt_header_refer));
        return new ReferralFragment();
    }
}
