/*
 * Shows the signed-in user's past trips in a vertical list. When the view is created, the stored
 * user id is read from preferences and posted, form-encoded, to the past-trip web service through
 * UniversalPostAsyncTask, which shows a wait message and reports back through pastTripsResult.
 * That callback parses the JSON reply, rebuilds my_trips from at most ten entries and binds a
 * fresh PastTripsAdapter to the RecyclerView. With no network, a connection dialog is shown and no
 * request is made.
 */
package com.raldevan.lapiquera.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.adapters.PastTripsAdapter;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseFragment;
import com.raldevan.lapiquera.models.SingleTrip;
import com.raldevan.lapiquera.utils.ConnectionCheck;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PastTripsFragment extends BaseFragment {

    private RecyclerView recycler_view;
    /**
     * Owned by this fragment: cleared and refilled on each successful reply, then handed to a new
     * adapter, so rows never pile up across requests.
     */
    private List<SingleTrip> my_trips = new ArrayList<>();
    private PastTripsAdapter m_adapter;

    String userid = "";
    SimpleDateFormat dateformat = new SimpleDateFormat("yy-MM-dd", Locale.US);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm a", Locale.US);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_past_trips, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler_view = view.findViewById(R.id.recycler_view_past_trips);
        // Must run before getPastTrips, because the request body is built from userid; an empty
        // value still sends a request, with an empty user_id.
        userid = getPrefString(getContext(), "id");
        getPastTrips(getContext());
    }

    public void getPastTrips(Context context) {
        String link = "";
        try {
            // Builds the POST body "user_id=<encoded id>"; for an id of 42 this gives
            // "user_id=42".
            link = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Connectivity is checked before any request, so an offline device only sees the
        // connection dialog.
        boolean isInternetPresent = new ConnectionCheck().isNetworkConnected(context);
        if (link != null) {
            if (isInternetPresent) {
                String message = getResources().getString(R.string.please_wait);
                // The task posts link to the past-trip endpoint, shows the please-wait message,
                // and later calls pastTripsResult with the reply and the wait dialog.
                UniversalPostAsyncTask task = new UniversalPostAsyncTask(context, pastTripsResult, WEBSERVICE_PAST_TRIP_HISTORY, link, message, false);
                task.execute();
            } else {
                new ConnectionCheck().showconnectiondialog(context).show();
            }
        }
    }

    /**
     * Receives either the literal "error" or a JSON body; dialog is the wait dialog shown by the
     * task and is dismissed on every path.
     */
    OnAsyncResult pastTripsResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog dialog) {
            Log.e("onAsynResult", "bookedTaxiResult: " + result);
            // On "error" the list is not rebound; only the dialog is dismissed below.
            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject jResult = new JSONObject(result);
                    String status = jResult.getString("status");
                    // Any status other than "success" shows the server's "message" text and still
                    // rebinds the list with whatever my_trips holds.
                    if (status.equalsIgnoreCase("success")) {

                        JSONArray jArray = jResult.getJSONArray("data_past_trip");

                        // Clearing first means a reply replaces the list instead of appending to
                        // the previous one.
                        my_trips.clear();

                        // Only the first 10 trips are shown
                        int length = 0;
                        // Caps the rows at ten: 14 entries give length 10, 3 entries give 3, and
                        // an empty array gives 0 and an empty list.
                        if (jArray.length() < 10) {
                            length = jArray.length();
                        } else {
                            length = 10;
                        }

                        for (int i = 0; i < length; i++) {

                            // A missing key throws JSONException and jumps to the catch; trips
                            // added before that point stay in my_trips and are still shown.
                            JSONObject oj = jArray.getJSONObject(i);

                            String id = oj.getString("id");
                            String source_address = oj.getString("source_address");
                            String destination_address = oj.getString("destination_address");
                            String source_latitude = oj.getString("source_latitude");
                            String source_longitude = oj.getString("source_longitude");
                            String destination_latitude = oj.getString("destination_latitude");
                            String destination_longitude = oj.getString("destination_longitude");
                            String pick_up_date = oj.getString("pickup_date");
                            String pick_up_time = oj.getString("pickup_time");
                            String driver_name = oj.getString("driver_name");
                            String car_model = oj.getString("car_model");
                            String car_number_plate = oj.getString("car_number_plate");
                            String ride_rating = oj.getString("ride_rating");
                            String ride_price = oj.getString("ride_price");
                            // An empty rating or the literal text "null" is shown as 5.
                            if (ride_rating == null || ride_rating.isEmpty() || ride_rating.equals("null")) {
                                ride_rating = "5";
                            }

                            // The row's date label is the pickup date and pickup time joined with
                            // ", ".
                            String dateValue = pick_up_date + ", " + pick_up_time;

                            // Only the date label, price, car model, plate and rating reach the
                            // list row.
                            SingleTrip singleTrip = new SingleTrip(dateValue, ride_price, car_model, car_number_plate, ride_rating);
                            my_trips.add(singleTrip);
                        }

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    } else {
                        Toast.makeText(getActivity(), jResult.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure shows the error_login string as a toast.
                    Toast.makeText(getActivity(), R.string.error_login, Toast.LENGTH_SHORT).show();
                }
                // Reached after success, a non-success status or an exception, so the list is
                // rebound in each of those cases, possibly empty.
                m_adapter = new PastTripsAdapter(my_trips);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                recycler_view.setLayoutManager(mLayoutManager);
                recycler_view.setItemAnimator(new DefaultItemAnimator());
                recycler_view.setAdapter(m_adapter);
            }
            // Runs on every path, including the "error" reply, so the wait dialog never stays
            // open.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

}
