/*
 * Maps animation progress t to 1 − e^(−t/amplitude)·cos(frequency·t): a damped oscillation
 * starting at 0 that overshoots and settles near 1.
 */
package com.raldevan.lapiquera;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    double mAmplitude = 0.2;
    double mFrequency = 20;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (-1 * Math.pow(Math.E, -input / mAmplitude) * Math.cos(mFrequency * input) + 1);
    }
}
