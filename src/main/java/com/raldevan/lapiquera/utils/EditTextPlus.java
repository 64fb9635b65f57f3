/*
 * Only the two-argument constructor that layout inflation uses exists, so creating one from code
 * needs an AttributeSet.
 */
package com.raldevan.lapiquera.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Used in layouts as an EditText. It adds nothing to it.
 */
public class EditTextPlus extends AppCompatEditText {

    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
