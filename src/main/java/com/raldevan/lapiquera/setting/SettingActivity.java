/*
 * Shows the settings screen: a toolbar with the settings title and a back icon that finishes the
 * activity, five text rows that each open another screen, and handlers that send the app's share
 * text to one chosen social app. onCreate looks up the back icon before calling init, because init
 * attaches the finish listener to it. setClickListeners then routes all five rows to onClick,
 * which picks the target class by view id. The public btn* methods take a View, which is the form
 * of a click handler named in a layout. Each builds an ACTION_SEND intent limited to a single
 * package.
 */
package com.raldevan.lapiquera.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.about.AboutFragment;
import com.raldevan.lapiquera.base.BaseActivity;
import com.raldevan.lapiquera.changepassword.ChangePasswordActivity;
import com.raldevan.lapiquera.contact.ContactFragment;
import com.raldevan.lapiquera.faq.FaqFragment;
import com.raldevan.lapiquera.help.HelpFragment;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    TextView tvToolbarTitle, tvFaq, tvAboutUs, tvContactUs, tvHelp, tvChangePassword;
    /**
     * Holds this activity; init reads the title string through it.
     */
    Context context;
    ImageView imgToolbarBack;
    private RelativeLayout rlMainSettings;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_new);
        context = SettingActivity.this;
        rlMainSettings = (RelativeLayout) findViewById(R.id.rlMainSettings);
        imgToolbarBack = (ImageView) findViewById(R.id.imgToolbarBack);
        // The image is set before init runs, and init adds the back icon's click listener.
        imgToolbarBack.setImageResource(R.drawable.new_icon_back);
        // init must run first: setClickListeners wires listeners onto the views init assigns.
        init();
        setClickListeners();
    }

    private void init() {
        tvFaq = (TextView) findViewById(R.id.tvFaq);
        tvAboutUs = (TextView) findViewById(R.id.tvAboutUs);
        tvContactUs = (TextView) findViewById(R.id.tvContactUs);
        tvHelp = (TextView) findViewById(R.id.tvHelp);
        tvChangePassword = (TextView) findViewById(R.id.tvChangePassword);
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(context.getResources().getString(R.string.settings));
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setClickListeners() {
        tvFaq.setOnClickListener(this);
        tvAboutUs.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        tvChangePassword.setOnClickListener(this);
        tvContactUs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the five rows wired in setClickListeners reach this method; any other id falls to
        // default and nothing starts.
        switch (v.getId()) {
            case R.id.tvFaq:
                startActivity(new Intent(SettingActivity.this, FaqFragment.class));
                break;
            case R.id.tvAboutUs:
                startActivity(new Intent(SettingActivity.this, AboutFragment.class));
                break;
            case R.id.tvContactUs:
                startActivity(new Intent(SettingActivity.this, ContactFragment.class));
                break;
            case R.id.tvHelp:
                startActivity(new Intent(SettingActivity.this, HelpFragment.class));
                break;
            case R.id.tvChangePassword:
                startActivity(new Intent(SettingActivity.this, ChangePasswordActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * These handlers differ only in the package passed to shareApp, so a new target needs just
     * another one-line handler.
     */
    public void btnTwitter(View view) {
        shareApp("com.twitter.android");
    }

    public void btnWhatsApp(View view) {
        shareApp("com.whatsapp");
    }

    public void btnGooglePlus(View view) {
        shareApp("com.google.android.apps.plus");
    }

    public void btnInsta(View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.setPackage("com.instagram.android");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://com.cab.com.ais.cuberpassenger/drawable/icon_flag5"));
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_share_text));
        try {
            startActivity(share);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(SettingActivity.this, getString(R.string.lbl_appnot_installed), Toast.LENGTH_SHORT).show();
        }
    }

    public void btnFacebook(View view) {
        shareApp("com.facebook.katana");
    }

    /**
     * setPackage limits the intent to that one app, so no chooser appears. If the app cannot
     * handle ACTION_SEND with text/plain, startActivity throws and the catch below shows the
     * not-installed message.
     */
    public void shareApp(String packageName) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_share_text));
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(SettingActivity.this, getString(R.string.lbl_appnot_installed), Toast.LENGTH_SHORT).show();
        }
    }
}
