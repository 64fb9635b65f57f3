package com.raldevan.lapiquera.asynctask;

import android.app.Dialog;

/**
 * Same method signature as OnAsyncResult. A class implementing both has a single method serving
 * both interfaces.
 */
public interface OnAsyncResult1 {
    public void onAsynResult(String response, Dialog dialog);
}
