/*
 * Reuses AboutFragment for the help page, supplying only the header string through getTitleId and
 * the page address through getPageUrl.
 */
package com.raldevan.lapiquera.help;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.about.AboutFragment;

/**
 * Shows the help page (HELP_URL); SettingActivity and WhereToGoActivity's drawer open it.
 */
public class HelpFragment extends AboutFragment {

    @Override
    protected int getTitleId() {
        return R.string.txt_header_help;
    }

    @Override
    protected String getPageUrl() {
        return HELP_URL;
    }
}
