/*
 * A plain AppCompatTextView subclass with only the two-argument constructor that layout inflation
 * calls, handing both values to its parent.
 */
package com.raldevan.lapiquera.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Used in layouts as a TextView. It adds nothing to it.
 */
public class TextViewPlus extends AppCompatTextView {

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
