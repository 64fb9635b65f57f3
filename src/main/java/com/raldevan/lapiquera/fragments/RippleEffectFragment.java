/*
 * Waits for a driver after a booking: runs a ripple animation and polls the driver-lookup web
 * service every five seconds while the "isBooking" preference is true. Each poll runs
 * getBookedTaxiDeriverTask, which posts the stored user and booking ids and acts on the reply's
 * "service" value: "pending" marks the search as visible, "fail" stops polling and clears stored
 * driver data, "onway" stores driver details and opens WhereToGoActivity once, and
 * "taxi_cancelled" asks the host to show ChooseCabFragment. Polling starts in onCreateView and
 * stops in onDestroyView or when a final state arrives.
 */
package com.raldevan.lapiquera.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.GetPostResponse;
import com.raldevan.lapiquera.base.BaseFragment;
import com.raldevan.lapiquera.dashboard.WhereToGoActivity;
import com.raldevan.lapiquera.listener.MainAddFragmentListener;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;
import com.skyfishjy.library.RippleBackground;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RippleEffectFragment extends BaseFragment {
    private MainAddFragmentListener fragmentAddListener;
    private ImageView centerImage;
    /**
     * Set once the ripple has been stopped; stopRipple checks it so the animation is stopped only
     * once.
     */
    private boolean shown;
    /**
     * Null means no poll is scheduled; startTimer and stoptimertask use it as the on/off flag.
     */
    private Timer timer;
    TimerTask timerTask;
    /**
     * Created with the fragment on the main thread; the timer thread posts through it, so
     * preference reads and AsyncTask starts happen on the main thread.
     */
    final Handler handler = new Handler();
    Runnable mTimerRunnable = null;
    int progress = 0;
    /**
     * The last service value that led to navigation; it starts empty, so the first "onway" reply
     * opens WhereToGoActivity and a repeated "onway" does not.
     */
    String serviceType = "";
    private boolean isCloseWaitProgrss = false;
    private RippleBackground ripple_background;
    private TextView center_text;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            fragmentAddListener = (MainAddFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement MainAddFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentAddListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ripple_effect, container, false);


        ripple_background = rootView.findViewById(R.id.content);
        // The animation starts with the view and is stopped by the "fail", "onway" and
        // "taxi_cancelled" replies.
        ripple_background.startRippleAnimation();
        startTimer();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView starts the poll again
        stoptimertask();
    }

    private void stopRipple() {
        if (!shown) {
            ripple_background.stopRippleAnimation();
            shown = true;
        }
    }

    public void startTimer() {
        // Prevents a second timer, and double polling, if the method is called while one is
        // already running.
        if (timer == null) {
            //set a new Timer
            timer = new Timer();

            //initialize the TimerTask's job
            timerTask = new TimerTask() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // While "isBooking" is false a tick does nothing, but the timer
                                // keeps firing.
                                boolean isBooking = getPrefBoolean(getActivity(), "isBooking", false);
                                if (isBooking) {
                                    getPrefString(getActivity(), "booking_type");
                                    // A new task per tick, because an AsyncTask instance can run
                                    // only once.
                                    new getBookedTaxiDeriverTask().execute();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };

            //schedule the timer to run immediately and then every 5000ms
            timer.schedule(timerTask, 0, 5000);
        }

    }

    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            // Cancelling stops future ticks; a request already in flight still finishes and its
            // onPostExecute still runs.
            timer.cancel();
            // Reset so a later startTimer can schedule a fresh timer.
            timer = null;
        }
    }



    /**
     * Blanks the stored booking and driver details with empty strings and resets the search-cancel
     * flag, so no stale driver is shown for the next booking.
     */
    public void clearDriverPrefsData() {
        setPrefString(getContext(), "booking_id", "");
        setPrefString(getContext(), "taxi_id", "");

        setPrefString(getContext(), "driver_id", "");
        setPrefString(getContext(), "driver_company_id", "");
        setPrefString(getContext(), "driver_name", "");

        setPrefString(getContext(), "driver_mobile", "");
        setPrefString(getContext(), "driver_rofie_photo", "");
        setPrefString(getContext(), "driver_car_number_plate", "");
        setPrefString(getContext(), "driver_car_model", "");
        SharedPreferenceUtil.putValue("taxi_is_onway_searching_cab_cancel", false);
    }

    /**
     * Prefs are read on the main thread in onPreExecute, the request runs in the background, and
     * the reply is handled back on the main thread.
     */
    public class getBookedTaxiDeriverTask extends AsyncTask<String, String, String> {
        String userid = "";
        String booking_id = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // If reading fails, both fields keep their empty defaults and the request is still
                // sent with empty values.
                userid = getPrefString(getActivity(), "id");
                booking_id = getPrefString(getActivity(), "booking_id");
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... f_url) {
            /** Creating driver lookup request parameters **/
            String postData = "";
            try {
                // Form-encoded body, for example "user_id=7&job_id=31".
                postData = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
                postData += "&" + URLEncoder.encode("job_id", "UTF-8") + "=" + URLEncoder.encode(booking_id, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            GetPostResponse getPostResponse = new GetPostResponse();
            // The reply string comes back unchanged; onPostExecute treats the literal "error" as a
            // failed call.
            return getPostResponse.GetResponse(WEBSERVICE_GET_DRIVER, postData);

        }

        @Override
        protected void onPostExecute(String resultJson) {
            super.onPostExecute(resultJson);
            Log.e("Timer RESPONSE NEW", resultJson);

            // An "error" reply is ignored, and the next tick simply polls again.
            if (!resultJson.equalsIgnoreCase("error")) {

                try {

                    JSONObject jResult = new JSONObject(resultJson);

                    String status = jResult.getString("status");

                    // A reply without "status" or "service" throws here and is only logged; no
                    // state changes.
                    String service = jResult.getString("service");

                    //SHOW AND HIDE PROGRESSBAR HERE
                    if (jResult.getString("service").equalsIgnoreCase("pending")) {

                        // Every reply other than "pending" sets this flag to false.
                        SharedPreferenceUtil.putValue("is_search_cabs_visible", true);
                        Log.e("DashboardFragment", "IS_SEARCH_CABS_VISIBLE TRUE");
                    } else {
                        SharedPreferenceUtil.putValue("is_search_cabs_visible", false);
                        Log.e("DashboardFragment", "IS_SEARCH_CABS_VISIBLE FALSE");
                    }

                    // "fail" matches neither "onway" nor "taxi_cancelled", so after this block it
                    // also reaches the final else branch.
                    if (jResult.getString("service").equalsIgnoreCase("fail")) {
                        Toast.makeText(getActivity(), "fail", Toast.LENGTH_LONG).show();

                        stoptimertask();
                        clearDriverPrefsData();
                        ripple_background.stopRippleAnimation();
                        shown = true;


                    }

                    if (jResult.getString("service").equalsIgnoreCase("onway")) {

                        ripple_background.stopRippleAnimation();
                        SharedPreferenceUtil.putValue("is_visible_retry_button", false);


                        // A missing driver_info field throws before any driver preference is
                        // written.
                        JSONObject jdata = jResult.getJSONObject("driver_info");
                        String driver_id = jdata.getString("id");
                        String driver_name = jdata.getString("name");
                        String driver_mobile = jdata.getString("mobile");
                        String driver_profie_photo = jdata.getString("profie_photo");
                        String latitude = jdata.getString("latitude");
                        String longitude = jdata.getString("longitude");
                        String model = jdata.getString("model");
                        String number_plate = jdata.getString("number_plate");
                        String driver_rating = jdata.getString("driver_rating");


                        // Navigation happens only when the service value changes, so a reply still
                        // in flight after the timer stops cannot open the activity twice.
                        if (!serviceType.equalsIgnoreCase(service)) {
                            serviceType = service;

                            stoptimertask();
                            ripple_background.stopRippleAnimation();
                            shown = true;

                            Intent intent = new Intent(getContext(), WhereToGoActivity.class);
                            startActivity(intent);
                        }
                        // Written on every "onway" reply, using the same keys that
                        // clearDriverPrefsData blanks.
                        setPrefString(getContext(), "driver_id", driver_id);
                        setPrefString(getContext(), "driver_name", driver_name);
                        setPrefString(getContext(), "driver_mobile", driver_mobile);
                        setPrefString(getContext(), "driver_rofie_photo", driver_profie_photo);
                        setPrefString(getContext(), "driver_car_model", model);
                        setPrefString(getContext(), "driver_car_number_plate", number_plate);
                        setPrefString(getContext(), "driver_rating", driver_rating);
                        // Coordinates are stored as strings through SharedPreferenceUtil, not
                        // through setPrefString.
                        SharedPreferenceUtil.putValue("driver_latitude", latitude);
                        SharedPreferenceUtil.putValue("driver_longitude", longitude);
                    } else if (jResult.getString("service").equalsIgnoreCase("taxi_cancelled")) {

                        stoptimertask();
                        ripple_background.stopRippleAnimation();
                        // After detach the listener is null, so polling stops but no screen is
                        // pushed.
                        if (fragmentAddListener != null) {
                            ChooseCabFragment fragment = new ChooseCabFragment();
                            fragmentAddListener.addFragment(fragment, true, true);
                        }
                        shown = true;


                    } else {
                        // Covers "pending", "fail" and any other value: the server message is
                        // shown only while the flag is true, and the flag is then reset, so it
                        // shows at most once per setting.
                        if (isCloseWaitProgrss == true) {

                            SharedPreferenceUtil.getBoolean("is_booking_taxi_success", false);
                            isCloseWaitProgrss = false;
                            Toast.makeText(getActivity(), jResult.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }


                } catch (Exception e) {
                    // Parse failures are only logged, so a malformed reply leaves polling and the
                    // stored data as they were.
                    e.printStackTrace();
                }
            }
        }
    }

}
