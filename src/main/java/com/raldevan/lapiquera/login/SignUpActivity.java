/*
 * Collects a new user's first name, last name, mobile number and password, checks them on the
 * device, and posts them to the signup web service before handing off to
 * SignupVerificationActivity. onCreate wires the views, clears stored preferences and starts a
 * country-code request. The Sign Up button first checks connectivity, then runs btnSignup's
 * ordered field checks, and calls getSignupResponse only when every check passes. Both requests
 * run through UniversalPostAsyncTask, which delivers the response string and its progress dialog
 * to the matching OnAsyncResult field. On success, registerResult writes the returned user details
 * and any driver details into preferences, then moves on and closes the activities beneath it.
 */
package com.raldevan.lapiquera.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.apiUtils.Utils;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseActivity;
import com.raldevan.lapiquera.bean.CountryBean;
import com.raldevan.lapiquera.utils.ConnectionCheck;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity {

    EditText etFirstName, etLastname, etCountry, etMobileNumber, etPassword, etCode;
    Button btnSignup;
    String strOtp = "";
    TextView txtAllreadyAc, txtByCheckingTerms, txtActivitionCodeMessage, tvDonotHaveMobile;
    RelativeLayout rlMapBack;
    Dialog pd;
    /**
     * These hold the trimmed form values captured by btnSignup. strCountryCode is also forwarded
     * to the verification screen as the "countrycode" extra.
     */
    String strFirstName = "", strLastName = "", strCountryCode = "", strMobileNo = "", strPassword = "";
    ImageView imgToolbarBack;
    TextView tvToolbarTitle;
    ArrayList<CountryBean> arlstcountry = new ArrayList<>();
    private Context context;
    private RelativeLayout rlSignupMain;

    OnAsyncResult countryCodeResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog pd) {
            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject objMain = new JSONObject(result);
                    if (objMain.getString("status").equalsIgnoreCase("success")) {

                        JSONArray array = objMain.getJSONArray("data");
                        // The list is cleared only when the response holds at least one entry, so
                        // an empty data array leaves its earlier contents untouched.
                        if (array.length() > 0) {
                            arlstcountry.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject objSub = array.getJSONObject(i);
                            String countryId = objSub.getString("id");
                            String countryMobileCode = objSub.getString("country_mobile_code");

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The dialog is dismissed on every path, including an "error" result or a parse
            // failure caught above.
            pd.dismiss();
        }
    };
    OnAsyncResult registerResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog pd) {
            Log.e("responce", result);
            try {
                // An "error" string from the task skips parsing entirely, and only the final
                // dismiss below runs.
                if (!result.equalsIgnoreCase("error")) {
                    JSONObject objMain = new JSONObject(result);
                    String status = objMain.getString("status");
                    String message = objMain.getString("message");
                    // A status other than fail or success produces no message and no navigation.
                    if (status.equalsIgnoreCase("fail")) {
                        Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_LONG).show();
                    } else if (status.equalsIgnoreCase("success")) {
                        Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_LONG).show();

                        if (pd.isShowing()) {
                            pd.dismiss();
                        }

                        // getString throws JSONException when any of these keys is missing.
                        // Control then jumps to the catch below, which shows the generic login
                        // error after the success toast has already appeared.
                        JSONObject jobjdata = objMain.getJSONObject("data");
                        String id = jobjdata.getString("id");
                        String firstname = jobjdata.getString("firstname");
                        String lastname = jobjdata.getString("lastname");
                        String mobileno = jobjdata.getString("mobile_number");
                        String dob = jobjdata.getString("date_of_birth");
                        String countryId = jobjdata.getString("country_id");

                        // The id is written both to the activity preferences and to
                        // SharedPreferenceUtil. SignupCodeActivity reads the first store and falls
                        // back to the second.
                        setPrefString(SignUpActivity.this, "id", id);
                        SharedPreferenceUtil.putValue("id", id);
                        setPrefString(SignUpActivity.this, "firstname", firstname);
                        setPrefString(SignUpActivity.this, "lastname", lastname);
                        setPrefString(SignUpActivity.this, "mobileno", mobileno);
                        setPrefString(SignUpActivity.this, "DOB", dob);
                        setPrefString(SignUpActivity.this, "country_id", countryId);
                        // islogin stays false here and is set to true only after the code is
                        // verified on the next screen.
                        setPrefBoolean(SignUpActivity.this, "islogin", false);


                        // driver_info is optional, and nothing is stored when it lacks job_id.
                        // Once job_id exists, every other key read below must also be present, or
                        // getString throws and the screen change never happens.
                        if (objMain.has("driver_info")) {
                            JSONObject driverInfo = objMain.getJSONObject("driver_info");
                            if (driverInfo != null && driverInfo.has("job_id")) {
                                setPrefString(SignUpActivity.this, "booking_id", driverInfo.getString("job_id"));
                                setPrefString(SignUpActivity.this, "taxi_id", driverInfo.getString("taxi_id"));
                                setPrefString(SignUpActivity.this, "driver_id", driverInfo.getString("driver_id"));
                                setPrefString(SignUpActivity.this, "driver_company_id", driverInfo.getString("driver_company_id"));
                                setPrefString(SignUpActivity.this, "driver_name", driverInfo.getString("name"));
                                setPrefString(SignUpActivity.this, "driver_mobile", driverInfo.getString("mobile"));
                                setPrefString(SignUpActivity.this, "driver_rofie_photo", driverInfo.getString("profie_photo"));
                            }
                        }



                        // finishAffinity closes this activity and every activity below it in the
                        // task, so Back from the verification screen does not return to signup.
                        Intent intent = new Intent(SignUpActivity.this, SignupVerificationActivity.class);
                        intent.putExtra("countrycode", strCountryCode);
                        startActivity(intent);
                        finishAffinity();

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(SignUpActivity.this, R.string.error_login, Toast.LENGTH_LONG).show();
            }
            // This dismiss is guarded because the success branch may already have closed the
            // dialog.
            if (pd.isShowing()) {
                pd.dismiss();

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        context = this;


        rlSignupMain = (RelativeLayout) findViewById(R.id.rlSignupMain);

        imgToolbarBack = (ImageView) findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setImageResource(R.drawable.new_icon_back);
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(context.getResources().getString(R.string.btn_sign_up));


        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rlMapBack = (RelativeLayout) findViewById(R.id.rlMapBack);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlMapBack.getLayoutParams();
        // The map header takes a third of the screen height; for example, 1920 px gives 640. The
        // cast requires rlMapBack's parent to be a LinearLayout.
        layoutParams.height = Utils.getScreenHeight(this) / 3;
        rlMapBack.setLayoutParams(layoutParams);

        // The callbacks in this class work with the dialog handed back by UniversalPostAsyncTask,
        // not with this field.
        pd = BaseActivity.creatDialog(this, false);

        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etLastname = (EditText) findViewById(R.id.etLastname);
        etCountry = (EditText) findViewById(R.id.etCountry);
        etMobileNumber = (EditText) findViewById(R.id.etMobileNumber);
        btnSignup = (Button) findViewById(R.id.btnSignup);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etCode = (EditText) findViewById(R.id.etCode);
        txtAllreadyAc = (TextView) findViewById(R.id.txtAllreadyAc);
        txtByCheckingTerms = (TextView) findViewById(R.id.txtByCheckingTerms);
        txtActivitionCodeMessage = (TextView) findViewById(R.id.txtActivitionCodeMessage);

        txtByCheckingTerms.setText(Html.fromHtml("By checking <u><font color='#FFFFFF'>\"Sign Up\"</u></font> you agree to<br><font color='#FFFFFF'><u>terms and conditions</u></font> and <font color='#FFFFFF'><u>privacy policy.</u></font>"));
        tvDonotHaveMobile = findViewById(R.id.tvDonotHaveMobile);

        // This request fires every time the screen is created. Without a network it shows the
        // connection dialog instead.
        getAllCountryCode(this);

        txtAllreadyAc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvDonotHaveMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number literal is passed unchanged to the popup's Call button.
                showCallToServiceCenterDialog("0550100");

            }
        });


        // Turning off long press keeps the text-selection menu, and with it paste, away from the
        // name fields.
        etFirstName.setLongClickable(false);
        etLastname.setLongClickable(false);


        etMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String strMobileNo = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Stored preferences are cleared each time the screen is created, before any signup
        // response writes new ones.
        clearPrefs(SignUpActivity.this);

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked on click as well as inside getSignupResponse, so an
                // offline user sees the dialog before any validation runs.
                boolean isConnected = new ConnectionCheck().isNetworkConnected(context);
                if (isConnected == true) {
                    btnSignup(v);
                } else {
                    new ConnectionCheck().showconnectiondialog(context).show();
                }

            }
        });

    }


    /**
     * Runs the checks in order and stops at the first failure, focusing that field and setting its
     * error. Values are trimmed first, so "  Al " counts as 2 characters and fails the
     * three-character first-name rule.
     */
    public void btnSignup(View view) {
        strFirstName = etFirstName.getText().toString().trim();
        strLastName = etLastname.getText().toString().trim();
        strMobileNo = etMobileNumber.getText().toString().trim();
        strPassword = etPassword.getText().toString().trim();

        // Old errors are cleared so that only the field failing now shows one.
        etFirstName.setError(null);
        etLastname.setError(null);
        etMobileNumber.setError(null);
        etPassword.setError(null);

        if (strFirstName.length() == 0) {
            etFirstName.requestFocus();
            etFirstName.setError(getString(R.string.error_firstname));
        } else if (strFirstName.length() < 3) {
            etFirstName.requestFocus();
            etFirstName.setError(getString(R.string.error_valid_firstname));
        } else if (strLastName.length() == 0) {
            etLastname.requestFocus();
            etLastname.setError(getString(R.string.error_lastname));
        } else if (strLastName.length() < 3) {
            etLastname.requestFocus();
            etLastname.setError(getString(R.string.error_valid_lastname));
        } else if (strMobileNo.length() == 0) {
            etMobileNumber.requestFocus();
            etMobileNumber.setError(getString(R.string.error_mobileno));
        } else if (strMobileNo.length() < 8) {
            etMobileNumber.requestFocus();
            etMobileNumber.setError(getString(R.string.error_mobile_must_be_10_char));
        } else if (strPassword.length() == 0) {
            etPassword.requestFocus();
            etPassword.setError(getString(R.string.error_password));
        } else if (strPassword.length() < 8) {
            etPassword.requestFocus();
            etPassword.setError(getString(R.string.error_password_must_be_8_char));
        } else {
            // The country code and country id here are fixed literals, not values read from
            // etCountry.
            strCountryCode = "53";
            getSignupResponse(this, strFirstName, strLastName, "106", strCountryCode, strMobileNo, strPassword);
        }

    }

    /**
     * Builds a new translucent, cancelable popup on each call. Call passes the given number to
     * CallTOPhone and then closes the popup.
     */
    public void showCallToServiceCenterDialog(final String mobileno) {
        final Dialog dialog = new Dialog(SignUpActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.popup_use_credit_signun);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);


        TextView txtDriverContactDetails = (TextView) dialog.findViewById(R.id.txtDriverContactDetails);
        txtDriverContactDetails.setText(SignUpActivity.this.getApplicationContext().getResources().getString(R.string.credit_service_not_avail));

        Button btnCall = (Button) dialog.findViewById(R.id.btnCall);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallTOPhone(mobileno);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Walks every URLSpan in the text and replaces it with a URLSpanNoUnderline built from the
     * same URL over the same start and end. The range is read before the old span is removed. The
     * same Spannable is modified and returned.
     */
    public static Spannable removeUnderlines(Spannable p_Text) {
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);

            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            p_Text.setSpan(span, start, end, 0);
        }

        return p_Text;
    }

    /**
     * Posts an empty body to WEBSERVICE_COUNTRY_CODE with the please-wait message, and the reply
     * is routed to countryCodeResult.
     */
    public void getAllCountryCode(Context cntx) {

        boolean isConnected = new ConnectionCheck().isNetworkConnected(cntx);

        if (isConnected) {

            String loadingMessage = this.getResources().getString(R.string.please_wait);

            new UniversalPostAsyncTask(cntx, countryCodeResult, WEBSERVICE_COUNTRY_CODE, "", loadingMessage, false).execute();
        } else {
            new ConnectionCheck().showconnectiondialog(cntx).show();
        }
    }


    /**
     * Builds a UTF-8 form-encoded body with the keys in this order: first_name, last_name,
     * country_id, country_code, mobile_no, password. The two country fields are encoded from
     * literals, so the country_id and country_code arguments do not change what is sent.
     */
    public void getSignupResponse(Context cnct, String first_name, String last_name, String country_id, String country_code, String mobile_no, String password) {

        boolean isConnected = new ConnectionCheck().isNetworkConnected(cnct);
        String postData = "";

        try {
            postData = URLEncoder.encode("first_name", "UTF-8") + "=" + URLEncoder.encode(first_name, "UTF-8");
            postData += "&" + URLEncoder.encode("last_name", "UTF-8") + "=" + URLEncoder.encode(last_name, "UTF-8");
            postData += "&" + URLEncoder.encode("country_id", "UTF-8") + "=" + URLEncoder.encode("106", "UTF-8");
            postData += "&" + URLEncoder.encode("country_code", "UTF-8") + "=" + URLEncoder.encode("53", "UTF-8");
            postData += "&" + URLEncoder.encode("mobile_no", "UTF-8") + "=" + URLEncoder.encode(mobile_no, "UTF-8");
            postData += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // An offline caller gets the connection dialog. Otherwise the task posts to
        // WEBSERVICE_SIGNUP, and registerResult handles the reply.
        if (postData != null && isConnected) {

            String loadingMessage = this.getResources().getString(R.string.please_wait);

            new UniversalPostAsyncTask(cnct, registerResult, WEBSERVICE_SIGNUP, postData, loadingMessage, false).execute();
        } else {
            new ConnectionCheck().showconnectiondialog(cnct).show();
        }

    }

}
