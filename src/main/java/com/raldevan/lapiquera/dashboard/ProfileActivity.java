/*
 * Shows the rider's name, mobile number, email and date of birth from stored preferences, with a
 * back arrow that closes the screen. The values are read once in onCreate, so changes saved
 * elsewhere appear only when the activity is created again.
 */
package com.raldevan.lapiquera.dashboard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.base.BaseActivity;

/**
 * The rider's profile as stored at login, opened from the header of WhereToGoActivity's drawer.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_profile);
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(getString(R.string.txt_header_profile));
        ImageView imgToolbarBack = (ImageView) findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setImageResource(R.drawable.new_icon_back);
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvProfileName)).setText(getPrefString(this, TAG_PREF_FIRSTNAME, "") + " " + getPrefString(this, TAG_PREF_LASTNAME, ""));
        ((TextView) findViewById(R.id.tvProfileMobile)).setText(getPrefString(this, TAG_PREF_MOBILENO, ""));
        ((TextView) findViewById(R.id.tvProfileEmail)).setText(getPrefString(this, TAG_PREF_EMAIL, ""));
        ((TextView) findViewById(R.id.tvProfileDob)).setText(getPrefString(this, TAG_PREF_DOB, ""));
    }
}
