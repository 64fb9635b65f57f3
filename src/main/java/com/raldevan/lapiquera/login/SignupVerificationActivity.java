/*
 * Runs the screen where a newly signed-up user enters the verification code sent to them, and lets
 * them ask for a new one. onCreate resolves the user id and the country code, then wires the
 * submit, resend and back controls to onClick. Submit goes to verifyOtp and resend goes to
 * sendOtpCode; each builds a form-encoded body, checks the network and starts a
 * UniversalPostAsyncTask with its own callback object. A successful verification sets the
 * "islogin" preference and replaces this screen with DashboardActivity.
 */
package com.raldevan.lapiquera.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

public class SignupVerificationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the code the user types; onClick trims it before checking it or sending it.
     */
    EditText edtVerificationCode;
    Button btnResendOtp,btnSubmit;
    ImageView imgBack;
    /**
     * Set once in onCreate and sent as user_id by both the verify and the resend requests.
     */
    String userId = "";
    private RelativeLayout rlMainSignupVarifi;
    /**
     * Taken from the launching intent's "countrycode" extra; only the resend request uses it.
     */
    String strCountrycode="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_verification_activity);
        rlMainSignupVarifi=(RelativeLayout)findViewById(R.id.rlMainSignupVarifi);
        imgBack=(ImageView)findViewById(R.id.imgBack);
        imgBack.setImageResource(R.drawable.new_icon_back);
        // If the stored "id" preference equals "1", the id is read from SharedPreferenceUtil's
        // "id" key instead, with "" as the fallback.
        userId=getPrefString(SignupVerificationActivity.this,"id");
        if(userId.equals("1"))
        {
            userId=SharedPreferenceUtil.getString("id","");
        }
        strCountrycode=getIntent().getStringExtra("countrycode");
        edtVerificationCode=(EditText)findViewById(R.id.edtVerificationCode);
        btnSubmit=(Button)findViewById(R.id.btnSubmit);
        btnResendOtp=(Button)findViewById(R.id.btnResendOtp);
        imgBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnResendOtp.setOnClickListener(this);
    }

    /**
     * Tells the buttons apart by reference, because all three listeners are this activity.
     */
    @Override
    public void onClick(View v) {
        if(v==btnSubmit)
        {
            String str_verifi_code=edtVerificationCode.getText().toString().trim();
            // The value was trimmed, so a code of only spaces also counts as empty and shows the
            // field error instead of sending a request.
            if(str_verifi_code.length()==0)
            {
                edtVerificationCode.requestFocus();
                edtVerificationCode.setError(getString(R.string.enter_verification_code));
            }
            else
            {
                verifyOtp(SignupVerificationActivity.this,userId,str_verifi_code);
            }
        }
        else if(v==btnResendOtp)
        {
            sendOtpCode(SignupVerificationActivity.this,userId,strCountrycode);

        }
        else if(v==imgBack)
        {
            finish();
        }
    }
    /**
     * Callback for verifyOtp. The task passes the raw response body, or the literal "Error", along
     * with the progress dialog it showed.
     */
    OnAsyncResult verifyResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog mDialog) {
            Log.e("responce", result);

            if (!result.equalsIgnoreCase("Error") )
            {

                try
                {
                    JSONObject response = new JSONObject(result);
                    String status = response.getString("status");
                    String message = response.getString("message");
                    // A "fail" status only shows the server message, so the user stays here and
                    // can try again.
                    if(status.equalsIgnoreCase("fail"))
                    {
                        Toast.makeText(SignupVerificationActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                    else if(status.equalsIgnoreCase("success"))
                    {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        Toast.makeText(SignupVerificationActivity.this, message, Toast.LENGTH_LONG).show();

                        // Save users status to preference..
                        setPrefBoolean(SignupVerificationActivity.this, "islogin", true);

                        Intent in = new Intent(SignupVerificationActivity.this,DashboardActivity.class);

                        startActivity(in);
                        finish();
                        // Returning here skips the shared dismiss below; the dialog was already
                        // closed a few lines above.
                        return;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // A response that is not JSON, or lacks "status" or "message", ends here with
                    // the generic login error toast.
                    Toast.makeText(SignupVerificationActivity.this, R.string.error_login, Toast.LENGTH_LONG).show();
                }
            }
            if (mDialog.isShowing() ) {
                mDialog.dismiss();
            }

        }

    };

    /**
     * Sends user_id and otp as a URL-encoded form body. For example, userId "42" and otpCode
     * "1234" give "user_id=42&otp=1234". With no connection it shows the connection dialog and
     * sends nothing; verifyResult handles the reply.
     */
    public void verifyOtp(Context context, String userId, String otpCode) {
        String data = "";
        try {
            data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
            data += "&" + URLEncoder.encode("otp", "UTF-8") + "=" + URLEncoder.encode(otpCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean chkConn = new ConnectionCheck().isNetworkConnected(context);
        if (data != null && chkConn) {
            String message = getResources().getString(R.string.please_wait);
            new UniversalPostAsyncTask(context, verifyResult,
                    WEBSERVICE_OTP_VERIFICATION, data, message, false).execute();
        }
        else {
            new ConnectionCheck().showconnectiondialog(context).show();
        }
    }

    /**
     * Callback for sendOtpCode. It never navigates; it only reports the server message and closes
     * the progress dialog.
     */
    OnAsyncResult sendOtpResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog mDialog) {
            Log.e("responce", result);

            if (!result.equalsIgnoreCase("Error") )
            {

                try
                {
                    JSONObject response = new JSONObject(result);
                    String status = response.getString("status");
                    String message = response.getString("message");
                    if(status.equalsIgnoreCase("fail"))
                    {
                        Toast.makeText(SignupVerificationActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                    else if(status.equalsIgnoreCase("success"))
                    {
                        // The returned object is not used. If "data" is missing, a JSONException
                        // skips the success toast, and only the stack trace is printed.
                        response.getJSONObject("data");
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        Toast.makeText(SignupVerificationActivity.this, message, Toast.LENGTH_LONG).show();

                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            if (mDialog.isShowing() ) {
                mDialog.dismiss();
            }

        }

    };
    /**
     * Builds "user_id=...&country_code=..." with URLEncoder, so a code like "+91" is sent as
     * "%2B91". sendOtpResult handles the reply.
     */
    public void sendOtpCode(Context context, String userId, String countryCode) {
        String data = "";
        try {
            data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
            data += "&" + URLEncoder.encode("country_code", "UTF-8") + "=" + URLEncoder.encode(countryCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean chkConn = new ConnectionCheck().isNetworkConnected(context);
        if (data != null && chkConn) {
            String message = getResources().getString(R.string.please_wait);
            new UniversalPostAsyncTask(context, sendOtpResult,
                    WEBSERVICE_SEND_OTPCODE, data, message, false).execute();

        }
        else {
            new ConnectionCheck().showconnectiondialog(context).show();
        }
    }
}
