/*
 * Static helpers for the screens: a network check, a plain OK dialog, the screen height, and
 * choices that depend on the clock. isDay turns the stored day hours into minutes since midnight
 * and tests the current minute against them. getHelloToUser picks a greeting string resource by
 * the hour.
 */
package com.raldevan.lapiquera.apiUtils;

import android.app.AlertDialog;
import android.content.Context;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.utils.ConnectionCheck;

import java.util.Calendar;

public class Utils {

    public static boolean isOnline(Context context) {
        return new ConnectionCheck().isNetworkConnected(context);
    }

    /**
     * Shows a dialog with the title, the message and an OK button that closes it.
     */
    public static void showconnectiondialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The height in pixels from the current display metrics, not in density-independent units.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Whether the day fares apply now, from the site_setting hours stored at login ("HH:mm" or
     * "HH:mm:ss", an hour alone also works). The day runs from its start, included, to its end,
     * excluded, and may cross midnight. When the day hours can't be read, it is night.
     */
    public static boolean isDay(String dayStartTime, String dayEndTime, String nightStartTime, String nightEndTime) {
        return isDay(dayStartTime, dayEndTime, nightStartTime, nightEndTime, Calendar.getInstance());
    }

    /**
     * Takes the clock as an argument, so a fixed Calendar gives a repeatable answer; the public
     * overload passes the current time.
     */
    static boolean isDay(String dayStartTime, String dayEndTime, String nightStartTime, String nightEndTime, Calendar now) {
        // Seconds are dropped, so 14:30:59 gives 870.
        int minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int dayStart = toMinuteOfDay(dayStartTime);
        int dayEnd = toMinuteOfDay(dayEndTime);
        // If either day hour can't be read, this returns false before isBetween runs, so a missing
        // setting means night fares.
        return dayStart >= 0 && dayEnd >= 0 && isBetween(minuteOfDay, dayStart, dayEnd);
    }

    private static boolean isBetween(int minuteOfDay, int start, int end) {
        // For 06:00 to 22:00 (360 to 1320), 21:59 is day and 22:00 is night. For 20:00 to 06:00
        // (1200 to 360), the other branch makes both 23:00 and 05:00 day. When start and end are
        // equal, no minute matches.
        if (start <= end) {
            return minuteOfDay >= start && minuteOfDay < end;
        }
        // the range crosses midnight
        return minuteOfDay >= start || minuteOfDay < end;
    }

    /**
     * Minutes since midnight, or -1 when the text is not a time.
     */
    private static int toMinuteOfDay(String time) {
        if (time == null) {
            return -1;
        }
        // "7" gives 420, and "07:30:00" gives 450 with the seconds ignored. Both "" and "7h" throw
        // on parsing and give -1.
        String[] parts = time.trim().split(":");
        try {
            int hour = Integer.parseInt(parts[0].trim());
            int minute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
            // Hour 24 is accepted, so an end of "24:00" is 1440. That is past every minute the
            // clock gives, so the day runs to midnight.
            if (hour < 0 || hour > 24 || minute < 0 || minute > 59) {
                return -1;
            }
            return hour * 60 + minute;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The greeting for the time of day: morning until noon, afternoon until 18:00, then evening.
     */
    public static int getHelloToUser() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 12) {
            return R.string.utils_good_morning;
        } else if (hour < 18) {
            return R.string.utils_good_afternoon;
        }
        return R.string.utils_good_evening;
    }
}
