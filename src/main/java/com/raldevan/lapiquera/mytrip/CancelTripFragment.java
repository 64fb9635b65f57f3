/*
 * Screen that asks the server for the user's cancelled trips and lists them. onCreate wires the
 * toolbar, reads the user id, then calls getAllCancelTrip, which posts user_id to the
 * cancelled-taxi endpoint. The response arrives in myCancelTripResult, which turns each
 * cancel_taxi_list entry into a TripBean, fills arlstCancelledTrip and attaches a fresh
 * CancelTripAdapter to the ListView. The user id must be read before the request is built, since
 * it is the only field sent.
 */
package com.raldevan.lapiquera.mytrip;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseActivity;
import com.raldevan.lapiquera.bean.TripBean;
import com.raldevan.lapiquera.utils.ConnectionCheck;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancelTripFragment extends BaseActivity {


    /**
     * Filled only by the response handler, cleared before each refill and handed by reference to
     * the adapter.
     */
    ArrayList<TripBean> arlstCancelledTrip = new ArrayList<>();
    ArrayList<TripBean> arlstBookingTrips = new ArrayList<>();

    String userid = "";
    Toolbar toolbar;
    Context mContext;
    LinearLayout llMainCancelTrip;
    ListView lvTrips;
    TextView tvToolbarTitle;
    ImageView imgToolbarBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cancel_trip);

        // Kept so the anonymous listeners and callbacks below can reach the activity as a Context.
        mContext = CancelTripFragment.this;

        llMainCancelTrip  = (LinearLayout)findViewById(R.id.llMainCancelTrip);

        imgToolbarBack  = (ImageView)findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setImageResource(R.drawable.new_icon_back);

        // Must run before getAllCancelTrip below, because the request body is built from this
        // value.
        userid = getPrefString(mContext,"id");

        lvTrips = (ListView) findViewById(R.id.lvTrips);
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(mContext.getResources().getString(R.string.txt_header_cancel_trip));

        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon closes this screen rather than navigating elsewhere.
                finish();
            }
        });

        getAllCancelTrip(mContext);

    }

    /**
     * A result of "error" skips parsing; a status other than success shows the server's message as
     * a toast and attaches no adapter.
     */
    OnAsyncResult myCancelTripResult = new OnAsyncResult() {

        @Override
        public void onAsynResult(String result, Dialog pd) {

            if (!result.equalsIgnoreCase("error"))
                try {
                    JSONObject jb = new JSONObject(result);

                    String jsonstatus = jb.getString("status");

                    if (jsonstatus.equalsIgnoreCase("success")) {


                        // Cleared before parsing so a repeated request replaces entries rather
                        // than appending to them.
                        JSONArray jar = jb.getJSONArray("cancel_taxi_list");
                        arlstCancelledTrip.clear();
                        for (int i = 0; i < jar.length(); i++) {
                            JSONObject jsonobject = jar.getJSONObject(i);

                            // getString throws when a key is missing, which abandons the whole
                            // loop; the catch below swallows it and no adapter is attached for
                            // this response.
                            String jobid = jsonobject.getString("job_id");
                            String source_address = jsonobject.getString("source_address");
                            String destination_address = jsonobject.getString("destination_address");
                            String source_latitude = jsonobject.getString("source_latitude");
                            String source_longitude = jsonobject.getString("source_longitude");
                            String destination_latitude = jsonobject.getString("destination_latitude");
                            String destination_longitude = jsonobject.getString("destination_longitude");
                            String pickup_date = jsonobject.getString("pickup_date");
                            String pickup_time = jsonobject.getString("pickup_time");
                            String status = jsonobject.getString("status");
                            String cancel_by = jsonobject.getString("cancel_by");


                            // Coordinates stay as the strings received; no number parsing happens
                            // here.
                            TripBean bean = new TripBean();
                            bean.setJob_id(jobid);
                            bean.setSource_address(source_address);
                            bean.setDestination_address(destination_address);
                            bean.setSource_latitude(source_latitude);
                            bean.setSource_longitude(source_longitude);
                            bean.setDestination_latitude(destination_latitude);
                            bean.setDestination_longitude(destination_longitude);
                            bean.setPickup_date(pickup_date);
                            bean.setPickup_time(pickup_time);
                            bean.setStatus(status);
                            bean.setCancelby(cancel_by);


                            arlstCancelledTrip.add(bean);
                        }

                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        // A new adapter is built on every successful response, sharing
                        // arlstCancelledTrip and taking the user id it needs for feedback posts.
                        CancelTripAdapter adapter = new CancelTripAdapter(mContext, arlstCancelledTrip,userid);
                        lvTrips.setAdapter(adapter);
                    } else {
                        String strMessage = jb.getString("message");
                        Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                }
            // This last check is what dismisses the dialog when the result was "error" or parsing
            // threw; the earlier checks cover the normal branches, and isShowing means the dialog
            // is dismissed at most once.
            if(pd.isShowing())
            {
                pd.dismiss();
            }
        }
    };

    /**
     * Takes a Context for the task but reads userid and mContext from the activity's fields. The
     * body is a single form field, user_id, URL-encoded as UTF-8.
     */
    public void getAllCancelTrip(Context context) {
        String postData = "";
        try {
            postData += URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // With no connection the request is not sent and the connection dialog is shown instead,
        // so no list is loaded.
        boolean isConnection = ((new ConnectionCheck()).isNetworkConnected(mContext));
        if (postData != null && isConnection) {
            String strProgressMessage = getResources().getString(R.string.please_wait);
            UniversalPostAsyncTask cancelledTripsTask = new UniversalPostAsyncTask(context, myCancelTripResult,
                    WEBSERVICE_CANCELED_TAXI_LIST, postData, strProgressMessage, false);
            cancelledTripsTask.execute();
        } else {
            new ConnectionCheck().showconnectiondialog(mContext).show();
        }
    }
}
