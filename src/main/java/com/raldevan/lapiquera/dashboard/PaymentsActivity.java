/*
 * Returns a PaymentFragment to FragmentHostActivity, handing it the inherited toolbar through
 * setToolbar, which returns the fragment itself; no title is set here.
 */
package com.raldevan.lapiquera.dashboard;

import androidx.fragment.app.Fragment;

import com.raldevan.lapiquera.payment.PaymentFragment;

/**
 * The drawer's payment screen; PaymentFragment titles the toolbar it is handed.
 */
public class PaymentsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new PaymentFragment().setToolbar(toolbar);
    }
}
