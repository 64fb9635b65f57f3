/*
 * Builds a dialog holding a date picker, a time picker or both, starting from the stored moment.
 * showDialog creates fresh pickers on each call. On OK it copies the stored moment, overwrites
 * only the fields of the pickers shown, keeps the copy for the next showing and passes it to
 * notifySet. notifySet splits it into the values the listener gets. set24HourFormat and setDate
 * only change fields that showDialog reads, so they must be called before it.
 */
package com.raldevan.lapiquera.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dialog for choosing a date and a time. OK hands the listener the chosen moment and its parts;
 * Cancel, back or a tap outside calls onCancel. CustomDatePicker and CustomTimePicker show only
 * one of the two pickers.
 */
public class CustomDateTimePicker {

    public interface ICustomDateTimeListener {
        /**
         * monthNumber is Calendar.MONTH (0 for January); hour12 runs 1..12.
         */
        public void onSet(Dialog dialog, Calendar calendarSelected,
                          Date dateSelected, int year, String monthFullName,
                          String monthShortName, int monthNumber, int date,
                          String weekDayFullName, String weekDayShortName,
                          int hour24, int hour12, int min, int sec,
                          String AM_PM);

        public void onCancel();
    }

    private Activity activity;
    private ICustomDateTimeListener listener;
    private boolean showDate, showTime;
    private boolean is24HourFormat;
    /**
     * Starts at the creation time and, after OK, holds the last chosen moment, so reopening the
     * dialog shows it.
     */
    private Calendar calendar = Calendar.getInstance();

    public CustomDateTimePicker(Activity activity, ICustomDateTimeListener listener) {
        this(activity, listener, true, true);
    }

    protected CustomDateTimePicker(Activity activity, ICustomDateTimeListener listener, boolean showDate, boolean showTime) {
        this.activity = activity;
        this.listener = listener;
        this.showDate = showDate;
        this.showTime = showTime;
    }

    public void set24HourFormat(boolean is24HourFormat) {
        this.is24HourFormat = is24HourFormat;
    }

    /**
     * The dialog opens on this moment. The chosen moment keeps whatever the pickers shown don't
     * set (the time for a date picker, the date for a time picker, the seconds always).
     */
    public void setDate(Calendar calendar) {
        // Cloning keeps later changes to the caller's Calendar from reaching the dialog.
        this.calendar = (Calendar) calendar.clone();
    }

    public void showDialog() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        final DatePicker datePicker = new DatePicker(activity);
        // DatePicker months are 0-based like Calendar.MONTH, so the value passes through
        // unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (showDate) {
            layout.addView(datePicker);
        }

        // Both pickers are always built, but only the ones added to the layout are shown and read
        // on OK.
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(is24HourFormat);
        // setCurrentHour takes 0..23 whichever view is set.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        if (showTime) {
            layout.addView(timePicker);
        }

        // Both pickers together are taller than some screens
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(layout);

        new AlertDialog.Builder(activity)
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A copy leaves calendar unchanged until OK completes. set(year, month,
                        // day) keeps the time fields, and seconds and milliseconds always come
                        // from the stored moment: a picker created at 10:15:42 and set to 18:30
                        // returns 18:30:42.
                        Calendar selected = (Calendar) calendar.clone();
                        if (showDate) {
                            selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                        if (showTime) {
                            selected.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                            selected.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        }
                        calendar = selected;
                        notifySet((Dialog) dialog, selected);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A button click dismisses rather than cancels the dialog, so the cancel
                        // listener below does not also fire and onCancel runs once.
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    private void notifySet(Dialog dialog, Calendar selected) {
        Locale locale = Locale.getDefault();
        Date date = selected.getTime();
        // Calendar.HOUR runs 0..11, with 0 for both midnight and noon, so 00:30 gives 12 AM, 12:30
        // gives 12 PM and 13:05 gives 1 PM.
        int hour12 = selected.get(Calendar.HOUR) == 0 ? 12 : selected.get(Calendar.HOUR);
        // Month and weekday names follow the device's default locale, while AM_PM is always the
        // English letters.
        listener.onSet(dialog, selected, date, selected.get(Calendar.YEAR),
                new SimpleDateFormat("MMMM", locale).format(date),
                new SimpleDateFormat("MMM", locale).format(date),
                selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH),
                new SimpleDateFormat("EEEE", locale).format(date),
                new SimpleDateFormat("EEE", locale).format(date),
                selected.get(Calendar.HOUR_OF_DAY), hour12, selected.get(Calendar.MINUTE),
                selected.get(Calendar.SECOND),
                selected.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
    }
}
