/*
 * Shows the current ride's details from stored preferences: driver name, car, plate, photo,
 * rating, pickup and drop addresses, time and price. The stored service status decides whether the
 * contact button and the cancel link are active. Cancelling opens a confirmation dialog whose OK
 * button calls cancelBooking to post a form-encoded request. cancelBookingResult handles the
 * reply, recording the outcome in a preference flag and opening WhereToGoActivity on success. The
 * host context must implement MainAddFragmentListener, which onAttach checks.
 */
package com.raldevan.lapiquera.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseFragment;
import com.raldevan.lapiquera.dashboard.LogUtils;
import com.raldevan.lapiquera.dashboard.WhereToGoActivity;
import com.raldevan.lapiquera.listener.MainAddFragmentListener;
import com.raldevan.lapiquera.utils.ConnectionCheck;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CompleteRideInfoFragment extends BaseFragment {
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    private MainAddFragmentListener fragmentAddListener;

    /**
     * Callback for the cancel request. A result equal to "error", in any case, skips parsing.
     * Otherwise the JSON must hold status and message, and the message is toasted whether or not
     * the status is success.
     */
    OnAsyncResult cancelBookingResult=new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog dialog) {
            if ((!result.equalsIgnoreCase("error"))) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if(status.equalsIgnoreCase("success")){
                        // On success the cancellation is logged, the flag is set true and
                        // WhereToGoActivity is started. The fragment itself is not closed here.
                        new LogUtils().setLog(getContext(),"cancel");
                        SharedPreferenceUtil.putValue("is_taxi_cancelled_by_passanger",true);
                        Intent intent = new Intent(getContext(), WhereToGoActivity.class);
                        startActivity(intent);
                    }
                    else {
                        // Any non-success status stores false, so the flag reflects the latest
                        // attempt.
                        SharedPreferenceUtil.putValue("is_taxi_cancelled_by_passanger",false);
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            // Dismisses the progress dialog on every path, including the error result and parse
            // failures caught above. The isShowing check stops a second dismiss after the one
            // inside the try.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }


        }

    };

    /**
     * Throws ClassCastException with a clear message when the host does not implement the
     * listener, so a wrong host fails at attach time rather than later.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            fragmentAddListener = (MainAddFragmentListener) context;
        } catch (ClassCastException castException) {
            // The activity does not implement the listener.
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
        View rootView = inflater.inflate(R.layout.fragment_complete_rideinfo, container, false);
        rootView.findViewById(R.id.btn_contact_driver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ImageView ivProfileImage = rootView.findViewById(R.id.i_driver_profile);
        TextView tvDrivername = rootView.findViewById(R.id.tv_driver_name);
        TextView tvDriverrating = rootView.findViewById(R.id.tv_driver_rating);
        RatingBar ratings = rootView.findViewById(R.id.ratingBar);
        TextView tvDriverVtype = rootView.findViewById(R.id.tv_driver_car_model);
        TextView tvDriverPlate = rootView.findViewById(R.id.tv_driver_plate);
        TextView tvRideFrom = rootView.findViewById(R.id.tv_ride_from_info);
        TextView tvRideTo = rootView.findViewById(R.id.tv_ride_to_info);

        TextView tvRideTime=rootView.findViewById(R.id.tv_ride_time_info);
        TextView tvCancel=rootView.findViewById(R.id.tv_cancel_ride);
        TextView tvCharges=rootView.findViewById(R.id.tv_ride_price);
        Button btcontact=rootView.findViewById(R.id.btn_contact_driver);
        // All ride fields come from preferences stored earlier; a missing key shows whatever
        // getPrefString returns for it.
        tvDrivername.setText(getPrefString(getContext(), "driver_name"));
        String vehicleDetails=getPrefString(getContext(), "driver_car_model");
        tvDriverVtype.setText(vehicleDetails);
        tvDriverPlate.setText(getPrefString(getContext(), "driver_car_number_plate"));

        tvRideFrom.setText(getPrefString(getContext(),"pickup_address"));
        tvRideTo.setText(getPrefString(getContext(),"drop_address"));
        // Only the price is read through SharedPreferenceUtil rather than getPrefString, with an
        // empty string as its default.
        tvCharges.setText(SharedPreferenceUtil.getString("costRide",""));
        tvRideTime.setText((getPrefString(getContext(),"time_ride")));


        String imag_url= getPrefString(getContext(),"driver_rofie_photo");
        String status = getPrefString(getContext(),"service");
        // Contact and cancel are available only while the service status is onway or
        // cant_find_location, compared ignoring case. Any other status disables the button and
        // removes the cancel link from the layout.
        if(status.equalsIgnoreCase("onway") || status.equalsIgnoreCase("cant_find_location")){
            btcontact.setEnabled(true);
            tvCancel.setVisibility(View.VISIBLE);
        }else{
            btcontact.setEnabled(false);
            tvCancel.setVisibility(View.GONE);
        }
        // Loads the driver photo as a center-cropped bitmap, showing the placeholder while it
        // loads and when loading fails.
        Glide.with(getActivity())
                .asBitmap().centerCrop()
                .load(imag_url)
                .error(R.drawable.icon_user_placeholder)
                .placeholder(R.drawable.icon_user_placeholder)
                .into(new BitmapImageViewTarget(ivProfileImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(ivProfileImage.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivProfileImage.setImageDrawable(circularBitmapDrawable);
                    }
                });


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancellationDialog();
            }
        });
        // This listener replaces the empty one set right after inflation, since a view holds a
        // single click listener. It dials the stored driver_mobile number.
        btcontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Callnumber = getPrefString(getContext(), "driver_mobile");
                CallTOPhone(Callnumber);
            }
        });



        // A stored rating of 0 is shown as 5. The value is rounded to two decimals: 4.567 becomes
        // 456.7, rounds to 457 and divides back to 4.57, which feeds both the stars and the text.
        float ratingGet = Float.valueOf(getPrefString(getContext(), "driver_rating"));
        if(ratingGet==0){
            ratingGet=5;
        }

        float r1 = (float) (Math.round(ratingGet * 100.0) / 100.0);
        ratings.setRating(r1);
        tvDriverrating.setText(String.valueOf(r1));

        return rootView;
    }

    /**
     * Builds a form-urlencoded body of user_id, cancellation_id and job_id, with each key and
     * value UTF-8 encoded, e.g. user_id=12&cancellation_id=1&job_id=34.
     */
    public void cancelBooking(Context context, String cancel_id) {
        String bookimgid = getPrefString(context, "booking_id");
        String userId = getPrefString(context, "id");

        String data = "";

        try {
            data = URLEncoder.encode("user_id","UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
            data += "&" + URLEncoder.encode("cancellation_id", "UTF-8") + "=" + URLEncoder.encode(cancel_id,"UTF-8");
            data += "&" + URLEncoder.encode("job_id", "UTF-8") + "=" + URLEncoder.encode(bookimgid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Without a network connection no request is sent and a connection dialog is shown
        // instead, so cancelBookingResult never runs.
        boolean status = new ConnectionCheck().isNetworkConnected(context);
        if (data != null && status) {
            String msg = getResources().getString(R.string.please_wait);
            new UniversalPostAsyncTask(context, cancelBookingResult,
                    WEBSERVICE_CANCEL_BOOKING, data, msg, false)
                    .execute();

        } else {
            new ConnectionCheck().showconnectiondialog(context).show();
        }
    }



    /**
     * Opens a translucent confirmation dialog that back press closes but outside touches do not.
     * OK always sends cancellation id 1 and closes the dialog at once, before the reply arrives.
     */
    public void showCancellationDialog() {

        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.popup_cancel_booking_new);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout llDialogCancelBook = dialog.findViewById(R.id.llNewDialogCancelBook);
        final Button btnOk = dialog.findViewById(R.id.btnOk);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelBooking(getActivity(),"1");
                dialog.dismiss();
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();

    }
}
