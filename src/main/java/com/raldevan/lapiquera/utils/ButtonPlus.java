/*
 * Only the two-argument constructor that layout inflation uses exists, so creating one from code
 * needs an AttributeSet.
 */
package com.raldevan.lapiquera.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Used in layouts as a Button. It adds nothing to it.
 */
public class ButtonPlus extends AppCompatButton {

    public ButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
