/*
 * Shows a live countdown to a scheduled pickup and, while it runs, polls the server every five
 * seconds for the state of the stored booking. onCreateView reads the pickup time from shared
 * preferences and starts a CountDownTimer that rewrites the countdown label each second. It then
 * fills the trip labels and calls startBookingTrack, which starts a java.util.Timer only when a
 * booking id is stored. Each timer tick hops to the main thread through handler and runs
 * getBookedTexiDeriverTask, whose reply updates preferences and, on a failed or cancelled service,
 * stops polling and opens WhereToGoActivity. Both timers stop when the countdown finishes and in
 * onDestroyView.
 */
package com.raldevan.lapiquera.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.GetPostResponse;
import com.raldevan.lapiquera.base.BaseFragment;
import com.raldevan.lapiquera.dashboard.WhereToGoActivity;
import com.raldevan.lapiquera.listener.MainAddFragmentListener;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ScheduleCountdownRideFragment extends BaseFragment {

    private MainAddFragmentListener fragmentAddListener;

    /**
     * Polling timer. Null means no polling is scheduled, and startTimer checks this so it never
     * stacks a second timer on a running one.
     */
    private Timer timer;
    /**
     * Counts down to the scheduled pickup. It is created anew in every onCreateView and cancelled
     * in onDestroyView and goBack.
     */
    private CountDownTimer countDownTimer;

    SimpleDateFormat dateformat = new SimpleDateFormat("E, dd MMM yyyy a", new Locale("cu"));
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    /**
     * Created with no looper argument, so it posts to the thread that constructs the fragment.
     * Timer ticks go through it so the AsyncTask is executed there rather than on the Timer's own
     * background thread.
     */
    final Handler handler = new Handler();
    /**
     * Only used by stopDispatchTimer, to drop pending posts of mTimerRunnable.
     */
    final Handler handler2 = new Handler();

    Runnable mTimerRunnable = null;
    TimerTask timerTask;
    int progress = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            fragmentAddListener = (MainAddFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MainAddFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentAddListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_countdown_schedule_ride, container, false);

        final TextView tvCountdown              = v.findViewById(R.id.tv_countdown);
        TextView       tvDestinationRide        = v.findViewById(R.id.tv_destinationRide);
        TextView       tvTimeFromInfo           = v.findViewById(R.id.tv_time_from_info);
        TextView       tvScPrice                = v.findViewById(R.id.tv_sc_price);

        Calendar c = Calendar.getInstance();
        long     currentTimeMillis = c.getTimeInMillis();
        long scDateLong = SharedPreferenceUtil.getLong("scDateLong", 0);

        // Milliseconds left until the scheduled pickup. When nothing is stored, the default 0
        // makes this negative, and CountDownTimer then calls onFinish straight from start without
        // any tick.
        long millisInFuture = scDateLong - currentTimeMillis;

        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into parts. For 3,725,000 ms this gives 5 s, 62 % 60 =
                // 2 min and 1 h, shown as 1h2m 5s. Below one hour the hours part is left out
                // entirely.
                long seconds = (millisUntilFinished / 1000) % 60;
                long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                long hours   = (millisUntilFinished / (1000 * 60 * 60));

                String textcontent = getString(R.string.string_schedule_pick_up_in) + " "  + (hours > 0 ? hours + "h" : "") + minutes + "m " + seconds + "s";
                Spannable spannable = new SpannableString(textcontent);
                // The span starts right after the prefix, so the space and the time figures are
                // coloured while the prefix keeps the default colour.
                int start = getString(R.string.string_schedule_pick_up_in).length();
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cielo)), start, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvCountdown.setText(spannable);

            }

            @Override
            public void onFinish() {

                // Stops the polling before leaving, then opens WhereToGoActivity once the pickup
                // time is reached.
                stopDispatchTimer();
                stoptimertask();

                Intent in = new Intent(getContext(), WhereToGoActivity.class);
                startActivity(in);


            }
        };

        countDownTimer.start();

        // Trip labels are read once from preferences here and are not refreshed while the
        // countdown runs.
        tvDestinationRide.setText(getString(R.string.string_to) + " " + getPrefString(getContext(), "drop_address"));
        tvTimeFromInfo.setText(getString(R.string.string_at) + " " + getPrefString(getContext(), "schedule_time") + ". " + getString(R.string.string_from) + " " + getPrefString(getContext(), "pickup_address"));
        tvScPrice.setText(getString(R.string.car_price) + " " + SharedPreferenceUtil.getString("costRide", ""));

        startBookingTrack();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView starts both again
        countDownTimer.cancel();
        stoptimertask();
    }

    /**
     * Polls only when a booking id is stored, which ScheduleRideFragment does on a successful
     * booking. isBooking is set first because every tick checks it before sending a request.
     */
    public void startBookingTrack() {

        String bookingId = getPrefString(getContext(), "booking_id");

        if (!bookingId.isEmpty()) {

            setPrefBoolean(getContext(), "isBooking", true);

            // Cancelling first makes startTimer create a fresh timer, since it does nothing while
            // one exists.
            stoptimertask();
            startTimer();
        }
    }

    /**
     * Clears the field after cancelling so startTimer can schedule again. A repeat call does
     * nothing because of the null check.
     */
    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Removes any pending mTimerRunnable post from handler2 and resets progress to 0.
     */
    public void stopDispatchTimer() {
        if (handler2 != null) {
            handler2.removeCallbacks(mTimerRunnable);
            progress = 0;
        }
    }

    public void startTimer() {

        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            // Any exception is printed and only this tick is skipped; the timer
                            // keeps firing.
                            try {
                                // Re-checked on every tick, so once isBooking is cleared in
                                // preferences no further requests are sent, even while the timer
                                // still runs.
                                if (getPrefBoolean(getContext(), "isBooking", false)) {

                                    getPrefString(getContext(), "booking_type");

                                    new getBookedTexiDeriverTask().execute();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };

            // poll the driver status every 5 seconds
            timer.schedule(timerTask, 0, 5000);
        }
    }

    /**
     * Asks the server for the state of the current booking and reacts to the service field of the
     * JSON reply.
     */
    public class getBookedTexiDeriverTask extends AsyncTask<String, String, String> {

        String userid   = "";
        String booking_id = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Ids are read on the main thread before the background step. If reading throws, both
            // stay empty and the request is still sent.
            try {
                userid = getPrefString(getContext(), "id");
                booking_id = getPrefString(getContext(), "booking_id");
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String data = "";

            try {
                // Builds a form-encoded body such as user_id=12&job_id=34, with keys and values
                // URL-encoded.
                data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
                data += "&" + URLEncoder.encode("job_id", "UTF-8") + "=" + URLEncoder.encode(booking_id, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            GetPostResponse getPostResponse = new GetPostResponse();
            return getPostResponse.GetResponse(WEBSERVICE_GET_DRIVER, data);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.e("Timer RESPONSE NEW", s);

            // A reply of error causes no state change. Otherwise parsing failures, such as a
            // missing service key, are printed and ignored.
            if (!s.equalsIgnoreCase("error")) {

                try {

                    JSONObject object  = new JSONObject(s);
                    object.getString("status");
                    String     service = object.getString("service");

                    setPrefString(getContext(), "service", service);

                    // The service value pending marks the cab search as visible; any other value
                    // hides it.
                    if (object.getString("service").equalsIgnoreCase("pending")) {
                        SharedPreferenceUtil.putValue("is_search_cabs_visible", true);
                        Log.e("DashboardFragment", "IS_SEARCH_CABS_VISIBLE TRUE");

                    } else {
                        SharedPreferenceUtil.putValue("is_search_cabs_visible", false);
                        Log.e("DashboardFragment", "IS_SEARCH_CABS_VISIBLE FALSE");
                    }

                    // fail ends tracking: it clears the booking id and type and the isBooking
                    // flag, stops the timer and returns to WhereToGoActivity. Any value other than
                    // fail or taxi_cancelled leaves polling running.
                    if (object.getString("service").equalsIgnoreCase("fail")) {
                        stopDispatchTimer();
                        setPrefBoolean(getContext(), "isBooking", false);
                        setPrefString(getContext(), "booking_id", "");
                        setPrefString(getContext(), "booking_type", "");
                        stoptimertask();

                        Intent in = new Intent(getContext(), WhereToGoActivity.class);
                        startActivity(in);

                    }
                    else if (object.getString("service").equalsIgnoreCase("taxi_cancelled")) {
                        // Ends tracking like fail, but the booking id is cleared through
                        // cancelProcess, which also wipes the stored coordinates and job flags.
                        stopDispatchTimer();
                        setPrefBoolean(getContext(), "isBooking", false);
                        setPrefString(getContext(), "booking_type", "");
                        SharedPreferenceUtil.putValue("is_on_job", false);
                        cancelProcess();
                        stoptimertask();

                        Intent in = new Intent(getContext(), WhereToGoActivity.class);
                        startActivity(in);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Resets stored trip state after a cancellation: it empties the pickup and destination
     * coordinates and the booking id, and sets the job, retry and booking-success flags to false.
     */
    private void cancelProcess() {
        SharedPreferenceUtil.putValue("pickup_latitude", "");
        SharedPreferenceUtil.putValue("pickup_longitude", "");

        SharedPreferenceUtil.putValue("destinationpoint_latitude", "");
        SharedPreferenceUtil.putValue("destinationpoint_longitude", "");

        SharedPreferenceUtil.putValue("is_on_job", false);
        SharedPreferenceUtil.putValue("is_from_retry", false);
        SharedPreferenceUtil.putValue("is_retry_taxi_cancel", false);
        setPrefString(getContext(), "booking_id", "");

        SharedPreferenceUtil.putValue(IS_JOB_IS_RUNNING, false);

        // Writing only when the flag is set leaves the same end state as writing false
        // unconditionally.
        if (SharedPreferenceUtil.getBoolean("is_destination_visible", false)) {
            SharedPreferenceUtil.putValue("is_destination_visible", false);
        }

        SharedPreferenceUtil.putValue("is_booking_taxi_success", false);

    }

    /**
     * Uses Locale.US so day and month names do not follow the device language. For example, the
     * pattern HH:mm gives 14:05.
     */
    public static String formatDate(String format, Date myDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(myDate);
    }

    /**
     * Cancels the countdown so its onFinish cannot open WhereToGoActivity after leaving. The
     * polling timer is stopped by onDestroyView when the popped fragment's view is torn down.
     */
    public boolean goBack(){
        getFragmentManager().popBackStack();
        countDownTimer.cancel();
        return true;
    }
}
