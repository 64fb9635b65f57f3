/*
 * Takes the verification code sent after signup, confirms it with the server, and lets the user
 * request the code again. onCreate resolves the user id from preferences and reads the country
 * code extra passed by SignUpActivity. It then wires the Confirm button to verifyOtp and the
 * resend link to sendOtpCode. Each request form-encodes its fields and runs
 * UniversalPostAsyncTask, whose reply reaches verifyResult or sendOtpResult. Only a successful
 * verification marks the user as logged in and opens DashboardActivity.
 */
package com.raldevan.lapiquera.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseActivity;
import com.raldevan.lapiquera.dashboard.DashboardActivity;
import com.raldevan.lapiquera.utils.ConnectionCheck;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupCodeActivity extends BaseActivity implements View.OnClickListener {
    EditText edtVerificationCode;
    Button btnSubmit;
    Button btnResendOtp;
    private Button btnConfirm;
    ImageView imgBack;
    private RelativeLayout rlMainSignupVarifi;
    /**
     * The id is resolved once in onCreate and reused for both the verify and resend requests.
     */
    String userId = "";

    String strCountrycode = "";
    OnAsyncResult verifyResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog pd) {
            Log.e("responce", result);
            try {
                // An "error" reply from the task skips parsing, and the dialog is still dismissed
                // below.
                if (!result.equalsIgnoreCase("error")) {
                    JSONObject objMain = new JSONObject(result);
                    String status = objMain.getString("status");
                    String message = objMain.getString("message");
                    if (status.equalsIgnoreCase("fail")) {
                        Toast.makeText(SignupCodeActivity.this, message, Toast.LENGTH_LONG).show();
                    } else if (status.equalsIgnoreCase("success")) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }

                        Toast.makeText(SignupCodeActivity.this, message, Toast.LENGTH_LONG).show();

                        // This is the counterpart of the false flag written at signup, and it is
                        // the only place shown that sets the login state to true.
                        setPrefBoolean(SignupCodeActivity.this, "islogin", true);

                        Intent intent = new Intent(SignupCodeActivity.this, DashboardActivity.class);
                        startActivity(intent);
                        // Only this screen is finished, so Back from the dashboard does not return
                        // to code entry.
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This dismiss is guarded because the success branch may already have closed the
            // dialog.
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    };
    OnAsyncResult sendOtpResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog pd) {
            Log.e("responce", result);
            try {
                if (!result.equalsIgnoreCase("error")) {
                    JSONObject objMain = new JSONObject(result);
                    String status = objMain.getString("status");
                    String message = objMain.getString("message");
                    if (status.equalsIgnoreCase("fail")) {
                        Toast.makeText(SignupCodeActivity.this, message, Toast.LENGTH_LONG).show();
                    } else if (status.equalsIgnoreCase("success")) {
                        // getJSONObject throws when data is missing, so a success reply without it
                        // skips the toast and falls to the catch.
                        JSONObject jobjdata = objMain.getJSONObject("data");
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        Toast.makeText(SignupCodeActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_code);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.MontserratBoldTextAppearance);
        toolbar.setTitle(getResources().getString(R.string.btn_sign_up));
        setSupportActionBar(toolbar);


        // An id of "1" in the activity prefs means the shared store holds the real one
        userId = getPrefString(this, "id");
        if(userId.equals("1"))
        {
            userId = SharedPreferenceUtil.getString("id", "");
        }


        // This is null when the launcher gives no "countrycode" extra. sendOtpCode URL-encodes the
        // value, so the resend path needs the extra to be present.
        strCountrycode = getIntent().getStringExtra("countrycode");
        edtVerificationCode = (EditText) findViewById(R.id.ed_code_verification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strCode = edtVerificationCode.getText().toString().trim();

                // Only emptiness is checked here; length and format are left to the server.
                if (strCode.length() == 0) {
                    edtVerificationCode.requestFocus();
                    edtVerificationCode.setError(getString(R.string.enter_verification_code));
                } else {

                    verifyOtp(SignupCodeActivity.this, userId, strCode);

                }

            }
        });

        TextView txtResendnavCode = (TextView) findViewById(R.id.tv_nav_resend_code);
        Spannable spannable = new SpannableString(getString(R.string.request_confirmation_code));

        // The accent colour runs from the first "Resend", or "Reenviar" if that is absent, to the
        // end of the text. The string resource must contain one of the two, because -1 is not a
        // valid span start.
        int startIndex = spannable.toString().indexOf("Resend");
        if (startIndex == -1)
            startIndex = spannable.toString().indexOf("Reenviar");

        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), startIndex, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtResendnavCode.setText(spannable);

        txtResendnavCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend reuses the id and country code captured in onCreate.
                sendOtpCode(SignupCodeActivity.this, userId, strCountrycode);
            }
        });


    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Encodes user_id and otp as a UTF-8 form body and posts it to WEBSERVICE_OTP_VERIFICATION, or
     * shows the connection dialog when offline.
     */
    public void verifyOtp(Context cnct, String user_id, String otp) {

        boolean isConnected = new ConnectionCheck().isNetworkConnected(cnct);
        String postData = "";

        try {
            postData = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(user_id, "UTF-8");
            postData += "&" + URLEncoder.encode("otp", "UTF-8") + "=" + URLEncoder.encode(otp, "UTF-8");


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (postData != null && isConnected) {

            String loadingMessage = this.getResources().getString(R.string.please_wait);

            new UniversalPostAsyncTask(cnct, verifyResult, WEBSERVICE_OTP_VERIFICATION, postData, loadingMessage, false).execute();
        } else {
            new ConnectionCheck().showconnectiondialog(cnct).show();
        }

    }

    /**
     * Follows the same pattern as verifyOtp, sending user_id and country_code to
     * WEBSERVICE_SEND_OTPCODE. The reply only produces a toast and changes no state.
     */
    public void sendOtpCode(Context cnct, String user_id, String country_code) {

        boolean isConnected = new ConnectionCheck().isNetworkConnected(cnct);
        String postData = "";

        try {
            postData = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(user_id, "UTF-8");
            postData += "&" + URLEncoder.encode("country_code", "UTF-8") + "=" + URLEncoder.encode(country_code, "UTF-8");


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (postData != null && isConnected) {

            String loadingMessage = this.getResources().getString(R.string.please_wait);

            new UniversalPostAsyncTask(cnct, sendOtpResult, WEBSERVICE_SEND_OTPCODE, postData, loadingMessage, false).execute();
        } else {
            new ConnectionCheck().showconnectiondialog(cnct).show();
        }

    }
}
