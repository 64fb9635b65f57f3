/*
 * Collects a mobile number and a one-time code, checks them locally, and posts them to one of two
 * web services through UniversalPostAsyncTask. The Submit button leads to verifyOtp, whose reply
 * goes to verifyResult; the Resend button leads to sendOtpCode, whose reply goes to sendOtpResult.
 * Both request builders form-encode their fields and check connectivity before sending. Both
 * callbacks parse a JSON reply carrying "status" and "message", toast the message and dismiss the
 * progress dialog the task hands back. Only a successful verification closes the activity.
 */
package com.raldevan.lapiquera.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseActivity;
import com.raldevan.lapiquera.utils.ConnectionCheck;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileNoVerificationActivity extends BaseActivity implements View.OnClickListener{

    ScrollView scrollViewMain;
    EditText edtVerificationCode,edtMobileNO;
    Button btnSubmit,btnResendOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification_activity);

        scrollViewMain=findViewById(R.id.scrollViewMain);
        edtVerificationCode=findViewById(R.id.edtVerificationCode);
        edtMobileNO=findViewById(R.id.edtMobileNO);
        btnSubmit=findViewById(R.id.btnSubmit);
        btnResendOtp=findViewById(R.id.btnResendOtp);

        btnSubmit.setOnClickListener(this);
        btnResendOtp.setOnClickListener(this);
    }

    /**
     * One handler serves both buttons, which it tells apart by comparing references with the
     * stored fields. Checks run in order and stop at the first failure: an empty number, then a
     * length other than 10, then (for Submit only) an empty code. The failing field gets focus and
     * an inline error, so "98765" is rejected on length before the code is looked at.
     */
    @Override
    public void onClick(View view) {
        if(view==btnSubmit){
            String verificationCode=edtVerificationCode.getText().toString().trim();
            String mobile_no=edtMobileNO.getText().toString().trim();
            if(mobile_no.length()==0){
                edtMobileNO.requestFocus();
                edtMobileNO.setError(getString(R.string.login_error_enter_mobile_no));
            } else if (mobile_no.length()!=10) {
                edtMobileNO.requestFocus();
                edtMobileNO.setError(getString(R.string.error_mobile_must_be_10_char));
            } else if (verificationCode.length()==0) {
                edtVerificationCode.requestFocus();
                edtVerificationCode.setError(getString(R.string.enter_verification_code));
            }else {
                verifyOtp(MobileNoVerificationActivity.this, mobile_no, verificationCode);
            }
        }else if(view==btnResendOtp){
            String mobile_no=edtMobileNO.getText().toString().trim();
            if(mobile_no.length()==0){
                edtMobileNO.requestFocus();
                edtMobileNO.setError(getString(R.string.login_error_enter_mobile_no));
            } else if (mobile_no.length()!=10) {
                edtMobileNO.requestFocus();
                edtMobileNO.setError(getString(R.string.error_mobile_must_be_10_char));
            }else {
                sendOtpCode(MobileNoVerificationActivity.this, mobile_no);
            }
        }
    }

    /**
     * Handles resend replies. A result equal to "error" in any letter case skips parsing, so the
     * user sees no toast and only the dialog is closed. A "fail" or "success" status shows the
     * server's message, and any other status shows nothing.
     */
    OnAsyncResult sendOtpResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog dialog) {
            Log.e("responce", result);
            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject mainObj = new JSONObject(result);
                    String status = mainObj.getString("status");
                    String message = mainObj.getString("message");
                    if (status.equalsIgnoreCase("fail")) {
                        Toast.makeText(MobileNoVerificationActivity.this, message, Toast.LENGTH_LONG).show();
                    } else if (status.equalsIgnoreCase("success")) {
                        // a missing "data" object is treated as a malformed response
                        mainObj.getJSONObject("data");
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MobileNoVerificationActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MobileNoVerificationActivity.this, R.string.error_login, Toast.LENGTH_LONG).show();
                }
            }
            // This runs on every path, including after the success branch has already dismissed;
            // the isShowing check stops a second dismiss.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    /**
     * Builds the body "mobile_no=<encoded number>", with URLEncoder escaping reserved characters.
     * Connectivity is checked before any request is made. When offline, ConnectionCheck's dialog
     * is shown and nothing is posted.
     */
    public void sendOtpCode(Context context, String mobile) {
        String data = "";
        try {
            data += URLEncoder.encode("mobile_no", "UTF-8") + "=" + URLEncoder.encode(mobile, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean isConnected;
        ConnectionCheck connectionCheck = new ConnectionCheck();
        isConnected = connectionCheck.isNetworkConnected(context);
        if (data != null && isConnected) {
            String message = getResources().getString(R.string.please_wait);
            // Pairs the request with sendOtpResult, so the reply and the progress dialog come back
            // to that callback.
            new UniversalPostAsyncTask(context, sendOtpResult, WEBSERVICE_RESEND_OTP, data, message, false).execute();
        } else {
            connectionCheck.showconnectiondialog(context).show();
        }
    }

    /**
     * Handles verification replies. On success it dismisses the dialog, toasts, finishes the
     * activity and returns early, so the trailing dismiss is skipped. A "fail" status keeps the
     * user on this screen to try again. A parse failure is only logged, with no toast.
     */
    OnAsyncResult verifyResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog dialog) {
            Log.e("responce", result);
            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject mainObj = new JSONObject(result);
                    String status = mainObj.getString("status");
                    String message = mainObj.getString("message");
                    if (status.equalsIgnoreCase("fail")) {
                        Toast.makeText(MobileNoVerificationActivity.this, message, Toast.LENGTH_LONG).show();
                    } else if (status.equalsIgnoreCase("success")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MobileNoVerificationActivity.this, message, Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    /**
     * The body is two pairs joined by '&'. For example, number 9876543210 and code 1234 give
     * "mobile_no=9876543210&otp=1234". Offline handling matches sendOtpCode.
     */
    public void verifyOtp(Context context, String mobileNo, String verifyCode) {
        String data = "";
        try {
            data += URLEncoder.encode("mobile_no", "UTF-8") + "=" + URLEncoder.encode(mobileNo, "UTF-8");
            data += "&" + URLEncoder.encode("otp", "UTF-8") + "=" + URLEncoder.encode(verifyCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean isConnected;
        ConnectionCheck connectionCheck = new ConnectionCheck();
        isConnected = connectionCheck.isNetworkConnected(context);
        if (data != null && isConnected) {
            String message = getResources().getString(R.string.please_wait);
            new UniversalPostAsyncTask(context, verifyResult, WEBSERVICE_MOBILE_VERIFICATION, data, message, false).execute();
        } else {
            connectionCheck.showconnectiondialog(context).show();
        }
    }
}
