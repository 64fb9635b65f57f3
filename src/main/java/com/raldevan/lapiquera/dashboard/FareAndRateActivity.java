/*
 * Reads the fare, driver name, photo URL, driver id and booking id from the launching intent. On
 * OK it builds a form body and posts it through UniversalPostAsyncTask. The reply goes to
 * feedBackResult, which toasts the server's message and closes the screen only on a success
 * status. Without a network connection nothing is sent, and a connection dialog shows instead.
 */
package com.raldevan.lapiquera.dashboard;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseActivity;
import com.raldevan.lapiquera.utils.ConnectionCheck;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by WhereToGoActivity when the ride is finished: shows the fare and the driver, and sends
 * the rider's rating and feedback to give_feedback (an empty feedback takes the rating's preset
 * text, as the dashboard's feedback dialog does).
 */
public class FareAndRateActivity extends BaseActivity {
    RatingBar ratingFeedback;
    EditText edtFeedBack;
    String driverId, bookingId;

    /**
     * A reply that is not JSON, or has no message key, is only logged; the screen stays open so OK
     * can be pressed again.
     */
    OnAsyncResult feedBackResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog progressDialog) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                Toast.makeText(FareAndRateActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                // Any other status keeps the screen open after the toast.
                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fare_and_rate);
        // Both ids are read once here and sent with every press of OK.
        driverId = getIntent().getStringExtra("driver_id");
        bookingId = getIntent().getStringExtra("booking_id");

        ((TextView) findViewById(R.id.tvFare)).setText(getIntent().getStringExtra("costRide"));
        ((TextView) findViewById(R.id.tvDriverName)).setText(getIntent().getStringExtra("driver_name"));
        ImageView ivDriverPhoto = (ImageView) findViewById(R.id.ivDriverPhoto);
        // The photo URL is stored under the extra key driver_rofie_photo; the placeholder shows
        // until the image loads.
        Glide.with(this).load(getIntent().getStringExtra("driver_rofie_photo")).placeholder(R.drawable.icon_user_placeholder).into(ivDriverPhoto);
        ratingFeedback = (RatingBar) findViewById(R.id.ratingFeedback);
        edtFeedBack = (EditText) findViewById(R.id.edtFeedBack);
        Button btnOk = (Button) findViewById(R.id.btnOk);

        // There is one preset text per whole star, used at index stars - 1. For example, 3.5 stars
        // truncate to 3 and take entry 2. The array needs as many entries as the bar has stars.
        final String[] ratingMessage = getResources().getStringArray(R.array.feedback_array);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strFeedback = edtFeedBack.getText().toString().trim();
                int rating = (int) ratingFeedback.getRating();
                // Typed text takes priority. An empty box with zero stars has neither text nor
                // rating, so the error toast shows and nothing is sent.
                if (strFeedback.length() == 0 && rating >= 1) {
                    strFeedback = ratingMessage[rating - 1];
                }
                if (strFeedback.length() > 0) {
                    // The rating is sent unrounded, so 3.5 stars posts "3.5" even though the
                    // preset text came from 3.
                    sendFeedBack(ratingFeedback.getRating(), strFeedback);
                } else {
                    Toast.makeText(FareAndRateActivity.this, getString(R.string.error_feedback), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void sendFeedBack(float rating, String feedback) {
        // The body order is user_id from the stored "id" preference, then job_id, driver_id,
        // rating and feedback, with each key and value URL-encoded.
        String strUrl = "";
        try {
            strUrl = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(getPrefString(this, "id"), "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("job_id", "UTF-8") + "=" + URLEncoder.encode(bookingId, "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("driver_id", "UTF-8") + "=" + URLEncoder.encode(driverId, "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("rating", "UTF-8") + "=" + URLEncoder.encode(rating + "", "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("feedback", "UTF-8") + "=" + URLEncoder.encode(feedback, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The connection is checked first. When offline, only the dialog shows and the rating is
        // not kept.
        if (new ConnectionCheck().isNetworkConnected(this)) {
            new UniversalPostAsyncTask(this, feedBackResult, WEBSERVICE_FEEDBACK, strUrl, getString(R.string.please_wait), false).execute();
        } else {
            new ConnectionCheck().showconnectiondialog(this).show();
        }
    }
}
