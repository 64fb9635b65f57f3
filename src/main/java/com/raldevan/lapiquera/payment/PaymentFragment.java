/*
 * Shows the payment layout and sets the payment title on a toolbar that the host passes in.
 * onCreateView registers a back-stack listener built by getListener, and onDestroyView removes
 * that same listener, so it lives only as long as the view. When the back stack changes with a
 * matching entry on top, the listener calls onFragmentResume to restore the title.
 */
package com.raldevan.lapiquera.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.base.BaseFragment;

/**
 * Its toolbar is supplied by the host through setToolbar rather than found in the fragment's own
 * layout.
 */
public class PaymentFragment extends BaseFragment {

    Toolbar toolbar;
    FragmentManager.OnBackStackChangedListener backStackListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_payment, container, false);

        // Each new view registers its listener on the fragment manager; onDestroyView removes it.
        backStackListener = getListener();
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
        return v;
    }

    FragmentManager.OnBackStackChangedListener getListener() {

        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getFragmentManager();

                // getFragmentManager returns null once the fragment is detached, so the callback
                // then does nothing.
                if (manager != null) {
                    // Only the top entry counts. With entries "Home" then "PaymentFragment", the
                    // count is 2, index 1 is read, and the title is set. On an empty stack the
                    // first test fails before any index is read.
                    if (manager.getBackStackEntryCount() >= 1 && manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName().contains("PaymentFragment")) {
                        onFragmentResume();
                    }
                }
            }
        };
    }

    void onFragmentResume() {


        // setToolbar must have been called before the listener fires, or this field is still null.
        toolbar.setTitle(getString(R.string.txt_header_payment));


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the reference kept in onCreateView, because a fresh getListener() object would not
        // match the registered one.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    /**
     * Returns the fragment itself, so the call can be chained where the fragment is created.
     */
    public Fragment setToolbar(Toolbar toolbar) {

        this.toolbar=toolbar;
        return this;
    }

}
