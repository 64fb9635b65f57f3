/*
 * Receives push messages, and for those whose type is inbox_notifications copies four notification
 * fields into an intent, broadcasts it locally and hands it to NotificationUtils to show. The
 * intent targets MyInboxFragment when NotificationUtils reports the app in the background and
 * DashboardActivity otherwise, each with its own action. Refreshed tokens are saved to shared
 * preferences together with a flag marking them as new. Any failure while reading a message is
 * logged and the message is dropped.
 */
package com.raldevan.lapiquera.myinbox.services;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raldevan.lapiquera.dashboard.DashboardActivity;
import com.raldevan.lapiquera.myinbox.MyInboxFragment;
import com.raldevan.lapiquera.utils.MessageUtil;
import com.raldevan.lapiquera.utils.NotificationUtils;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    private NotificationUtils notificationUtils;
    public static MessageUtil messageUtil;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("NOTIFICATION_RECIEVED", "onMessageReceived() called with: from = [" + remoteMessage.getFrom() + "], bundle = [" + remoteMessage.getData() + "]");
        try {
            // Wrapping the data map in a JSONObject makes getString throw for a missing key, which
            // sends the whole message to the catch below.
            JSONObject json = new JSONObject(remoteMessage.getData());
            Log.d("=========>", remoteMessage.getData().toString());
            // A message with no "type" entry makes get return null and throws here, which the
            // catch below also handles; other types are ignored.
            if (remoteMessage.getData().get("type").equalsIgnoreCase("inbox_notifications")) {
                if (NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                    // These extra keys are the ones MyInboxFragment.showPromoDialog reads, so if
                    // this intent starts that activity, its extras are not null and the popup
                    // opens before the history loads.
                    Intent intent = new Intent(getApplicationContext(), MyInboxFragment.class);
                    intent.setAction("pushNotification");
                    intent.putExtra("notification_title", "" + json.getString("notification_title"));
                    intent.putExtra("notification_body", "" + json.getString("notification_body"));
                    intent.putExtra("notification_category", "" + json.getString("notification_category"));
                    intent.putExtra("notification_subcategory", "" + json.getString("notification_subcategory"));
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    // The timestamp is read after the broadcast, so a message without one is still
                    // broadcast but no notification is shown.
                    String timestamp = json.getString("timestamp");
                    NotificationUtils pushNotificationUtils = new NotificationUtils(getApplicationContext());
                    pushNotificationUtils.showNotificationMessage("" + json.getString("notification_category"), "" + json.getString("notification_title"), timestamp, intent);
                } else {
                    // Same extras as the background branch, but aimed at DashboardActivity with
                    // the action "inboxNotification".
                    Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                    intent.setAction("inboxNotification");
                    intent.putExtra("notification_title", "" + json.getString("notification_title"));
                    intent.putExtra("notification_body", "" + json.getString("notification_body"));
                    intent.putExtra("notification_category", "" + json.getString("notification_category"));
                    intent.putExtra("notification_subcategory", "" + json.getString("notification_subcategory"));
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    String timestamp = json.getString("timestamp");
                    NotificationUtils inboxNotificationUtils = new NotificationUtils(getApplicationContext());
                    inboxNotificationUtils.showNotificationMessage("" + json.getString("notification_category"), "" + json.getString("notification_title"), timestamp, intent);
                }
            }
        } catch (Exception ex) {
            // Only the exception message is logged; the push is not retried or stored.
            Log.d("Exception =========>", "" + ex.getMessage());
        }
    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token received");
        if (!TextUtils.isEmpty(s)) {
            SharedPreferenceUtil.putValue("is_new_token", true);
            SharedPreferenceUtil.putValue("device_token", s);
        }
    }

}
