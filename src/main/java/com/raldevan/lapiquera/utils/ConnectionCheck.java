/*
 * Checks for an active network connection and builds the dialog shown when there is none.
 */
package com.raldevan.lapiquera.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raldevan.lapiquera.R;

public class ConnectionCheck {

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network, which counts as not connected; isConnected also
        // rules out a network that is still connecting.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Builds, but does not show, the "no connection" dialog. The caller calls show().
     */
    public Dialog showconnectiondialog(Context context) {
        // A null listener on OK means the button just closes the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.text_message)
                .setMessage(R.string.error_connection)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
