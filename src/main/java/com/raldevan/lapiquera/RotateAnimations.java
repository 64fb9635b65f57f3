/*
 * Makes each child of a layout visible, focusable and clickable, then spins the whole layout one
 * full clockwise turn around its centre for duration ms, after a startOffset ms delay.
 */
package com.raldevan.lapiquera;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class RotateAnimations {


    public static void startAnimation(ViewGroup parentLayout, int duration, int startOffset) {


        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            parentLayout.getChildAt(i).setVisibility(View.VISIBLE);
            parentLayout.getChildAt(i).setFocusable(true);
            parentLayout.getChildAt(i).setClickable(true);
        }

        RotateAnimation animation = new RotateAnimation(
                0, 360, // Change angle here, for counterclockwise use -360
                Animation.RELATIVE_TO_SELF, 0.5f, // pivotX
                Animation.RELATIVE_TO_SELF, 0.5f); // pivotY

        // Fill-after holds the final 360° state, which looks the same as the start, so the layout
        // ends upright.
        animation.setFillAfter(true);
        animation.setDuration(duration);
        animation.setStartOffset(startOffset); //Change animation delay here

        parentLayout.startAnimation(animation);
    }
}
