/*
 * A URLSpan that keeps the normal link styling and click handling but draws the text without an
 * underline.
 */
package com.raldevan.lapiquera.login;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {


    public URLSpanNoUnderline(String url) {

        super(url);

    }

    @Override
    public void updateDrawState(TextPaint p) {

        super.updateDrawState(p);

        // Must run after the super call, which sets up the link style including the underline;
        // called first, it would be overwritten.
        p.setUnderlineText(false);

    }

}
