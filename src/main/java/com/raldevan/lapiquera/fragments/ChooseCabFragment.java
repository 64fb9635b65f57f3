/*
 * Lists the ride categories with estimated fares and books an immediate taxi, both through
 * form-encoded POST requests whose callbacks update this fragment and shared preferences. When the
 * view is created, getAllcategory fetches the categories and cost brackets, prices each category
 * from the stored trip distance and fills a horizontal RecyclerView. The request button runs
 * BookNow, which checks the network and calls BookTaxi. BookTaxi assembles the trip from stored
 * preferences and reacts to the server status by setting booking flags, opening a follow-up
 * fragment or showing a popup. The host activity must implement MainAddFragmentListener, which
 * every screen change goes through.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.adapters.ChooseCabAdapter;
import com.raldevan.lapiquera.apiUtils.Utils;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseFragment;
import com.raldevan.lapiquera.bean.CategoryBean;
import com.raldevan.lapiquera.bean.CostTypeBean;
import com.raldevan.lapiquera.dashboard.WhereToGoActivity;
import com.raldevan.lapiquera.listener.MainAddFragmentListener;
import com.raldevan.lapiquera.models.ModelCar;
import com.raldevan.lapiquera.utils.ButtonPlus;
import com.raldevan.lapiquera.utils.ConnectionCheck;
import com.raldevan.lapiquera.utils.CustomDateTimePicker;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCabFragment extends BaseFragment {
    /**
     * Set in onAttach and cleared in onDetach, so each use is null-checked; a callback that
     * arrives after detach therefore opens no fragment.
     */
    private MainAddFragmentListener fragmentAddListener;

    /**
     * Filled by the category callback in getAllcategory and handed to ChooseCabAdapter; each
     * ModelCar carries the fares computed for the current distance.
     */
    final ArrayList<ModelCar> cab_list = new ArrayList<>();

    /**
     * Locale.US keeps the digits ASCII whatever the device locale, because BookTaxi appends these
     * strings to the request without URL-encoding them.
     */
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    /**
     * Passed to the adapter so it can choose between day and night fares; only ever set to true,
     * from Utils.isDay in the category callback.
     */
    boolean isDay = false;

    /**
     * Trip distance used for fare brackets, read from the "oficial_distance" preference, or 5 when
     * that preference is empty.
     */
    private double distanceRide;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The cast makes the requirement fail at attach time, with a message naming the host,
            // rather than later at the first navigation.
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

    /**
     * Preselected date for the picker in showDateTimePickerDialog; it is replaced only after the
     * user picks a valid time.
     */
    Calendar dateCalendar = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choosecab, container, false);
        // Starts the asynchronous category request at once; the RecyclerView stays empty until its
        // callback sets the adapter on this view.
        getAllcategory(getContext(), view);

        view.findViewById(R.id.btn_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookNow();
            }
        });

        view.findViewById(R.id.btnBookTaxiLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scheduled rides skip the booking request here and move on to choosing a pickup
                // time in a separate fragment.
                if (fragmentAddListener != null)
                    fragmentAddListener.addFragment(new PickupTimeScRideFragment(), true, true);
            }
        });

        return view;
    }

    /**
     * Posts country_id from preferences and a fixed city_id, then parses the reply in the
     * callback. The "data" array becomes one ModelCar per category. The nested "category_cost"
     * arrays become CostTypeBeans that set each car's lower (day) and upper (night) fare. The
     * adapter is installed after any non-"error" response, even when parsing fails partway, so it
     * shows whatever cars were built.
     */
    public void getAllcategory(final Context context, final View view) {
        String countryId = getPrefString(getActivity(), "country_id");
        String urlParameters = "";

        try {
            // An UnsupportedEncodingException is only logged, and urlParameters keeps whatever was
            // built; UTF-8 is always supported, so in practice both pairs are present.
            urlParameters = URLEncoder.encode("country_id", "UTF-8") + "=" + URLEncoder.encode(countryId, "UTF-8");

            urlParameters = urlParameters + "&" + URLEncoder.encode("city_id", "UTF-8") + "=" + URLEncoder.encode("47624", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        boolean network_status = new ConnectionCheck().isNetworkConnected(getActivity());
        // Without a connection no request is sent and the connection dialog appears instead, so
        // the list stays empty.
        if (urlParameters != null && network_status) {
            String msg = getActivity().getResources().getString(R.string.please_wait);
            UniversalPostAsyncTask sendPost = new UniversalPostAsyncTask(false, context, WEBSERVICE_TAXI_CAT, urlParameters, msg, new OnAsyncResult() {
                @Override
                public void onAsynResult(String responce, Dialog dialog) {
                    Log.e("response", responce);
                    // The async task reports failure as the literal string "error"; anything else
                    // is parsed as JSON, and a missing key throws JSONException, which ends
                    // parsing at that point.
                    if (!responce.equalsIgnoreCase("error")) {
                        try {
                            JSONObject obj_main = new JSONObject(responce);
                            String success_sts = obj_main.getString("status");
                            String message = obj_main.getString("message");
                            // A "fail" status shows the server message and builds no cars, yet the
                            // code still falls through to set an empty adapter below.
                            if (success_sts.equalsIgnoreCase("fail")) {
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                            } else if (success_sts.equalsIgnoreCase("success")) {
                                JSONArray array_data = obj_main.getJSONArray("data");
                                if (array_data.length() > 0) {
                                    for (int i = 0; i < array_data.length(); i++) {
                                        JSONObject obj_data = array_data.getJSONObject(i);
                                        String id = obj_data.getString("id");
                                        String category = obj_data.getString("category");
                                        String category_icon = obj_data.getString("category_icon");
                                        String category_icon_selected = obj_data.getString("category_icon_selected");

                                        String default_category_icon = "";
                                        String selected_category_icon = "";

                                        // The icon URLs are read from the default_ and selected_
                                        // keys, and only when the matching category_icon or
                                        // category_icon_selected field is non-empty; otherwise
                                        // they stay "".
                                        if (category_icon.length() > 0) {
                                            default_category_icon = obj_data.getString("default_category_icon");
                                        }

                                        if (category_icon_selected.length() > 0) {
                                            selected_category_icon = obj_data.getString("selected_category_icon");
                                        }

                                        CategoryBean bean = new CategoryBean();
                                        bean.setId(id);
                                        bean.setCategory(category);
                                        bean.setDefault_category_icon(default_category_icon);
                                        bean.setSelected_category_icon(selected_category_icon);

                                        // The two "" arguments stand in for the fares, which the
                                        // cost loop below fills in; the stored "time_ride"
                                        // preference is passed to every car.
                                        ModelCar modelCar = new ModelCar(id, category, "", "",
                                                default_category_icon, selected_category_icon,
                                                getPrefString(context, "time_ride"));

                                        cab_list.add(modelCar);
                                    }

                                    JSONArray array_data_cost = obj_main.getJSONArray("category_cost");
                                    String distance = getPrefString(context, "oficial_distance");
                                    // Double.valueOf throws NumberFormatException on a non-numeric
                                    // preference, which the JSONException handler does not catch.
                                    distanceRide = (!distance.isEmpty()) ? Double.valueOf(distance) : 5;
                                    List<CostTypeBean> tempList = new ArrayList<>();

                                    if (array_data_cost.length() > 0) {
                                        for (int i = 0; i < array_data_cost.length(); i++) {
                                            // category_cost is an array of arrays, one inner array
                                            // of brackets per group; all of them are flattened
                                            // into tempList before any matching.
                                            JSONArray costType = array_data_cost.getJSONArray(i);
                                            for (int j = 0; j < costType.length(); j++) {
                                                JSONObject obj_cost_data = costType.getJSONObject(j);
                                                String ccID = obj_cost_data.getString("id");
                                                String ccCategoryId = obj_cost_data.getString("category_id");
                                                String ccType = obj_cost_data.getString("type");
                                                String ccDayFlatRate = obj_cost_data.getString("day_flat_rate");
                                                String ccNightFlatRate = obj_cost_data.getString("night_flat_rate");
                                                String ccToDistanceValue = obj_cost_data.getString("to_distance_value");
                                                String ccFormDistanceValue = obj_cost_data.getString("from_distance_value");
                                                String ccDayCost = obj_cost_data.getString("day_cost");
                                                String ccNightCost = obj_cost_data.getString("night_cost");

                                                tempList.add(new CostTypeBean(ccID, ccCategoryId, ccType, ccDayFlatRate, ccNightFlatRate,
                                                        ccFormDistanceValue, ccToDistanceValue, ccDayCost, ccNightCost));
                                            }
                                        }

                                        // For each car, every bracket with the same category id is
                                        // checked. The last bracket whose from/to range contains
                                        // distanceRide wins, with both ends inclusive. Example:
                                        // distance 7.3 with a 5–10 bracket takes day_cost as the
                                        // lower fare and night_cost as the upper.
                                        for (int i = 0; i < cab_list.size(); i++) {
                                            for (CostTypeBean bean : tempList) {
                                                if (cab_list.get(i).getId().equals(bean.getCategoryId())) {
                                                    if (distanceRide >= bean.getFormDistanceValue() && distanceRide <= bean.getToDistanceValue()) {
                                                        cab_list.get(i).setLower_value(bean.getDayCost());
                                                        cab_list.get(i).setUppervalue(bean.getNightCost());

                                                        // In premium mode both fares become the stored
                                                        // premium_price, which replaces the bracket's day
                                                        // and night costs.
                                                        if (getPrefBoolean(context, "premium", false)) {
                                                            cab_list.get(i).setLower_value(getPrefString(context, "premium_price"));
                                                            cab_list.get(i).setUppervalue(getPrefString(context, "premium_price"));
                                                        }

                                                        // From 25.1 on, the fare becomes flat rate ×
                                                        // distance rounded to cents, overriding both bracket
                                                        // and premium prices. Example: 30 km at a day flat
                                                        // rate of 1.5 gives round(30 × 1.5 × 100) / 100 =
                                                        // 45.0.
                                                        if (distanceRide >= 25.1) {
                                                            cab_list.get(i).setLower_value(String.valueOf((Math.round(bean.getDayFlatRate() * distanceRide * 100.0) / 100.0)));
                                                            cab_list.get(i).setUppervalue(String.valueOf((Math.round(bean.getNightFlatRate() * distanceRide * 100.0) / 100.0)));
                                                        }
                                                    }
                                                }
                                            }

                                            // A car with no matching bracket still gets a price,
                                            // from the flat rates of the first bracket in
                                            // tempList, whatever its category. This needs tempList
                                            // non-empty, which holds only when some inner cost
                                            // array had entries.
                                            if (cab_list.get(i).getLower_value().isEmpty()) {
                                                double fare = Math.round(distanceRide * tempList.get(0).getDayFlatRate() * 100.0) / 100.0;
                                                cab_list.get(i).setLower_value(String.valueOf(fare));
                                            }

                                            if (cab_list.get(i).getUppervalue().isEmpty()) {
                                                double fare = Math.round(distanceRide * tempList.get(0).getNightFlatRate() * 100.0) / 100.0;
                                                cab_list.get(i).setUppervalue(String.valueOf(fare));
                                            }
                                        }
                                    }

                                    // The progress dialog is also dismissed at the end of the
                                    // callback; this earlier dismissal just closes it as soon as
                                    // pricing is done.
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String dayStartTime = getPrefString(context, "day_start_time");
                        String dayEndTime = getPrefString(context, "day_end_time");

                        String nightStartTime = getPrefString(context, "night_start_time");
                        String nightEndTime = getPrefString(context, "night_end_time");

                        // The four day/night boundary strings come from preferences; isDay is only
                        // switched on here, so the fragment stays in day mode once it has been
                        // set.
                        if (Utils.isDay(dayStartTime, dayEndTime, nightStartTime, nightEndTime)) {
                            isDay = true;
                        }
                        RecyclerView recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
                        // A fresh adapter is built over the shared cab_list on each callback, so
                        // the list shows the state at that moment.
                        recycler_view.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        recycler_view.setItemAnimator(new DefaultItemAnimator());
                        recycler_view.setAdapter(new ChooseCabAdapter(cab_list, isDay, context));
                    }

                    // Runs on every path, including "error" responses and JSON failures, so the
                    // progress dialog never stays open after a reply.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            sendPost.execute();

        } else {
            new ConnectionCheck().showconnectiondialog(getActivity()).show();
        }
    }

    /**
     * Checks the network first so that an offline tap shows the connection dialog without building
     * parameters; is_show=true is passed through to the async task.
     */
    private void BookNow() {
        boolean network_status = new ConnectionCheck().isNetworkConnected(getActivity());

        if (!network_status) {
            new ConnectionCheck().showconnectiondialog(getActivity()).show();
            return;
        }

        BookTaxi(true);
    }

    /**
     * Builds an "instance" booking from the pickup, drop, address, category, cost and distance
     * values saved earlier in preferences and SharedPreferenceUtil, then posts it to the booking
     * endpoint. is_show is passed unchanged as the async task's first argument. The reply's status
     * decides which booking flags are set or cleared and what the user sees next.
     */
    public void BookTaxi(boolean is_show) {
        Calendar calendar = Calendar.getInstance();
        // The pickup date and time sent are 30 minutes from now, not the moment of the tap.
        calendar.add(Calendar.MINUTE, 30);
        Date currentDate = calendar.getTime();
        String user_id = getPrefString(getActivity(), "id");

        String urlParameters = "";
        try {
            urlParameters = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(user_id, "UTF-8");
            Log.e("BookTaxi", "USERID : " + user_id);

            urlParameters += "&" + URLEncoder.encode("pickup_lat", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "pickup_lat"), "UTF-8");
            Log.e("BookTaxi", "Pickup Latitude : " + getPrefString(getContext(), "pickup_lat"));

            urlParameters += "&" + URLEncoder.encode("pickup_long", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "pickup_long"), "UTF-8");
            Log.e("BookTaxi", "Pickup Longitude : " + getPrefString(getContext(), "pickup_long"));

            urlParameters += "&" + URLEncoder.encode("drop_lat", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "drop_lat"), "UTF-8");
            Log.e("BookTaxi", "Destination Latitude : " + getPrefString(getContext(), "drop_lat"));

            urlParameters += "&" + URLEncoder.encode("drop_long", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "drop_long"), "UTF-8");
            Log.e("BookTaxi", "Destination Longitude : " + getPrefString(getContext(), "drop_long"));

            urlParameters += "&" + URLEncoder.encode("booking_type", "UTF-8") + "=" + URLEncoder.encode("instance", "UTF-8");
            // The booking type is also saved locally so later screens can tell an immediate
            // booking from a scheduled one.
            setPrefString(getActivity(), "booking_type", "instance");

            // The formatted date and time are appended without URLEncoder; they contain only
            // digits, dashes and colons, so the form body stays well formed.
            urlParameters += "&" + URLEncoder.encode("pickup_date", "UTF-8") + "=" + dateformat.format(currentDate);
            Log.e("BookTaxi", "Current Date : " + dateformat.format(currentDate));

            urlParameters += "&" + URLEncoder.encode("pickup_time", "UTF-8") + "=" + timeFormat.format(currentDate);
            Log.e("BookTaxi", "Current TimeFormat : " + timeFormat.format(currentDate));

            urlParameters += "&" + URLEncoder.encode("pickup_point", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "pickup_address"), "UTF-8");
            Log.e("BookTaxi", "Current strPickupAddress : " + getPrefString(getContext(), "pickup_address"));

            urlParameters += "&" + URLEncoder.encode("city", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "city"), "UTF-8");
            urlParameters += "&" + URLEncoder.encode("state", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "state"), "UTF-8");
            urlParameters += "&" + URLEncoder.encode("country", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "country"), "UTF-8");

            urlParameters += "&" + URLEncoder.encode("drop_point", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "drop_address"), "UTF-8");
            Log.e("BookTaxi", "StrDestinatinAddress : " + getPrefString(getContext(), "drop_address"));

            urlParameters += "&" + URLEncoder.encode("full_dropoff_address", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "full_dropoff_address"), "UTF-8");
            Log.e("BookTaxi", "TAG_DROP_FULL_ADRRESS : " + getPrefString(getContext(), "full_dropoff_address"));

            // Category and cost come from SharedPreferenceUtil, not from the fragment's own list,
            // so they reflect whatever the category list last stored there.
            urlParameters += "&" + URLEncoder.encode("vehicle_category_id", "UTF-8") + "=" + URLEncoder.encode(SharedPreferenceUtil.getString("categoryRide", ""), "UTF-8");
            Log.e("BookTaxi", "vehical_cat_id : " + SharedPreferenceUtil.getString("categoryRide", ""));

            urlParameters += "&" + URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
            urlParameters += "&" + URLEncoder.encode("remark", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8");
            urlParameters += "&" + URLEncoder.encode("cost_of_journey", "UTF-8") + "=" + URLEncoder.encode(SharedPreferenceUtil.getString("costRide", ""), "UTF-8");
            urlParameters += "&" + URLEncoder.encode("distance", "UTF-8") + "=" + URLEncoder.encode(getPrefString(getContext(), "oficial_distance"), "UTF-8");
            urlParameters += "&" + URLEncoder.encode("is_premium", "UTF-8") + "=" + URLEncoder.encode((getPrefBoolean(getContext(), "premium", false) ? "1" : "0"), "UTF-8");
            urlParameters += "&" + URLEncoder.encode("is_premium", "UTF-8") + "=" + URLEncoder.encode((getPrefBoolean(getContext(), "premium", false) ? "1" : "0"), "UTF-8");
            // The route sent is the string form of the point list of the cached PolylineOptions,
            // encoded as a single value. getObject must return a non-null object here, since only
            // UnsupportedEncodingException is caught.
            urlParameters += "&" + URLEncoder.encode("request_route", "UTF-8") + "=" + URLEncoder.encode(SharedPreferenceUtil.getObject("lineOptionsCahce", PolylineOptions.class).getPoints().toString(), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The full parameter string is stored before the network check, so it is kept even when no
        // request goes out.
        SharedPreferenceUtil.putValue("booking_all_data", urlParameters);
        boolean network_status = new ConnectionCheck().isNetworkConnected(getActivity());
        if (urlParameters != null && network_status) {
            String msg = getActivity().getResources().getString(R.string.please_wait);
            UniversalPostAsyncTask sendPost = new UniversalPostAsyncTask(is_show, getActivity(), WEBSERVICE_BOOKING_V2, urlParameters, msg, new OnAsyncResult() {
                @Override
                public void onAsynResult(String responce, Dialog dialog) {
                    Log.e("responsebook--------->", responce);
                    if (!responce.equalsIgnoreCase("error")) {
                        try {
                            JSONObject obj_main = new JSONObject(responce);
                            String success_sts = obj_main.getString("status");
                            String message = obj_main.getString("message");

                            // On success the booking id and flags are stored before the ripple
                            // fragment opens, so that fragment and later screens see a running
                            // job.
                            if (success_sts.equalsIgnoreCase("success")) {
                                String booking_id = obj_main.getString("booking_id");

                                setPrefBoolean(getActivity(), "isBooking", true);
                                setPrefString(getActivity(), "booking_id", booking_id);

                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                SharedPreferenceUtil.putValue("is_booking_taxi_success", true);
                                SharedPreferenceUtil.putValue(IS_JOB_IS_RUNNING, true);

                                if (fragmentAddListener != null)
                                    fragmentAddListener.addFragment(new RippleEffectFragment(), true, true);

                                SharedPreferenceUtil.getBoolean("is_destination_visible", false);
                            } else if (success_sts.equalsIgnoreCase("taxi_fail")) {
                                SharedPreferenceUtil.putValue("request_taxi", false);

                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } else if (success_sts.equalsIgnoreCase("already_book")) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // An existing booking is adopted: its id is stored and isBooking
                                // is set. The job and success flags are cleared, and a popup that
                                // cannot be cancelled explains the reservation.
                                String booking_id = obj_main.getString("booking_id");
                                setPrefBoolean(getActivity(), "isBooking", true);
                                setPrefString(getActivity(), "booking_id", booking_id);

                                final Dialog alreadyBookedDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                                alreadyBookedDialog.setContentView(R.layout.popup_system_changes_your_taxi);
                                alreadyBookedDialog.setCancelable(false);
                                TextView txtErrorMsg = (TextView) alreadyBookedDialog.findViewById(R.id.textViewMsg);
                                ImageButton imgClose = (ImageButton) alreadyBookedDialog.findViewById(R.id.btnClose);
                                ButtonPlus btnRetryCancel = (ButtonPlus) alreadyBookedDialog.findViewById(R.id.imgRetryCancel);
                                txtErrorMsg.setText(R.string.taxt_is_reserved);

                                imgClose.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alreadyBookedDialog.dismiss();
                                    }
                                });

                                // The retry button starts WhereToGoActivity without closing the
                                // popup; only the close button dismisses it.
                                btnRetryCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(getContext(), WhereToGoActivity.class);
                                        startActivity(i);
                                    }
                                });

                                alreadyBookedDialog.show();
                                SharedPreferenceUtil.putValue("is_booking_taxi_success", false);
                                SharedPreferenceUtil.putValue(IS_JOB_IS_RUNNING, false);
                                SharedPreferenceUtil.putValue("request_taxi", false);

                            } else {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                SharedPreferenceUtil.getBoolean("is_booking_taxi_success", false);
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }

                            // After "taxi_fail" or "already_book", all four booking flags are
                            // cleared, but only when the destination view was marked visible.
                            if (success_sts.equalsIgnoreCase("taxi_fail") || success_sts.equalsIgnoreCase("already_book")) {
                                if (SharedPreferenceUtil.getBoolean("is_destination_visible", false)) {
                                    Log.e("DashboardFragment", "texi_fail");
                                    SharedPreferenceUtil.putValue("is_destination_visible", false);
                                    SharedPreferenceUtil.putValue("is_booking_taxi_success", false);
                                    SharedPreferenceUtil.putValue(IS_JOB_IS_RUNNING, false);
                                    SharedPreferenceUtil.putValue("request_taxi", false);
                                }
                            }

                            // "fail" already got a toast in the else branch; here request_taxi is
                            // also cleared.
                            if (success_sts.equalsIgnoreCase("fail")) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                SharedPreferenceUtil.putValue("request_taxi", false);
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), R.string.error_login, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.error_login, Toast.LENGTH_SHORT).show();
                    }

                    // Dismisses the progress dialog on every path, including exceptions, so none
                    // of the branches above has to guarantee it.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            sendPost.execute();

        } else {
            new ConnectionCheck().showconnectiondialog(getActivity()).show();
        }
    }

    /**
     * Opens a 12-hour picker preset to dateCalendar and accepts only a time from now up to, but
     * not including, 24 hours ahead. A valid choice is stored as display strings and epoch millis,
     * and then ScheduleRideFragment opens.
     */
    public void showDateTimePickerDialog() {
        CustomDateTimePicker custom = new CustomDateTimePicker(getActivity(),
                new CustomDateTimePicker.ICustomDateTimeListener() {

                    @Override
                    public void onSet(Dialog dialog, Calendar calendarSelected,
                                      Date dateSelected, int year, String monthFullName,
                                      String monthShortName, int monthNumber, int date,
                                      String weekDayFullName, String weekDayShortName,
                                      int hour24, int hour12, int min, int sec,
                                      String AM_PM) {

                        Calendar currentCalendar = Calendar.getInstance();

                        // Example with now at 10:00: 09:00 today is in the past and is refused;
                        // 10:00 tomorrow is exactly 24 hours ahead and fails the ≥ check; 23:30
                        // today is accepted.
                        if (currentCalendar.getTimeInMillis() > calendarSelected.getTimeInMillis()) {
                            Toast.makeText(getActivity(), R.string.please_select_valid_date, Toast.LENGTH_SHORT).show();
                        } else if ((calendarSelected.getTimeInMillis() - currentCalendar.getTimeInMillis()) >= TimeUnit.HOURS.toMillis(24)) {
                            Toast.makeText(getActivity(), R.string.please_select_valid_range, Toast.LENGTH_SHORT).show();
                        } else {
                            // The picker's Calendar is kept, so reopening the dialog starts from
                            // the last valid choice.
                            dateCalendar = calendarSelected;
                            SimpleDateFormat mSdf = new SimpleDateFormat("E, dd MMM yyyy", Locale.US);
                            SimpleDateFormat tsdf = new SimpleDateFormat("hh:mm a", Locale.US);
                            // Date and time are stored as formatted text for display, and
                            // scDateLong holds the exact instant for later calculations.
                            setPrefString(getContext(), "schedule_date", mSdf.format(dateCalendar.getTime()));
                            setPrefString(getContext(), "schedule_time", tsdf.format(dateCalendar.getTime()));
                            SharedPreferenceUtil.putValue("scDateLong", dateCalendar.getTimeInMillis());
                            if (fragmentAddListener != null)
                                fragmentAddListener.addFragment(new ScheduleRideFragment(), true, true);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        custom.set24HourFormat(false);
        custom.setDate(dateCalendar);
        custom.showDialog();
    }
}
