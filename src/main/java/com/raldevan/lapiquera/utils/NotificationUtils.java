/*
 * Posts push messages as notifications on one channel and checks whether the app is in the
 * foreground. showNotificationMessage creates the channel on Android 8 and later and wraps the
 * given intent in a PendingIntent. It dates the notification from the message's timestamp and
 * posts it under a fixed id. The static helpers need only a Context: isAppIsInBackground scans
 * running processes, and clearNotifications removes every notification this app has posted.
 */
package com.raldevan.lapiquera.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.raldevan.lapiquera.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Posts the push messages to the notification area. Tapping a notification starts the intent
 * given for it.
 */
public class NotificationUtils {

    /**
     * On Android 8 and later a notification needs a channel; the id stays the same so the user's
     * settings for it carry over.
     */
    private static final String CHANNEL_ID = "lapiquera_messages";
    /**
     * One fixed id means each new message replaces the previous notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 100;

    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * timeStamp is the server's "yyyy-MM-dd HH:mm:ss" time of the message. Any other text shows
     * the time of arrival instead.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.utils_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists does not reset the user's changes to it, so
            // repeating this for every message keeps those settings.
            notificationManager.createNotificationChannel(channel);
        }

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 for every message, with FLAG_UPDATE_CURRENT, means a matching pending
        // intent is reused with the newest extras; from Android 12 a mutability flag is required.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(getTimeMilliSec(timeStamp))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private static long getTimeMilliSec(String timeStamp) {
        try {
            // Parsed in the device's default time zone; DateFormat.parse may stop before the end
            // of the text, so trailing characters are ignored.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    /**
     * True unless a foreground process of this app runs one of its packages.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as being in the background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.pkgList != null) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
