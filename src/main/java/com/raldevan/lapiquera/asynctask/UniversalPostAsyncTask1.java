package com.raldevan.lapiquera.asynctask;

import android.app.Dialog;
import android.content.Context;

/**
 * UniversalPostAsyncTask for an OnAsyncResult1 listener: the request, the dialog and the result
 * handling are UniversalPostAsyncTask's.
 */
public class UniversalPostAsyncTask1 extends UniversalPostAsyncTask {

    public UniversalPostAsyncTask1(Context context, OnAsyncResult1 listener, String url, String data, String meseg, boolean isSearchingCabsVisible) {
        super(context, asOnAsyncResult(listener), url, data, meseg, isSearchingCabsVisible);
    }

    private static OnAsyncResult asOnAsyncResult(final OnAsyncResult1 listener) {
        if (listener == null) {
            return null;
        }
        return new OnAsyncResult() {
            @Override
            public void onAsynResult(String response, Dialog dialog) {
                listener.onAsynResult(response, dialog);
            }
        };
    }
}
