/*
 * Clips the image to a rectangle with a corner radius of one fifth of its smaller side, so a
 * 100×150 view gets a radius of 20.
 */
package com.raldevan.lapiquera.utils;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView with its corners rounded by a fifth of its smaller side, used in layouts for
 * profile photos.
 */
public class RoundedImageView extends AppCompatImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        Math.min(view.getWidth(), view.getHeight()) / 5f);
            }
        });
        // Without clipToOutline the rounded outline would only shape the shadow, not the drawn
        // image.
        setClipToOutline(true);
    }
}
