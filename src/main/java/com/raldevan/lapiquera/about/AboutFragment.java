/*
 * An activity, despite the name. It sets its toolbar title from getTitleId, makes the toolbar's
 * back arrow finish the screen, and loads getPageUrl into a WebView. A subclass changes the page
 * by overriding only those two methods, which onCreate calls after the views are found.
 */
package com.raldevan.lapiquera.about;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.base.BaseActivity;

/**
 * Shows the about page (ABOUT_US_URL) under the app's toolbar. ContactFragment and HelpFragment
 * show their own page the same way.
 */
public class AboutFragment extends BaseActivity {
    TextView tvToolbarTitle;
    ImageView imgToolbarBack;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        imgToolbarBack = (ImageView) findViewById(R.id.imgToolbarBack);
        webView = (WebView) findViewById(R.id.webView);

        tvToolbarTitle.setText(getString(getTitleId()));
        imgToolbarBack.setImageResource(R.drawable.new_icon_back);
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without a WebViewClient, tapping a link would leave the WebView for an outside browser;
        // with one, the linked pages load inside it.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getPageUrl());
    }

    /**
     * A hook that onCreate reads once; an override must return a string resource id.
     */
    protected int getTitleId() {
        return R.string.txt_header_about;
    }

    protected String getPageUrl() {
        return ABOUT_US_URL;
    }
}
