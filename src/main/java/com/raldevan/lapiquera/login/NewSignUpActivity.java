/*
 * Drives the sign-up screen: on creation it resets stored preferences, requests the country list
 * for the spinner, and wires up the toolbar, the sign-in link and the sign-up button. Pressing
 * sign up runs btnSignup, which validates the form and hands the cleaned values to
 * getSignupResponse to post as a URL-encoded form. registerResult then parses the server reply.
 * Two callbacks share state with the screen: countryCodeResult fills arlstcountry behind the
 * spinner, and registerResult reads strCountryCode, which btnSignup sets just before the request.
 * A successful sign-up stores the returned user and optional driver details in preferences and
 * moves to the code screen.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.raldevan.lapiquera.R;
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

public class NewSignUpActivity extends BaseActivity {

    Spinner spiCountry;
    /**
     * Backs the spinner adapter and is refilled by countryCodeResult, so the spinner's items are
     * exactly these beans.
     */
    ArrayList<CountryBean> arlstcountry = new ArrayList<>();
    Dialog pd;
    private Context context;
    EditText etFirstName, etLastname, etCountry, etMobileNumber, etPassword, etReTypePassword ,etCode;
    /**
     * Captured fresh on every button press; strCountryCode outlives the request because
     * registerResult reads it after the reply to pass it on.
     */
    String strFirstName = "", strLastName = "", strCountryCode = "", strMobileNo = "", strPassword = "", strRePassword = "";
    private TextView tv_registered;
    private Button btn_signup;
    /**
     * Holds the selected item's full label, before btnSignup cuts off its prefix.
     */
    String countryCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_v2);
        context = NewSignUpActivity.this;
        pd = BaseActivity.creatDialog(NewSignUpActivity.this, false);

        // Until this request's reply fills the spinner, getSelectedItem returns null and btnSignup
        // stops with a toast.
        getAllCountryCode(NewSignUpActivity.this);

        // Runs once per creation, before this screen reads or writes any stored value;
        // registerResult later writes the new user's values.
        clearPrefs(NewSignUpActivity.this);

        etFirstName = findViewById(R.id.editTextFirstName);
        etLastname = findViewById(R.id.editTextLastName);
        etCountry = findViewById(R.id.etCountry);
        etMobileNumber = findViewById(R.id.editTextPhone);
        etPassword = findViewById(R.id.editTextPassword);
        etReTypePassword = findViewById(R.id.editTextReTypePassword);
        spiCountry = findViewById(R.id.spiCountry);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(NewSignUpActivity.this, R.style.MontserratBoldTextAppearance);
        toolbar.setTitle(context.getResources().getString(R.string.btn_sign_up));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tv_registered = (TextView) findViewById(R.id.tv_registered);
        Spannable wordtoSpan = new SpannableString(getString(R.string.old_user_sign_in));
        // Colours from the first "Sign" to the end of the text, falling back to "¡In" when "Sign"
        // is absent. For a text such as "Already registered? Sign In", the span covers "Sign In".
        int firstWordEndIndex = wordtoSpan.toString().indexOf("Sign");
        if (firstWordEndIndex == -1) {
            firstWordEndIndex = wordtoSpan.toString().indexOf("¡In");
        }
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), firstWordEndIndex, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_registered.setText(wordtoSpan);
        tv_registered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewSignUpActivity.this, NewLoginActivity.class);
                // The clear-task flags leave the login screen as the only activity in the task, so
                // Back does not return to sign-up.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btn_signup = (Button) findViewById(R.id.btn_signup);
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only gates the form: validation in btnSignup runs only while online, and
                // getSignupResponse checks the network again before posting.
                if (new ConnectionCheck().isNetworkConnected(context)) {
                    btnSignup(v);
                } else {
                    new ConnectionCheck().showconnectiondialog(context).show();
                }
            }
        });
    }

    /**
     * Handles the country-list reply and rebuilds the spinner from it.
     */
    OnAsyncResult countryCodeResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog progressDialog) {

            // A result of "error" skips parsing, so the list and spinner keep whatever they held
            // before.
            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject jsnobj = new JSONObject(result);

                    if (jsnobj.getString("status").equalsIgnoreCase("success")) {

                        JSONArray jarraycountry = jsnobj.getJSONArray("data");

                        // The list is cleared only when the new array has entries, so an empty
                        // data array keeps the earlier entries instead of wiping the spinner.
                        if (jarraycountry.length() > 0) {
                            arlstcountry.clear();
                        }

                        ImageView iv;
                        iv = new ImageView(context);
                        for (int i = 0; i < jarraycountry.length(); i++) {
                            JSONObject jsonobjcountry = jarraycountry.getJSONObject(i);

                            String strcountryId = jsonobjcountry.getString("id");
                            // Builds the label the spinner shows and btnSignup later slices. For
                            // alpha2 "us" and mobile code "1", the label is "(US) +1".
                            String strcountryName = "(" + jsonobjcountry.getString("country_code_alpha2").toUpperCase() + ") +" + jsonobjcountry.getString("country_mobile_code");


                            arlstcountry.add(new CountryBean(strcountryId, strcountryName));


                        }
                    }
                } catch (Exception ex) {
                    // A malformed entry stops the loop, but the entries added before it stay in
                    // the list and still reach the spinner below.
                    ex.printStackTrace();
                }
            }

            // The adapter is only replaced when there is something to show. With no entries the
            // spinner has no selection, which btnSignup treats as not loaded.
            if (arlstcountry.size() > 0) {
                SpinnerCountryAdapter adapter = new SpinnerCountryAdapter(NewSignUpActivity.this, arlstcountry);
                spiCountry.setAdapter(adapter);
            }
            // Dismissed on every path, including the error and parse-failure cases.
            progressDialog.dismiss();

        }
    };

    public void getAllCountryCode(Context context) {

        if (new ConnectionCheck().isNetworkConnected(context)) {

            String strMesagaeDilog = getResources().getString(R.string.please_wait);
            // The empty parameter string means this request sends no form fields.
            new UniversalPostAsyncTask(context, countryCodeResult, WEBSERVICE_COUNTRY_CODE, "", strMesagaeDilog, false).execute();

        } else {
            new ConnectionCheck().showconnectiondialog(context).show();
        }
    }

    /**
     * Reads and trims every field, requires a loaded country, validates the fields in form order,
     * and posts only when all checks pass. The first failing check sets its error and stops.
     */
    public void btnSignup(View view) {
        strFirstName = etFirstName.getText().toString().trim();
        strLastName = etLastname.getText().toString().trim();
        strMobileNo = etMobileNumber.getText().toString().trim();
        strPassword = etPassword.getText().toString().trim();
        strRePassword = etReTypePassword.getText().toString().trim();
        // Null when the spinner has no adapter or no items, which is the case before the country
        // reply arrives or after an empty one.
        CountryBean cc = (CountryBean) spiCountry.getSelectedItem();
        if (cc == null) {
            // the country list has not loaded
            Toast.makeText(context, R.string.error_login, Toast.LENGTH_LONG).show();
            return;
        }
        countryCode = cc.getCountrycode();
        String country_id=cc.getId();


        // Old errors are cleared first, so after this press only the first failing field shows a
        // message.
        etFirstName.setError(null);
        etLastname.setError(null);
        etMobileNumber.setError(null);
        etPassword.setError(null);
        etReTypePassword.setError(null);
        // Minimums after trimming are 3 characters for each name, 8 for the mobile number and 8
        // for the password. For example, a 7-digit number fails and an 8-digit one passes. The
        // retyped password must match exactly.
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
        }  else if (strMobileNo.length() == 0) {
            etMobileNumber.requestFocus();
            etMobileNumber.setError(getString(R.string.error_mobileno));
        } else if (strMobileNo.length() < 8) {
            etMobileNumber.requestFocus();
            etMobileNumber.setError(getString(R.string.error_mobile_must_be_10_char));
        }  else if (strPassword.length() == 0) {
            etPassword.requestFocus();
            etPassword.setError(getString(R.string.error_password));
        } else if (strPassword.length() < 8) {
            etPassword.requestFocus();
            etPassword.setError(getString(R.string.error_password_must_be_8_char));
        } else if (!strPassword.equals(strRePassword)) {
            etReTypePassword.requestFocus();
            etReTypePassword.setError(getString(R.string.password_mismatch));
        } else {

            // Drop the "(XX) +" prefix, keeping only the dialling code
            strCountryCode = countryCode.substring(6);
            // For a label "(US) +1", substring(6) skips "(", "U", "S", ")", the space and "+",
            // which leaves "1". That value is posted here and later handed to the code screen.
            getSignupResponse(this, strFirstName, strLastName, country_id, strCountryCode, strMobileNo, strPassword);
        }
    }

    /**
     * Handles the sign-up reply: it shows the server message and, on success, saves the returned
     * profile and navigates away.
     */
    OnAsyncResult registerResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog progressDialog) {
            Log.e("responce", result);
            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject jsnobj = new JSONObject(result);

                    String status = jsnobj.getString("status");
                    String message = jsnobj.getString("message");
                    // On "fail" the user stays on this screen with the server's message. A status
                    // other than "fail" or "success" shows nothing and only dismisses the dialog
                    // below.
                    if (status.equalsIgnoreCase("fail")) {
                        Toast.makeText(NewSignUpActivity.this, message, Toast.LENGTH_LONG).show();

                    } else if (status.equalsIgnoreCase("success")) {
                        Toast.makeText(NewSignUpActivity.this, message, Toast.LENGTH_LONG).show();
                        // Dismissed here, before the activity is finished further down. The
                        // isShowing check at the end keeps the second dismiss from running twice.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A missing key from here on throws JSONException, which is caught below.
                        // Navigation is then skipped, while any preferences written before the
                        // throw stay saved.
                        JSONObject jsonData = jsnobj.getJSONObject("data");

                        String userid = jsonData.getString("id");
                        String createuser_first_name = jsonData.getString("firstname");
                        String createuser_last_name = jsonData.getString("lastname");
                        String createuser_mobile_number = jsonData.getString("mobile_number");
                        String createuser_date_of_birth = jsonData.getString("date_of_birth");
                        String createuser_country_id = jsonData.getString("country_id");

                        setPrefString(NewSignUpActivity.this, "id", userid);
                        // The user id is written through both preference helpers, so code reading
                        // either one finds it.
                        SharedPreferenceUtil.putValue("id", userid);
                        setPrefString(NewSignUpActivity.this, "firstname", createuser_first_name);
                        setPrefString(NewSignUpActivity.this, "lastname", createuser_last_name);
                        setPrefString(NewSignUpActivity.this, "mobileno", createuser_mobile_number);
                        setPrefString(NewSignUpActivity.this, "DOB", createuser_date_of_birth);
                        setPrefString(NewSignUpActivity.this, "country_id", createuser_country_id);
                        // Stores the login flag as false even after a successful sign-up.
                        setPrefBoolean(NewSignUpActivity.this, "islogin", false);

                        JSONObject driverinfo;
                        // Driver details are optional and are saved only when driver_info exists
                        // and contains job_id. Once job_id is present, all seven keys must exist
                        // or the JSONException path is taken.
                        if(jsnobj.has("driver_info")) {
                            driverinfo = jsnobj.getJSONObject("driver_info");
                            if (driverinfo != null) {
                                if(driverinfo.has("job_id")) {

                                    String strbooking_id = driverinfo.getString("job_id");
                                    String strtaxi_id = driverinfo.getString("taxi_id");
                                    String strdriver_id = driverinfo.getString("driver_id");
                                    String strdriver_company_id = driverinfo.getString("driver_company_id");
                                    String strdriver_name = driverinfo.getString("name");
                                    String strdriver_mobile = driverinfo.getString("mobile");
                                    String strdriver_profie_photo = driverinfo.getString("profie_photo");

                                    setPrefString(NewSignUpActivity.this, "booking_id", strbooking_id);
                                    setPrefString(NewSignUpActivity.this, "taxi_id", strtaxi_id);
                                    setPrefString(NewSignUpActivity.this, "driver_id", strdriver_id);
                                    setPrefString(NewSignUpActivity.this, "driver_company_id", strdriver_company_id);
                                    setPrefString(NewSignUpActivity.this, "driver_name", strdriver_name);
                                    setPrefString(NewSignUpActivity.this, "driver_mobile", strdriver_mobile);
                                    setPrefString(NewSignUpActivity.this, "driver_rofie_photo", strdriver_profie_photo);

                                }
                            }
                        }

                        Intent intent = new Intent(NewSignUpActivity.this, SignupCodeActivity.class);
                        // Passes the dialling code that btnSignup stored, for example "1", not the
                        // full spinner label.
                        intent.putExtra("countrycode", strCountryCode);
                        startActivity(intent);
                        // Removes this activity and those below it in the task, so Back from the
                        // code screen does not reopen sign-up.
                        finishAffinity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Reached on every path, including the "error" result and parse failures, so the
            // progress dialog never stays up.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


        }
    };

    /**
     * Builds the form body from the already-validated values and posts it to the sign-up endpoint,
     * with registerResult receiving the reply.
     */
    public void getSignupResponse(Context context, String strFirstName, String strLastName, String strCountryId, String strCountryCode, String mobileno, String strPassword) {

        String mParams = "";

        try {

            // Each key and value is UTF-8 form-encoded and the pairs are joined with "&". For
            // example, a first name "Ana María" becomes "first_name=Ana+Mar%C3%ADa".
            mParams = URLEncoder.encode("first_name", "UTF-8") + "=" + URLEncoder.encode(strFirstName, "UTF-8");
            mParams += "&" + URLEncoder.encode("last_name", "UTF-8") + "=" + URLEncoder.encode(strLastName, "UTF-8");
            mParams += "&" + URLEncoder.encode("country_id", "UTF-8") + "=" + URLEncoder.encode(strCountryId, "UTF-8");
            mParams += "&" + URLEncoder.encode("country_code", "UTF-8") + "=" + URLEncoder.encode(strCountryCode, "UTF-8");
            mParams += "&" + URLEncoder.encode("mobile_no", "UTF-8") + "=" + URLEncoder.encode(mobileno, "UTF-8");
            mParams += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(strPassword, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        boolean ckecknet = new ConnectionCheck().isNetworkConnected(context);


        // The network is checked again here because this public method can be called without going
        // through the button's check.
        if (mParams != null && ckecknet) {

            String strMesagaeDilog = getResources().getString(R.string.please_wait);
            new UniversalPostAsyncTask(context, registerResult, WEBSERVICE_SIGNUP, mParams, strMesagaeDilog, false).execute();

        } else {
            new ConnectionCheck().showconnectiondialog(context).show();
        }
    }
}
