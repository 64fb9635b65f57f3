/*
 * Passes showDate true and showTime false, so OK changes only the day and keeps the starting
 * moment's time.
 */
package com.raldevan.lapiquera.utils;

import android.app.Activity;

/**
 * CustomDateTimePicker showing the date picker only.
 */
public class CustomDatePicker extends CustomDateTimePicker {

    public interface ICustomDateListener extends ICustomDateTimeListener {
    }

    public CustomDatePicker(Activity activity, ICustomDateListener listener) {
        super(activity, listener, true, false);
    }
}
