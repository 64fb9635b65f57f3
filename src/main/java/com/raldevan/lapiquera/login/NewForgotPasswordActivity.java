/*
 * Lets a user ask for password recovery by mobile number. The Submit button runs
 * validMobileNumber, and when it passes, forgotPassword posts the trimmed number through
 * UniversalPostAsyncTask. The reply reaches forgotPasswordResult, which toasts the outcome, closes
 * the screen on success and always dismisses the progress dialog. The toolbar's navigation arrow
 * routes to onBackPressed.
 */
package com.raldevan.lapiquera.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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
import com.raldevan.lapiquera.utils.ConnectionCheck;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NewForgotPasswordActivity extends BaseActivity {

    EditText etMobileNo;
    Button btnSubmit;
    ImageView imgToolbarBack;
    TextView tvToolbarTitle;
    private Context context;
    private RelativeLayout rlMainForgot;
    private RelativeLayout rlMapBack;

    /**
     * Any earlier error is cleared first, so a corrected entry loses its old message. The checks
     * run in order and reject an empty entry, the exact text "0", and anything shorter than 8
     * characters. Nothing caps the length, so "12345678" passes while "00" fails only on length.
     */
    private boolean validMobileNumber() {
        String mobileNo = etMobileNo.getText().toString().trim();
        etMobileNo.setError(null);
        if ( mobileNo.length() == 0) {
            etMobileNo.requestFocus();
            etMobileNo.setError(getString(R.string.error_mobileno));
            return false;
        }else if (mobileNo.equalsIgnoreCase("0")) {
            etMobileNo.requestFocus();
            etMobileNo.setError(getString(R.string.please_enater_valid_mobile));
            return false;
        } else if (mobileNo.length()< 8) {
            etMobileNo.requestFocus();
            etMobileNo.setError(getString(R.string.error_mobile_must_be_10_char));
            return false;
        } else {
            return true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_forgot_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.MontserratBoldTextAppearance);
        toolbar.setTitle(getResources().getString(R.string.recover_password));
        setSupportActionBar(toolbar);
        context=NewForgotPasswordActivity.this;
        // getSupportActionBar has a value here because setSupportActionBar ran just above. The
        // arrow it enables is wired below to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        etMobileNo=findViewById(R.id.ed_mobile_number);
        btnSubmit=findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validMobileNumber()) {
                    // The number is read and trimmed again, matching the text the validator just
                    // checked.
                    forgotPassword(NewForgotPasswordActivity.this,etMobileNo.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Here an "error" result is shown to the user as a toast of that raw text. On success, the
     * dialog is dismissed before finish so it is not left open after the activity closes. The
     * guarded dismiss at the end then finds it already closed.
     */
    OnAsyncResult forgotPasswordResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog dialog) {
            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject mainObj = new JSONObject(result);
                    String status = mainObj.getString("status");
                    String message = mainObj.getString("message");
                    if (status.equalsIgnoreCase("fail")) {
                        Toast.makeText(NewForgotPasswordActivity.this, message, Toast.LENGTH_LONG).show();
                    } else if (status.equalsIgnoreCase("success")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(NewForgotPasswordActivity.this, message, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NewForgotPasswordActivity.this, R.string.error_login, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(NewForgotPasswordActivity.this, result, Toast.LENGTH_LONG).show();
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    /**
     * The body is a single pair, for example "mobile_no=12345678". When offline, the connection
     * dialog is shown instead of making the request. The context parameter shadows the field of
     * the same name.
     */
    public void forgotPassword(Context context, String Mo) {
        String data = "";
        try {
            data += URLEncoder.encode("mobile_no", "UTF-8") + "=" + URLEncoder.encode(Mo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean isConnected;
        ConnectionCheck connectionCheck = new ConnectionCheck();
        isConnected = connectionCheck.isNetworkConnected(context);

        if (data != null && isConnected) {
            String message = getResources().getString(R.string.please_wait);
            new UniversalPostAsyncTask(context, forgotPasswordResult, WEBSERVICE_FORGOT_PASSWORD, data, message, false).execute();
        } else {
            connectionCheck.showconnectiondialog(context).show();
        }
    }

}
