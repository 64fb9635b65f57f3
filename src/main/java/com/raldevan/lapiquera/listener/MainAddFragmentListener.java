package com.raldevan.lapiquera.listener;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the activity hosting the ride fragments, which ask it to show the next one.
 */
public interface MainAddFragmentListener {
    /**
     * addFirst pops the top back-stack entry before adding.
     */
    void addFragment(Fragment fragment, boolean addToBackStack, boolean addFirst);
}
