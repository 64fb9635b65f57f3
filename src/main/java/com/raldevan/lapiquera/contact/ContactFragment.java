/*
 * Reuses AboutFragment's whole screen and changes only the two hooks that its onCreate reads: the
 * toolbar title and the page URL.
 */
package com.raldevan.lapiquera.contact;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.about.AboutFragment;

/**
 * Shows the contact page (CONTACT_US_URL).
 */
public class ContactFragment extends AboutFragment {

    @Override
    protected int getTitleId() {
        return R.string.txt_header_contact;
    }

    @Override
    protected String getPageUrl() {
        return CONTACT_US_URL;
    }
}
