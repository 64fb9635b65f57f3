/*
 * Binds completed trips to rows showing pickup date and time reformatted for display, the driver's
 * name and photo, the source address and a feedback button. Tapping the button records the row in
 * feedBackPos and, for an unrated trip, opens driverFeedBackDialog; its OK handler calls
 * addFeedBack, which posts the rating and text. On success feedBackResult calls updateList to mark
 * that row rated and grey its button. feedBackPos is the only state linking the tap to the later
 * response, so it must still hold the tapped row when the response arrives.
 */
package com.raldevan.lapiquera.mytrip;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.WebservicesCommon;
import com.raldevan.lapiquera.bean.TripBean;
import com.raldevan.lapiquera.utils.CircleImageView;
import com.raldevan.lapiquera.utils.ConnectionCheck;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CompletedTripAdapter extends BaseAdapter implements WebservicesCommon {

    /**
     * The caller's list, held by reference; updateList edits its beans in place.
     */
    List<TripBean> listTrips;
    String userid;

    private Context mContext;


    public CompletedTripAdapter(Context context, List<TripBean> listHistory,String strUserid) {
        mContext = context;
        listTrips = listHistory;
        userid = strUserid;
    }

    @Override
    public int getCount() {
        return listTrips.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Server dates arrive as yyyy-MM-dd and times as HH:mm:ss; each row reparses them into the
     * display patterns below, all built with the device's default locale.
     */
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Twelve-hour display: 14:05:00 becomes 02:05 PM, with the AM/PM marker taken from the default
     * locale.
     */
    SimpleDateFormat newtimeFormat = new SimpleDateFormat("hh:mm a");
    SimpleDateFormat newdateformat = new SimpleDateFormat("dd-MMM-yy");
    String destination_address = "";

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder viewHolder = null;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A row is inflated and its views looked up only when no recycled view is given; a
        // recycled view brings its ViewHolder back through its tag.
        if (v == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.row_list_completed_trips, null);
            viewHolder.btnFeedback = (Button) v.findViewById(R.id.btnFeedback);
            viewHolder.tvTripLocation = (TextView) v.findViewById(R.id.tvTripLocation);
            viewHolder.tvTripDate = (TextView) v.findViewById(R.id.tvTripDate);
            viewHolder.tvTripTime = (TextView) v.findViewById(R.id.tvTripTime);
            viewHolder.tvDriverName = (TextView) v.findViewById(R.id.tvDriverName);
            viewHolder.ivProfile = (CircleImageView) v.findViewById(R.id.ivProfile);
            v.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) v.getTag();

        TripBean bean = listTrips.get(position);
        // The flag is compared as text: "1" greys the button and any other value shows it blue.
        // getIsFeedbackGiven must not return null here, or the call throws.
        if (bean.getIsFeedbackGiven().equalsIgnoreCase("1")) {
            viewHolder.btnFeedback.setBackgroundResource(R.drawable.btn_rounded_bg_gray);
        } else {
            viewHolder.btnFeedback.setBackgroundResource(R.drawable.btn_rounded_bg_blue);
        }

        // The position is stored on the button because a recycled row's button is rebound to a new
        // position; the click reads this tag rather than the captured position.
        viewHolder.btnFeedback.setTag(position);
        viewHolder.btnFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                feedBackPos = Integer.parseInt(v.getTag().toString());

                // Only a flag of "0" (any case) opens the dialog, so a rated trip never reopens
                // it.
                if (listTrips.get(feedBackPos).getIsFeedbackGiven().equalsIgnoreCase("0")) {
                    String strDriverId = listTrips.get(feedBackPos).getDriver_id();
                    String strJobId = listTrips.get(feedBackPos).getJob_id();
                    driverFeedBackDialog(strDriverId, strJobId);
                }
            }
        });
        // If the text doesn't match yyyy-MM-dd the parse throws and the raw string is shown,
        // because pickup_date is reassigned only after a successful parse; the time below works
        // the same way.
        String pickup_date = bean.getPickup_date();

        Date date1;
        try {
            date1 = dateformat.parse(pickup_date);
            pickup_date = newdateformat.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String pickup_time = bean.getPickup_time();

        Date date2;
        try {
            date2 = timeFormat.parse(pickup_time);
            pickup_time = newtimeFormat.format(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewHolder.tvTripDate.setText(pickup_date);
        viewHolder.tvTripTime.setText(pickup_time);
        viewHolder.tvDriverName.setText(bean.getDriver_name());

        // An empty driver_image loads the bundled placeholder; otherwise the image string is
        // passed to Glide as its source unchanged.
        if (!bean.getDriver_image().equalsIgnoreCase("")) {
            Glide.with(mContext).load(bean.getDriver_image()).into(viewHolder.ivProfile);
        } else {
            Glide.with(mContext).load(R.drawable.icon_user_placeholder).into(viewHolder.ivProfile);
        }
        Log.e("CompletedTripAdapter", "DestinationAddress :" + bean.getDestination_address().length());

        // Only the source address is displayed; the destination is read above just for the log
        // line.
        viewHolder.tvTripLocation.setText(bean.getSource_address());

        return v;
    }


    public class ViewHolder {
        TextView tvTripLocation;
        TextView tvDriverName;
        TextView tvTripDate;
        TextView tvTripTime;
        CircleImageView ivProfile;
        Button btnFeedback;
    }

    /**
     * Row index awaiting a feedback response, -1 when none; set by the button click and cleared by
     * updateList.
     */
    int feedBackPos = -1;


    // Marks the trip whose feedback was just accepted as rated
    public void updateList() {
        if (feedBackPos >= 0) {
            listTrips.get(feedBackPos).setIsFeedbackGiven("1");
            notifyDataSetChanged();
            feedBackPos = -1;
        }
    }


    /**
     * Shows a full-screen translucent dialog that Back can close but a tap outside cannot. The job
     * id and driver id are captured by the OK handler and passed on to addFeedBack.
     */
    public void driverFeedBackDialog(String strDriverId, String jobId) {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.popup_feedback);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        final LinearLayout llDialogFeedBack = (LinearLayout) dialog.findViewById(R.id.llDialogFeedBack);
        final RatingBar ratingFeedback = (RatingBar) dialog.findViewById(R.id.ratingFeedback);
        final EditText edtFeedBack = (EditText) dialog.findViewById(R.id.edtFeedBack);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        Button btnLater = (Button) dialog.findViewById(R.id.btnLater);

        // Five preset messages, indexed 0 to 4 for ratings 1 to 5; the array resource must hold at
        // least five entries or the lookups below throw.
        final String[] ratingMessage = mContext.getResources().getStringArray(R.array.feedback_array);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "";

                msg = edtFeedBack.getText().toString().trim();
                float rating = ratingFeedback.getRating();

                // Fall back to the preset message for the chosen rating
                if (msg.length() == 0) {

                    // Each whole-star band picks one preset, so 3.5 falls in [3,4) and gets index
                    // 2; a rating below 1 matches no band and leaves msg empty.
                    if (rating >= 1 && rating < 2) {
                        msg = ratingMessage[0];
                    } else if (rating >= 2 && rating < 3) {
                        msg = ratingMessage[1];

                    } else if (rating >= 3 && rating < 4) {
                        msg = ratingMessage[2];

                    } else if (rating >= 4 && rating < 5) {
                        msg = ratingMessage[3];

                    } else if (rating == 5) {
                        msg = ratingMessage[4];

                    }
                }

                // A message still empty after the fallback blocks sending and keeps the dialog
                // open with an error toast.
                if (msg.equalsIgnoreCase("")) {
                    Toast.makeText(mContext, mContext.getString(R.string.error_feedback), Toast.LENGTH_SHORT).show();
                } else {

                    // The dialog closes as soon as the post is started, before its result is
                    // known.
                    addFeedBack(rating, msg, jobId, strDriverId);
                    dialog.dismiss();
                }
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ratingFeedback.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Moving the stars overwrites whatever the user typed with the matching preset and
                // puts the cursor at its end, so the OK fallback only applies when the text was
                // cleared afterwards.
                if (rating >= 1 && rating < 2) {
                    edtFeedBack.setText(ratingMessage[0]);
                    edtFeedBack.requestFocus();
                    edtFeedBack.setSelection(edtFeedBack.getText().length());

                } else if (rating >= 2 && rating < 3) {
                    edtFeedBack.setText(ratingMessage[1]);
                    edtFeedBack.requestFocus();
                    edtFeedBack.setSelection(edtFeedBack.getText().length());

                } else if (rating >= 3 && rating < 4) {
                    edtFeedBack.setText(ratingMessage[2]);
                    edtFeedBack.requestFocus();
                    edtFeedBack.setSelection(edtFeedBack.getText().length());

                } else if (rating >= 4 && rating < 5) {
                    edtFeedBack.setText(ratingMessage[3]);
                    edtFeedBack.requestFocus();
                    edtFeedBack.setSelection(edtFeedBack.getText().length());

                } else if (rating == 5) {
                    edtFeedBack.setText(ratingMessage[4]);
                    edtFeedBack.requestFocus();
                    edtFeedBack.setSelection(edtFeedBack.getText().length());

                } else if (rating <= 0) {
                    // Setting 1 fires this listener again and fills the first preset, so the
                    // rating can't be lowered to zero.
                    ratingFeedback.setRating(1);
                }

            }
        });
        dialog.show();
    }

    /**
     * Builds a UTF-8 form body of user_id, job_id, driver_id, rating and feedback, with the float
     * rating written as text such as 4.0 for four stars. With no connection nothing is posted and
     * the connection dialog is shown.
     */
    public void addFeedBack(float rating, String feedBackText, String strJobId, String strDriverId) {
        String postData = "";

        try {
            postData += URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
            postData += "&" + URLEncoder.encode("job_id", "UTF-8") + "=" + URLEncoder.encode(strJobId, "UTF-8");
            postData += "&" + URLEncoder.encode("driver_id", "UTF-8") + "=" + URLEncoder.encode(strDriverId, "UTF-8");
            postData += "&" + URLEncoder.encode("rating", "UTF-8") + "=" + URLEncoder.encode(rating + "", "UTF-8");
            postData += "&" + URLEncoder.encode("feedback", "UTF-8") + "=" + URLEncoder.encode(feedBackText, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        boolean isConnection = ((new ConnectionCheck()).isNetworkConnected(mContext));
        if (postData != null && isConnection) {
            String strProgressMessage = mContext.getResources().getString(R.string.please_wait);
            UniversalPostAsyncTask feedbackTask = new UniversalPostAsyncTask(mContext, feedBackResult,
                    WEBSERVICE_FEEDBACK, postData, strProgressMessage, false);
            feedbackTask.execute();
        } else {
            new ConnectionCheck().showconnectiondialog(mContext).show();
        }
    }

    /**
     * A result of "error" skips parsing. Otherwise the server message is always toasted, but only
     * a success status marks the row; bad JSON or missing keys are swallowed and the row stays
     * unrated. The progress dialog is dismissed in every case.
     */
    OnAsyncResult feedBackResult = new OnAsyncResult() {

        @Override
        public void onAsynResult(String result, Dialog pd) {
            Log.e("response_feedback:", result);
            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject jb = new JSONObject(result);

                    String jsonstatus = jb.getString("status");
                    String jsonmessage = jb.getString("message");

                    if (jsonstatus.equalsIgnoreCase("success")) {
                        updateList();
                    }
                    Toast.makeText(mContext, jsonmessage, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    };
}
