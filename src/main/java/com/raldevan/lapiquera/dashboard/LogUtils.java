/*
 * Sends one rider action to the user-log web service as a URL-encoded form body holding the rider
 * id, the action and the current local time. setLog reads the id from the app's main preferences
 * file and builds the body. It posts through UniversalPostAsyncTask only when a network is up;
 * otherwise it shows the no-connection dialog and sends nothing.
 */
package com.raldevan.lapiquera.dashboard;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.WebservicesCommon;
import com.raldevan.lapiquera.utils.ConnectionCheck;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Records a rider action ("search", "cancel") on the server, the same post as
 * WhereToGoActivity.setLog.
 */
public class LogUtils {

    public void setLog(Context context, String actionUser) {
        // Locale.US keeps the digits ASCII whatever the device language; the time is in the
        // device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        Date now = Calendar.getInstance().getTime();

        // the rider id is kept in the preferences file of BaseActivity and BaseFragment
        String userId = context.getSharedPreferences("com.raldevan.lapiquera", Context.MODE_PRIVATE).getString("id", "");
        String finalData = "";
        // UTF-8 is a charset every Java platform must support, so the catch is not reached in
        // practice.
        try {
            // Gives a body such as user_id=…&user_action=search&date=…; with no stored id the
            // first pair is just "user_id=".
            finalData = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
            finalData += "&" + URLEncoder.encode("user_action", "UTF-8") + "=" + URLEncoder.encode(actionUser, "UTF-8");
            finalData += "&" + URLEncoder.encode("date", "UTF-8") + "=" + URLEncoder.encode(dateFormat.format(now), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (new ConnectionCheck().isNetworkConnected(context)) {
            String message = context.getResources().getString(R.string.please_wait);
            new UniversalPostAsyncTask(false, context, WebservicesCommon.WEBSERVICE_USER_LOG, finalData, message, new OnAsyncResult() {
                @Override
                public void onAsynResult(String result, Dialog progresDialog) {
                    Log.e("setLog", "" + result);
                    if (progresDialog.isShowing()) {
                        progresDialog.dismiss();
                    }
                }
            }).execute();
        } else {
            // Nothing is kept for later, so an action taken offline is never recorded.
            new ConnectionCheck().showconnectiondialog(context).show();
        }
    }
}
