/*
 * Passes showDate false and showTime true, so OK changes only the hour and minute and keeps the
 * starting moment's day.
 */
package com.raldevan.lapiquera.utils;

import android.app.Activity;

/**
 * CustomDateTimePicker showing the time picker only.
 */
public class CustomTimePicker extends CustomDateTimePicker {

    public interface ICustomTimeListener extends ICustomDateTimeListener {
    }

    public CustomTimePicker(Activity activity, ICustomTimeListener listener) {
        super(activity, listener, false, true);
    }
}
