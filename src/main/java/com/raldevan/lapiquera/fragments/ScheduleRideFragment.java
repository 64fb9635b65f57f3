/*
 * Shows a summary of a trip chosen for later and, when the continue button is pressed, sends the
 * scheduled booking to the server. onCreateView fills the destination, date-time and price labels
 * from shared preferences and wires the button to BookTaxiForLater. That method builds a
 * form-encoded request from the same preferences, checks connectivity and posts it with
 * UniversalPostAsyncTask. bookingTaxiForLaterResult handles the reply: on success it stores the
 * booking id and the isBooking flag that ScheduleCountdownRideFragment later polls on, then opens
 * WhereToGoActivity. In every case it shows a toast and dismisses the wait dialog.
 */
package com.raldevan.lapiquera.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseFragment;
import com.raldevan.lapiquera.dashboard.WhereToGoActivity;
import com.raldevan.lapiquera.listener.MainAddFragmentListener;
import com.raldevan.lapiquera.utils.ConnectionCheck;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class ScheduleRideFragment extends BaseFragment {

    private MainAddFragmentListener fragmentAddListener;

    SimpleDateFormat dateformat = new SimpleDateFormat("E, dd MMM yyyy a", Locale.US);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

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
        View v = inflater.inflate(R.layout.fragment_schedule_ride, container, false);

        Button   btnContinueRide    = v.findViewById(R.id.btn_continue_ride);
        TextView tvDestinationRide  = v.findViewById(R.id.tv_destinationRide);
        TextView tvDateTime         = v.findViewById(R.id.tv_dateTime);
        TextView tvScPrice          = v.findViewById(R.id.tv_sc_price);

        btnContinueRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookTaxiForLater();
            }
        });

        tvDestinationRide.setText(getString(R.string.string_to) + " " + getPrefString(getContext(), "drop_address"));
        // Shows the stored date, then ". - ", then the stored time, as plain text taken straight
        // from preferences.
        tvDateTime.setText(getPrefString(getContext(), "schedule_date") + ". - " + getPrefString(getContext(), "schedule_time"));
        tvScPrice.setText(getString(R.string.car_price) + " " + SharedPreferenceUtil.getString("costRide", ""));

        return v;
    }

    /**
     * Collects the scheduled trip from shared preferences into one URL-encoded form body, with
     * each key and value encoded separately. It posts the body only when a network connection is
     * present.
     */
    public void BookTaxiForLater() {

        String data        = "";
        boolean isInternet = false;

        String id = getPrefString(getActivity(), "id");

        try {
            data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(id, "UTF-8");
            data += "&" + URLEncoder.encode("pickup_lat", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "pickup_lat"), "UTF-8");
            data += "&" + URLEncoder.encode("pickup_long", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "pickup_long"), "UTF-8");
            data += "&" + URLEncoder.encode("drop_lat", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "drop_lat"), "UTF-8");
            data += "&" + URLEncoder.encode("drop_long", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "drop_long"), "UTF-8");
            // Always sends booking_type pre and stores the same value, which the countdown screen
            // clears when the booking fails or is cancelled.
            data += "&" + URLEncoder.encode("booking_type", "UTF-8") + "=" + URLEncoder.encode("pre", "UTF-8");
            setPrefString(getActivity(), "booking_type", "pre");

            // The date and time that are sent are also copied into pre_booking_day and
            // pre_booking_hour.
            data += "&" + URLEncoder.encode("pickup_date", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "schedule_date"), "UTF-8");
            setPrefString(getActivity(), "pre_booking_day", getPrefString(getContext(), "schedule_date"));

            data += "&" + URLEncoder.encode("pickup_time", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "schedule_time"), "UTF-8");
            setPrefString(getActivity(), "pre_booking_hour", getPrefString(getContext(), "schedule_time"));

            data += "&" + URLEncoder.encode("pickup_point", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "pickup_address"), "UTF-8");
            data += "&" + URLEncoder.encode("drop_point", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "drop_address"), "UTF-8");
            data += "&" + URLEncoder.encode("full_dropoff_address", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "full_dropoff_address"), "UTF-8");
            data += "&" + URLEncoder.encode("city", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "city"), "UTF-8");
            data += "&" + URLEncoder.encode("state", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "state"), "UTF-8");
            data += "&" + URLEncoder.encode("country", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "country"), "UTF-8");
            data += "&" + URLEncoder.encode("vehicle_category_id", "UTF-8") + "=" + URLEncoder.encode(SharedPreferenceUtil.getString("categoryRide", ""), "UTF-8");
            data += "&" + URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
            data += "&" + URLEncoder.encode("cost_of_journey", "UTF-8") + "=" + URLEncoder.encode(SharedPreferenceUtil.getString("costRide", ""), "UTF-8");
            data += "&" + URLEncoder.encode("distance", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "oficial_distance"), "UTF-8");
            // The premium flag is sent as 1 or 0, and is 0 when it was never stored.
            data += "&" + URLEncoder.encode("is_premium", "UTF-8") + "=" + URLEncoder.encode((getPrefBoolean(getContext(), "premium", false) ? "1" : "0"), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            e.printStackTrace();
        }

        ConnectionCheck isNetWork = new ConnectionCheck();

        // Without a connection no request is made, and the connection dialog is shown instead.
        if (isNetWork.isNetworkConnected(getActivity())) {
            isInternet = true;
        } else {
            isInternet = false;
        }

        String message  = getActivity().getResources().getString(R.string.please_wait);

        if (data != null && isInternet) {

            // The wait message goes to the task, and bookingTaxiForLaterResult receives the reply
            // together with a dialog that the callback dismisses.
            new UniversalPostAsyncTask(getActivity(), bookingTaxiForLaterResult, WEBSERVICE_BOOKING_V2, data, message, true).execute();
        } else {
            new ConnectionCheck().showconnectiondialog(getActivity()).show();
        }

    }

    OnAsyncResult bookingTaxiForLaterResult = new OnAsyncResult() {

        @Override
        public void onAsynResult(String result, Dialog mDialog) {

            Log.e("responsebook--------->", result);

            // A bare error reply is shown as-is in a toast. Anything else must be JSON with status
            // and message; a missing key or unparsable text shows the error_login toast instead.
            if (!result.equalsIgnoreCase("error")) {

                try {
                    JSONObject object       = new JSONObject(result);
                    String     status       = object.getString("status");
                    String     message      = object.getString("message");

                    // Only success stores the booking id and sets isBooking, which makes
                    // startBookingTrack in ScheduleCountdownRideFragment begin polling.
                    // WhereToGoActivity is opened right away.
                    if (status.equalsIgnoreCase("success")) {
                        String bookingid = object.getString("booking_id");

                        setPrefString(getActivity(), "booking_id", bookingid);
                        setPrefBoolean(getActivity(), "isBooking", true);

                        Intent in = new Intent(getContext(), WhereToGoActivity.class);
                        startActivity(in);
                    }

                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    // For any parsed reply, is_booking_taxi_success records whether status was
                    // success, while IS_JOB_IS_RUNNING is set to true whatever the status.
                    SharedPreferenceUtil.putValue("is_booking_taxi_success", status.equalsIgnoreCase("success"));
                    SharedPreferenceUtil.putValue(IS_JOB_IS_RUNNING, true);

                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.error_login, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }

            // Also covers the error and failed-parse paths. The isShowing check makes this repeat
            // do nothing after a successful parse.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };

    /**
     * Pops this fragment off the back stack and reports the back press as handled.
     */
    public boolean goBack(){
        getFragmentManager().popBackStack();
        return true;
    }
}
