/*
 * A FrameLayout with only the two-argument constructor that layout inflation calls, so XML can
 * declare it by class.
 */
package com.raldevan.lapiquera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container the language screen rotates with view animations.
 */
public class RotateLayout extends FrameLayout {

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
