/*
 * Shows a passenger's trips in two tabs, booked and completed, sharing one ListView; each tab
 * posts the stored user id to a web service and rebuilds the list's adapter when the async reply
 * arrives. Booked rows can open trip tracking or start a cancellation. The cancel button records
 * the row position in cancelPos. showCancellationDialog loads the reasons once, reopens itself
 * from the reply, and then posts the chosen reason id with that row's job id. On success the row
 * is removed. The reason cache, the selected reason id and the booked-trip list carry state
 * between these steps.
 */
package com.raldevan.lapiquera.mytrip;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseActivity;
import com.raldevan.lapiquera.bean.CancelQuestionBean;
import com.raldevan.lapiquera.bean.TripBean;
import com.raldevan.lapiquera.dashboard.WhereToGoActivity;
import com.raldevan.lapiquera.utils.ConnectionCheck;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs as an activity with its own layout. The OnAsyncResult fields below are the callbacks passed
 * to UniversalPostAsyncTask, which calls them with the raw reply string and its progress dialog.
 */
public class MyTripFragment extends BaseActivity {

    Toolbar toolbar;
    TextView tvToolbarTitle, txtNorecordFound;
    ImageView imgToolbarBack;
    LinearLayout llMainMyTrip, llBookedCompletedTrips;
    Button btnCompleted, btnBooking;
    ListView lvTrips;
    BookingTripAdapter bookingAdapter;
    /**
     * Cleared and refilled on each successful completed-trips reply; the completed adapter is
     * built over this same list.
     */
    ArrayList<TripBean> arlstCompletedTrip = new ArrayList<TripBean>();
    /**
     * Backs bookingAdapter, and cancelBooking looks up the job id here by cancelPos, so its rows
     * must still line up with the rows on screen when a cancel is sent.
     */
    ArrayList<TripBean> arlstBookingTrips = new ArrayList<TripBean>();
    /**
     * Cached cancellation reasons, kept for the activity's lifetime; once loaded, index 0 is a
     * placeholder with id "-1". Empty means the reasons have not been fetched yet, which is how
     * showCancellationDialog decides whether to fetch.
     */
    ArrayList<CancelQuestionBean> arlstQuestion = new ArrayList<CancelQuestionBean>();
    FragmentManager frManager;
    /**
     * Read from the "id" preference in onCreate and sent as user_id in every request this screen
     * makes.
     */
    String userid = "";
    View view;
    /**
     * Set from the tapped row's tag when its cancel button is pressed, and read again when the
     * cancel reply arrives to remove that row.
     */
    int cancelPos = -1;
    private Context context;
    /**
     * Id of the reason last picked in the spinner; the placeholder's "-1" is refused by the OK
     * button.
     */
    String cancelQuestionid = "";
    SimpleDateFormat dateformat;
    SimpleDateFormat timeFormat;
    SimpleDateFormat newtimeFormat;
    SimpleDateFormat newdateformat;

    /**
     * Server dates come as "yyyy-MM-dd" and times as "HH:mm:ss". They are shown as "dd-MMM-yy" and
     * "hh:mm a", so "14:05:00" becomes "02:05 PM" in the default locale's AM/PM text.
     */
    public MyTripFragment() {
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        newtimeFormat = new SimpleDateFormat("hh:mm a");
        newdateformat = new SimpleDateFormat("dd-MMM-yy");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_trip);
        context = this;
        llMainMyTrip = (LinearLayout) findViewById(R.id.llMainMyTrip);
        llBookedCompletedTrips = (LinearLayout) findViewById(R.id.llBookedCompletedTrips);
        imgToolbarBack = (ImageView) findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setImageResource(R.drawable.new_icon_back);
        lvTrips = (ListView) findViewById(R.id.lvTrips);
        // Must be read before the first request at the end of onCreate, which sends it.
        userid = getPrefString(context, "id");
        frManager = getSupportFragmentManager();
        txtNorecordFound = (TextView) findViewById(R.id.txtNorecordFound);
        btnCompleted = (Button) findViewById(R.id.btnCompleted);
        btnBooking = (Button) findViewById(R.id.btnBooking);
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);

        /** Booked trip tab make selected: the booked trips load first */
        btnBooking.setBackgroundResource(R.color.colorAccent);

        /** Completed trip are disable */
        btnCompleted.setBackgroundResource(R.color.black);

        // The selected tab gets black text on the accent colour, and the other gets white text on
        // black.
        btnBooking.setTextColor(getResources().getColor(R.color.black));
        btnCompleted.setTextColor(getResources().getColor(R.color.white));
        tvToolbarTitle.setText(context.getResources().getString(R.string.txt_header_my_trip));

        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { finish(); }
        });

        // Swaps the tab highlight at once, but the list keeps its old rows until the
        // completed-trips reply replaces the adapter.
        btnCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBooking.setBackgroundResource(R.color.black);
                btnCompleted.setBackgroundResource(R.color.colorAccent);

                btnBooking.setTextColor(getResources().getColor(R.color.white));
                btnCompleted.setTextColor(getResources().getColor(R.color.black));
                getAllCompletedTrip(context);
            }
        });

        // Mirrors the completed tab, re-requesting booked trips on every tap so the list reflects
        // the server's current state.
        btnBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCompleted.setBackgroundResource(R.color.black);
                btnBooking.setBackgroundResource(R.color.colorAccent);

                btnCompleted.setTextColor(getResources().getColor(R.color.white));
                btnBooking.setTextColor(getResources().getColor(R.color.black));

                getAllBookingTrip(context);
            }

        });

        // First load matches the booked tab, which was highlighted above.
        getAllBookingTrip(context);
    }

    void onFragmentResume() {
        TextView tvToolbarTitle = (TextView) view.findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(getString(R.string.txt_header_my_trip));
    }

    /**
     * Builds a form-encoded body such as "user_id=42" and posts it; when there is no network it
     * shows the connection dialog instead, and nothing is loaded.
     */
    public void getAllBookingTrip(Context activity) {
        String allBookedtrip_data = null;
        try {
            allBookedtrip_data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On an encoding failure the body becomes empty, so the request still goes out if
            // online, just without a user id.
            allBookedtrip_data = "";
        }
        boolean isOnline = new ConnectionCheck().isNetworkConnected(activity);
        if (allBookedtrip_data != null && isOnline) {
            String progress_msg = getResources().getString(R.string.please_wait);
            // The callback runs with the reply once the task finishes; the endpoint constant comes
            // from BaseActivity.
            UniversalPostAsyncTask asyn_bookedTaxi = new UniversalPostAsyncTask(activity, bookedTaxiResult, WEBSERVICE_GET_BOOKED_TAXI, allBookedtrip_data, progress_msg, false);
            asyn_bookedTaxi.execute();
        } else {
            new ConnectionCheck().showconnectiondialog(activity).show();
        }
    }

    /**
     * Expects {"status":"success","my_booking":[...]}. A reply of "error" skips parsing, and the
     * dialog is only dismissed.
     */
    OnAsyncResult bookedTaxiResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String json_result, Dialog dialog) {
            Log.e("onAsynResult", "bookedTaxiResult: " + json_result);
            if (!json_result.equalsIgnoreCase("error")) {
                try {
                    JSONObject obj_all_booked_taxi = new JSONObject(json_result);
                    if (obj_all_booked_taxi.getString("status").equalsIgnoreCase("success")) {
                        JSONArray obj_result = obj_all_booked_taxi.getJSONArray("my_booking");
                        // Cleared before refilling so repeated tab taps do not duplicate rows.
                        arlstBookingTrips.clear();
                        for (int i = 0; i < obj_result.length(); i++) {
                            // Every key is read with getString, so one missing key throws. Control
                            // jumps to the catch with the list already cleared or partly filled
                            // and the adapter unchanged.
                            JSONObject jsonObject = obj_result.getJSONObject(i);
                            String jobId = jsonObject.getString("job_id");
                            String sourceAddress = jsonObject.getString("source_address");
                            String destinationAddress = jsonObject.getString("destination_address");
                            String sourceLatitude = jsonObject.getString("source_latitude");
                            String sourceLongitude = jsonObject.getString("source_longitude");
                            String destinationLatitude = jsonObject.getString("destination_latitude");
                            String destinationLongitude = jsonObject.getString("destination_longitude");
                            String pickupDate = jsonObject.getString("pickup_date");
                            String pickupTime = jsonObject.getString("pickup_time");
                            String status = jsonObject.getString("status");
                            TripBean bean = new TripBean();
                            bean.setJob_id(jobId);
                            bean.setSource_address(sourceAddress);
                            bean.setDestination_address(destinationAddress);
                            bean.setSource_latitude(sourceLatitude);
                            bean.setSource_longitude(sourceLongitude);
                            bean.setDestination_latitude(destinationLatitude);
                            bean.setDestination_longitude(destinationLongitude);
                            bean.setPickup_date(pickupDate);
                            bean.setPickup_time(pickupTime);
                            bean.setStatus(status);
                            arlstBookingTrips.add(bean);
                        }

                        if (arlstBookingTrips.size() > 0) {
                            txtNorecordFound.setVisibility(View.GONE);
                            lvTrips.setVisibility(View.VISIBLE);

                            // A fresh adapter each load over the shared list; the field is kept
                            // because cancelBookingResult later notifies it after removing a row.
                            bookingAdapter = new BookingTripAdapter(context, arlstBookingTrips);
                            lvTrips.setAdapter(bookingAdapter);
                        } else {
                            txtNorecordFound.setVisibility(View.VISIBLE);
                            lvTrips.setVisibility(View.GONE);
                        }
                        if (dialog.isShowing()) {dialog.dismiss();}
                    } else {
                        // Any non-success status is shown as "no records".
                        txtNorecordFound.setVisibility(View.VISIBLE);
                        lvTrips.setVisibility(View.GONE);
                        String message = obj_all_booked_taxi.getString("message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs on every path, including the "error" reply and parse failures, so the progress
            // dialog never stays up.
            if (dialog.isShowing()) {dialog.dismiss();}
        }
    };

    /**
     * Binds one booked trip per row: status text, tracking link, cancel button and the formatted
     * pickup time and date. It is an inner class, so its listeners use the activity's context,
     * frManager, cancelPos and date formats directly.
     */
    public class BookingTripAdapter extends BaseAdapter {
        private Context mContext;
        List<TripBean> listBooking;
        String userid;

        public BookingTripAdapter(Context cta, List<TripBean> listBooking) {
            this.mContext = cta;
            this.listBooking = listBooking;
            this.userid = userid;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a row only when no recycled view is given; the holder saves repeated
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.row_list_booking_trips, null);
                holder.btnCancel = (Button) convertView.findViewById(R.id.btnCancel);
                holder.tvTripLocation = (TextView) convertView.findViewById(R.id.tvTripLocation);
                holder.tvTripDate = (TextView) convertView.findViewById(R.id.tvTripDate);
                holder.tvTripstatus = (TextView) convertView.findViewById(R.id.tvTripstatus);
                holder.tvTrack = (TextView) convertView.findViewById(R.id.tvTrack);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TripBean bean = listBooking.get(i);

            /** Cancel button background */
            holder.btnCancel.setBackgroundResource(R.drawable.btn_rounded_bg_blue);
            // "confirm" shows tracking and cancel, "pending" shows cancel only with red text, and
            // "pob" shows tracking without cancel. Any other status sets nothing here, so a
            // recycled row keeps the status and visibilities of the item it last showed.
            if (bean.getStatus().equalsIgnoreCase("confirm")) {
                holder.tvTripstatus.setText(R.string.string_confirm);
                holder.tvTripstatus.setTextColor(Color.parseColor("#006400"));
                holder.tvTrack.setVisibility(View.VISIBLE);
                holder.btnCancel.setVisibility(View.VISIBLE);
            } else if (bean.getStatus().equalsIgnoreCase("pending")) {
                holder.tvTripstatus.setText("Viaje Reservado");
                holder.tvTripstatus.setTextColor(Color.RED);
                holder.tvTrack.setVisibility(View.GONE);
                holder.btnCancel.setVisibility(View.VISIBLE);
            } else if (bean.getStatus().equalsIgnoreCase("pob")) {
                holder.tvTripstatus.setText(R.string.string_confirm);
                holder.tvTripstatus.setTextColor(Color.parseColor("#006400"));
                holder.tvTrack.setVisibility(View.VISIBLE);
                holder.btnCancel.setVisibility(View.GONE);
            }
            // Position goes into the tag because views are recycled; it is rewritten on every bind
            // so the click reads the row it now shows.
            holder.tvTrack.setTag(i);
            holder.tvTrack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = Integer.parseInt(view.getTag().toString());
                    // These two preferences tell the next screen that it is following an existing
                    // booking and which job id to use.
                    setPrefBoolean(context, "isBooking", true);
                    setPrefString(context, "booking_id", listBooking.get(pos).getJob_id());
                    startActivity(new Intent(context, WhereToGoActivity.class));
                    finish();
                    // Starts at 1, so one entry stays: with 3 entries on the stack, 2 are popped.
                    for (int i = 1; i < frManager.getBackStackEntryCount(); ++i) {
                        frManager.popBackStack();
                    }
                }
            });
            holder.btnCancel.setTag(i);
            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row position is the only link from this tap to cancelBooking, which may
                    // run after a reason fetch and a dialog.
                    cancelPos = Integer.parseInt(view.getTag().toString());
                    showCancellationDialog();
                }
            });

            String tripdate = bean.getPickup_date();
            Date date = null;
            try {
                // If parsing fails, the raw server string is kept and shown as is.
                date = dateformat.parse(tripdate);
                tripdate = newdateformat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String triptime = bean.getPickup_time();
            Date time = null;
            try {
                time = timeFormat.parse(triptime);
                // For example "09:30:00" becomes "09:30 AM"; an unparsable value is shown
                // unchanged.
                triptime = newtimeFormat.format(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Time above date in the same TextView.
            holder.tvTripDate.setText(triptime + " \n" + tripdate);
            String desAddress = bean.getDestination_address();

            holder.tvTripLocation.setText(bean.getSource_address());
            return convertView;
        }
        public class ViewHolder {
            Button btnCancel;
            TextView tvTripLocation, tvTripDate, tvTripstatus, tvTrack;
        }

        @Override
        public int getCount() {
            // Counts the shared list, so a removal from arlstBookingTrips plus
            // notifyDataSetChanged shrinks the list on screen.
            return listBooking.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; rows are looked up by position through the view
            // tags, not by id.
            return i;
        }
    }

    /**
     * Same request flow as the booked list, but to WEBSERVICE_MY_TRIP with myCompletedTripResult
     * as the callback.
     */
    public void getAllCompletedTrip(Context activity) {
        String allmytrip_data = null;
        try {
         allmytrip_data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            allmytrip_data = "";
        }
        boolean isOnline = new ConnectionCheck().isNetworkConnected(activity);
        if (allmytrip_data != null && isOnline) {
            String progress_msg = getResources().getString(R.string.please_wait);
            UniversalPostAsyncTask asyn_allmytrip = new UniversalPostAsyncTask(activity, myCompletedTripResult, WEBSERVICE_MY_TRIP, allmytrip_data, progress_msg, false);
            asyn_allmytrip.execute();
        } else {
            new ConnectionCheck().showconnectiondialog(activity).show();
        }
    }

    OnAsyncResult myCompletedTripResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String json_result, Dialog dialog) {
            // Expects a "data" array whose items also carry driver details, the feedback flag and
            // driver_id; parse failures are ignored without logging.
            if (!json_result.equalsIgnoreCase("error")) {
                try {
                    JSONObject obj_all_my_trips = new JSONObject(json_result);
                    if (obj_all_my_trips.getString("status").equalsIgnoreCase("success")) {
                        JSONArray obj_veh = obj_all_my_trips.getJSONArray("data");

                        // Cleared before refilling; as above, a missing key leaves the list
                        // cleared or partly filled.
                        arlstCompletedTrip.clear();
                        for (int i = 0; i < obj_veh.length(); i++) {
                            JSONObject jsonObject = obj_veh.getJSONObject(i);
                            String id = jsonObject.getString("id");
                                    String  job_id = jsonObject.getString("job_id");
                                    String source_address = jsonObject.getString("source_address");
                                    String destination_address = jsonObject.getString("destination_address");
                                    String source_latitude = jsonObject.getString("source_latitude");
                                    String source_longitude = jsonObject.getString("source_longitude");
                                    String destination_latitude = jsonObject.getString("destination_latitude");
                                    String destination_longitude = jsonObject.getString("destination_longitude");
                                    String driver_name = jsonObject.getString("driver_name");
                                    String driver_image = jsonObject.getString("driver_image");
                                    String pickup_date = jsonObject.getString("pickup_date");
                                    String pickup_time = jsonObject.getString("pickup_time");
                                    String isfeedbackGiven = jsonObject.getString("is_feedback_given");
                            String driver_id = jsonObject.getString("driver_id");

                            TripBean bean = new TripBean();
                                    bean.setId(id);
                                    bean.setJob_id(job_id);
                                    bean.setSource_address(source_address);
                                    bean.setDestination_address(destination_address);
                                    bean.setSource_latitude(source_latitude);
                                    bean.setSource_longitude(source_longitude);
                                    bean.setDestination_latitude(destination_latitude);
                                    bean.setDestination_longitude(destination_longitude);
                                    bean.setDriver_name(driver_name);
                                    bean.setDriver_image(driver_image);
                                    bean.setPickup_date(pickup_date);
                                    bean.setPickup_time(pickup_time);
                                    bean.setIsFeedbackGiven(isfeedbackGiven);
                                    bean.setDriver_id(driver_id);

                            arlstCompletedTrip.add(bean);
                        }
                        if (dialog.isShowing()) {dialog.dismiss();}

                        if (arlstCompletedTrip.size() > 0) {
                            txtNorecordFound.setVisibility(View.GONE);
                            lvTrips.setVisibility(View.VISIBLE);

                            // The completed adapter is not kept in a field; each successful load
                            // replaces it.
                            CompletedTripAdapter completedAdapter = new CompletedTripAdapter(context, arlstCompletedTrip, userid);
                            lvTrips.setAdapter(completedAdapter);
                        } else {
                            txtNorecordFound.setVisibility(View.VISIBLE);
                            lvTrips.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-success status is shown as "no records", as in the booked list.
                        txtNorecordFound.setVisibility(View.VISIBLE);
                        lvTrips.setVisibility(View.GONE);

                        String message = obj_all_my_trips.getString("message");
                    }
                    if (dialog.isShowing()) {dialog.dismiss();}
                } catch (Exception e) {}
            }
            if (dialog.isShowing()) {dialog.dismiss();}
        }
    };

    /**
     * Builds the reason cache and then reopens the dialog that first asked for it.
     */
    OnAsyncResult bookingcancellationResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String json_result, Dialog dialog) {
            if (!json_result.equalsIgnoreCase("error")) {
                try {
                    JSONObject obj_question = new JSONObject(json_result);
                    if (obj_question.getString("status").equalsIgnoreCase("success")) {

                        JSONArray obj_result = obj_question.getJSONArray("data");
                        // The placeholder is added only when the server sent reasons, and the
                        // cache is only cleared then. With two reasons the list holds 3 entries,
                        // and index 0 has id "-1" to match the check in the OK button.
                        if (obj_result.length() > 0) {
                            arlstQuestion.clear();
                            CancelQuestionBean bean = new CancelQuestionBean();
                            bean.setId("-1");
                            bean.setMessage(getResources().getString(R.string.select_cancellation_reason));
                            arlstQuestion.add(bean);
                        }

                        for (int i = 0; i < obj_result.length(); i++) {
                            JSONObject jsonObject = obj_result.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String message = jsonObject.getString("message");

                            CancelQuestionBean bean = new CancelQuestionBean();
                            bean.setId(id);
                            bean.setMessage(message);

                            arlstQuestion.add(bean);
                        }
                        if (dialog.isShowing()) {dialog.dismiss();}

                        // with no reasons it would ask for them again, without end
                        if (arlstQuestion.size() > 0) {
                            showCancellationDialog();
                        }
                    } else {
                        if (dialog.isShowing()) {dialog.dismiss();}
                        // On a non-success status the server's message is shown and the cache
                        // stays as it was.
                        String message = obj_question.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {}
            }
            if (dialog.isShowing()) {dialog.dismiss();}
        }
    };

    /**
     * Posts user_id to the reasons endpoint with bookingcancellationResult as the callback.
     */
    public void getCancellationReson(Context activity) {

        String cancellation_reason_data = null;
        try {
            cancellation_reason_data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            cancellation_reason_data = "";
        }
        boolean isOnline = new ConnectionCheck().isNetworkConnected(activity);
        if (cancellation_reason_data != null && isOnline) {
            String progress_msg = getResources().getString(R.string.please_wait);
            UniversalPostAsyncTask cancelReasonsTask = new UniversalPostAsyncTask(activity, bookingcancellationResult, WEBSERVICE_BOOKING_CANCELLATION_RESON, cancellation_reason_data, progress_msg, false);
            cancelReasonsTask.execute();
        } else {
            new ConnectionCheck().showconnectiondialog(activity).show();
        }
    }

    public void showCancellationDialog() {
        // First call: the reasons are fetched and the callback calls back here. Later calls reuse
        // the cache without fetching again.
        if (arlstQuestion.size() < 1) {
            getCancellationReson(context);
        } else {
            // Full-screen, translucent and without a title. Back closes it, but a touch outside
            // does not.
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.popup_cancel_booking);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            LinearLayout llDialogCancelBook = (LinearLayout) dialog.findViewById(R.id.llDialogCancelBook);
            final EditText edtQuestion = (EditText) dialog.findViewById(R.id.edtQuestion);
            final Spinner spinnerQuestion = (Spinner) dialog.findViewById(R.id.spinnerQuestion);
            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
            Button btnCancelDialog = (Button) dialog.findViewById(R.id.btnCancel);

            spinnerQuestion.setAdapter(new QuestionSpinnerAdapter(this,
                    arlstQuestion));
            spinnerQuestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Fires for the initial selection too, so the placeholder's "-1" is the
                    // starting id; the text box mirrors the picked reason.
                    edtQuestion.setText(arlstQuestion.get(i).toString());
                    cancelQuestionid = arlstQuestion.get(i).getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a real reason dismisses the dialog and sends the cancellation; the
                    // placeholder keeps the dialog open with an error toast.
                    if (cancelQuestionid.equalsIgnoreCase("-1")) {
                        Toast.makeText(context, R.string.error_message_cancellation, Toast.LENGTH_LONG).show();
                    } else {
                        dialog.dismiss();
                        cancelBooking(context, cancelQuestionid);
                    }
                }
            });

            // The text box only opens the spinner's dropdown, so the reason always comes from the
            // list.
            edtQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spinnerQuestion.performClick();
                }
            });

            btnCancelDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Precondition: cancelPos must be a valid index into arlstBookingTrips, because the job id is
     * read before anything else. Body example: user 42, reason 3, job 77 give
     * "user_id=42&cancellation_id=3&job_id=77".
     */
    public void cancelBooking(Context activity, String cancelQuestionid) {

        String bookintrip_data = "";
        String bookingID = arlstBookingTrips.get(cancelPos).getJob_id();
        try {
            bookintrip_data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
            bookintrip_data += "&" + URLEncoder.encode("cancellation_id", "UTF-8") + "=" + URLEncoder.encode(cancelQuestionid, "UTF-8");
            bookintrip_data += "&" + URLEncoder.encode("job_id", "UTF-8") + "=" + URLEncoder.encode(bookingID, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean isOnline = new ConnectionCheck().isNetworkConnected(activity);
        // Goes out only when the network is up; otherwise the connection dialog is shown and
        // nothing is cancelled.
        if (bookintrip_data != null && isOnline) {
            String progress_msg = getResources().getString(R.string.please_wait);
            UniversalPostAsyncTask cancelBookingTask = new UniversalPostAsyncTask(activity, cancelBookingResult, WEBSERVICE_CANCEL_BOOKING, bookintrip_data, progress_msg, false);
            cancelBookingTask.execute();
        } else {
            new ConnectionCheck().showconnectiondialog(activity).show();
        }
    }

    /**
     * Both "status" and "message" are read first, so a reply missing either one skips the removal,
     * the preference and the toast.
     */
    OnAsyncResult cancelBookingResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String json_result, Dialog dialog) {
            if (!json_result.equalsIgnoreCase("error")) {
                try {
                    JSONObject obj_result = new JSONObject(json_result);
                    String status = obj_result.getString("status");
                    String message = obj_result.getString("message");

                    if (status.equalsIgnoreCase("success")) {
                        // Removes by the cancelPos stored at tap time, so the list must not have
                        // been reloaded in between.
                        arlstBookingTrips.remove(cancelPos);
                        bookingAdapter.notifyDataSetChanged();
                        // Records whether the passenger's cancellation went through, for other
                        // screens that read this flag.
                        SharedPreferenceUtil.putValue("is_taxi_cancelled_by_passanger",true);


                    } else {
                        SharedPreferenceUtil.putValue("is_taxi_cancelled_by_passanger",false);
                    }
                    if (dialog.isShowing()) {dialog.dismiss();}

                    // The server's message is shown for both success and failure.
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                } catch (Exception e) {}
            }
            if (dialog.isShowing()) {dialog.dismiss();}
        }
    };
}
