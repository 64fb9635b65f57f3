/*
 * Callback that UniversalPostAsyncTask invokes with the response text and its loading Dialog.
 */
package com.raldevan.lapiquera.asynctask;

import android.app.Dialog;

public interface OnAsyncResult {
    public void onAsynResult(String response, Dialog dialog);
}
