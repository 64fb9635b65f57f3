/*
 * Lets the user choose a pickup date and time for a scheduled ride, defaulting to one hour from
 * now. The chosen moment lives in dateCalendar; each picker updates it and writes preferences
 * ("schedule_date" text, "schedule_time" text, "scDateLong" milliseconds) that other screens can
 * read. The confirm button asks the host activity, through MainAddFragmentListener, to push
 * ScheduleRideFragment, and onAttach insists the host implements that listener.
 */
package com.raldevan.lapiquera.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.base.BaseFragment;
import com.raldevan.lapiquera.listener.MainAddFragmentListener;
import com.raldevan.lapiquera.utils.CustomDatePicker;
import com.raldevan.lapiquera.utils.CustomTimePicker;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PickupTimeScRideFragment extends BaseFragment {

    TextView tv_sc_time, tv_date;
    SimpleDateFormat dateformat = new SimpleDateFormat("E, dd MMM yyyy a", Locale.US);
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    private MainAddFragmentListener fragmentAddListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming the context, not later on a click.
            fragmentAddListener = (MainAddFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement MainAddFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a click that arrives after detach does nothing, because the confirm handler
        // checks for null.
        fragmentAddListener = null;
    }

    /**
     * Shared by both pickers: the date picker replaces it with its own Calendar, and the time
     * picker edits the hour, minute and second in place.
     */
    Calendar dateCalendar = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_schedule_a_ride, container, false);

        rootView.findViewById(R.id.btn_confirm_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentAddListener != null) {
                    ScheduleRideFragment fragment = new ScheduleRideFragment();
                    fragmentAddListener.addFragment(fragment, true, true);
                }
            }
        });


        rootView.findViewById(R.id.tv_sc_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the picker on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTimePickerDialog();
                    }
                });
            }
        });

        rootView.findViewById(R.id.tv_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDatePickerDialog();
                    }
                });
            }
        });

        tv_date = (TextView) rootView.findViewById(R.id.tv_date);
        tv_sc_time = (TextView) rootView.findViewById(R.id.tv_sc_time);

        // Default pickup time is one hour from now
        String timeVal = "";
        Calendar calendar = Calendar.getInstance();
        // Adds one hour to now; the date rolls over when needed, so 23:30 gives 00:30 and the date
        // label shows the next day.
        calendar.add(Calendar.HOUR, 1);
        Date cdr = calendar.getTime();
        // The label shows weekday, day and short month without the year, always with English names
        // because formatDate uses Locale.US.
        tv_date.setText(formatDate("E, dd MMM",cdr));

        // Twelve-hour clock with an AM/PM marker, so 14:05 shows as 02:05 PM.
        timeVal = timeFormat.format(calendar.getTime());

        tv_sc_time.setText(timeVal);


        SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy", Locale.US);
        String date = dateFormat.format(calendar.getTime());
        // Unlike the label, the stored date includes the year.
        setPrefString(getContext(), "schedule_date", date);
        // dateCalendar now refers to the same Calendar object as calendar, so later picker edits
        // change this instance.
        dateCalendar = calendar;
        // The same moment in epoch milliseconds, refreshed by every picker callback.
        SharedPreferenceUtil.putValue("scDateLong", dateCalendar.getTimeInMillis());

        SimpleDateFormat timFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        String fTime = timFormat.format(dateCalendar.getTime());
        setPrefString(getContext(), "schedule_time", fTime);
        return rootView;
    }

    public void showDatePickerDialog() {

        // onSet replaces the dateCalendar reference with the picker's calendar, so its time fields
        // are whatever calendarSelected carries.
        CustomDatePicker datePicker = new CustomDatePicker(getActivity(), new CustomDatePicker.ICustomDateListener() {
            @Override
            public void onSet(Dialog dialog, Calendar calendarSelected,
                              Date dateSelected, int year, String monthFullName,
                              String monthShortName, int monthNumber, int date,
                              String weekDayFullName, String weekDayShortName,
                              int hour24, int hour12, int min, int sec,
                              String AM_PM) {

                dateCalendar = calendarSelected;
                SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy", Locale.US);
                // Only "schedule_date" is rewritten here; "schedule_time" keeps its last value.
                setPrefString(getContext(), "schedule_date", dateFormat.format(dateCalendar.getTime()));

                tv_date.setText(formatDate("E, dd MMM",dateCalendar.getTime()));
                SharedPreferenceUtil.putValue("scDateLong", dateCalendar.getTimeInMillis());
            }

            @Override
            public void onCancel() {
            }
        });
        datePicker.set24HourFormat(false);
        // Opens the picker at the current choice, not at today.
        datePicker.setDate(dateCalendar);
        datePicker.showDialog();

    }

    public void showTimePickerDialog() {

        CustomTimePicker timePicker = new CustomTimePicker(getActivity(),
                new CustomTimePicker.ICustomTimeListener() {

                    @Override
                    public void onSet(Dialog dialog, Calendar calendarSelected,
                                      Date dateSelected, int year, String monthFullName,
                                      String monthShortName, int monthNumber, int date,
                                      String weekDayFullName, String weekDayShortName,
                                      int hour24, int hour12, int min, int sec,
                                      String AM_PM) {


                        // Uses the 24-hour value so afternoon picks land correctly, for example
                        // 2:15 PM sets HOUR_OF_DAY to 14; the date part is kept.
                        dateCalendar.set(Calendar.HOUR_OF_DAY, hour24);
                        dateCalendar.set(Calendar.MINUTE, min);
                        dateCalendar.set(Calendar.SECOND, sec);

                        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                        // Only "schedule_time" is rewritten here; "schedule_date" keeps its last
                        // value.
                        setPrefString(getContext(), "schedule_time", dateFormat.format(dateCalendar.getTime()));

                        tv_sc_time.setText(dateFormat.format(dateCalendar.getTime()));

                        SharedPreferenceUtil.putValue("scDateLong", dateCalendar.getTimeInMillis());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        timePicker.set24HourFormat(false);
        timePicker.setDate(dateCalendar);
        timePicker.showDialog();
    }

    /**
     * Builds a new formatter on each call with Locale.US, so weekday and month names stay English
     * whatever the device language.
     */
    public static String formatDate(String format,Date schedulDatetime)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(format,Locale.US);
        String date = formatter.format(schedulDatetime);
        return date;
    }

    /**
     * Pops this fragment off the back stack and always reports that the back press was handled.
     */
    public boolean goBack() {
        getFragmentManager().popBackStack();
        return true;
    }

}
