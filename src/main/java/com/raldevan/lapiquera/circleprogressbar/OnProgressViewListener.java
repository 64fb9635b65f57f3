/*
 * Callback reporting a progress view's current progress as a float, and its finish.
 */
package com.raldevan.lapiquera.circleprogressbar;

/**
 * This is a interface for callback from progress view
 */
public interface OnProgressViewListener {
    void onProgressUpdate(float currentProgress);
    void onFinish();
}
