/*
 * Runs the phone-and-password sign-in screen. On creation it requests runtime permissions,
 * connects a Google API client for location and reads a last-known fix into the static
 * latitude/longitude fields. If the saved "islogin" flag is set, it jumps straight to
 * DashboardActivity. Otherwise it wires the login, forgot-password and sign-up controls and
 * fetches a Firebase instance token, recording in preferences whether that token is new. Login
 * posts form-encoded credentials through UniversalPostAsyncTask, and loginResult stores the
 * returned profile, site times and any running job before opening WhereToGoActivity; a new token
 * is then posted and updateResult clears its flag.
 */
package com.raldevan.lapiquera.login;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseActivity;
import com.raldevan.lapiquera.bean.VehicleCategoryDataBean;
import com.raldevan.lapiquera.dashboard.DashboardActivity;
import com.raldevan.lapiquera.dashboard.WhereToGoActivity;
import com.raldevan.lapiquera.utils.ConnectionCheck;
import com.raldevan.lapiquera.utils.InfoDialog;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login activity class - This class handle login screen
 * all UI operations and button event handler.
 */
public class NewLoginActivity extends BaseActivity
        implements
        LocationListener {


    //region --------------- Java Variable Declaration ---------------

    //region ---------------- Variable Declaration ----------------
    String token;
    /**
     * Filled by checkPermissions with only the permissions still missing;
     * onRequestPermissionsResult compares its size with the number of grants that come back.
     */
    protected ArrayList<String> notGrantedList = new ArrayList<String>();
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_REQUIRED_PERMISSIONS = 5;
    /**
     * Set true when a permission request is issued and reset to false only after a result that
     * does not trigger the not-granted dialog.
     */
    public boolean isPermissionRequested;

    /**
     * Created in onConnected only once a last location exists; the runnable calls
     * initilizegoogleClient again 1000 ms later, which just reconnects the already built client.
     */
    Handler mLocUpdateHandler;
    Runnable mTimerUploadLoc;
    /**
     * One receiver serves both the "registrationComplete" and "pushNotification" actions; it is
     * registered in onResume and unregistered in onPause, so it only hears broadcasts while the
     * screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private ArrayList<VehicleCategoryDataBean> VCDBList = new ArrayList<>();

    //endregion

    //region ----------------- Context -----------------
    Context context;
    //endregion

    //region ----------------- String -----------------
    String strCountryCode = "53";
    /**
     * userID and userPhone stay empty until a successful login response fills them, and they are
     * then passed to getUpdateFCMResponse.
     */
    String userID = "";
    String userPhone = "";
    //endregion


    //region ----------------- Dialog -----------------
    Dialog pd;
    //endregion


    //endregion

    //region --------------- OnCreate Method ---------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login_v2);

        context = this;
        getResources().getConfiguration();


        // The permission check only starts an asynchronous request, so on a first launch the
        // location calls that follow find no permission yet and return without a fix.
        checkPermissionIfNeeded();
        initilizegoogleClient();
        InitLocations();
        showLocationDialog();

        // Static flag that is true while this activity exists; onDestroy resets it.
        isLoginActivity = true;

        // When already logged in, the dashboard opens and onCreate returns before any view is
        // looked up, so the toolbar, listeners and token fetch below never run.
        if (getPrefBoolean(this, "islogin", false)) {
            Intent intent = new Intent(this, DashboardActivity.class);
            startActivity(intent);
            finish();
            return;
        } else {

            // Preferences are cleared only when no booking_id is stored; a stored job id (saved by
            // loginResult from driver_info) keeps them in place.
            if (getPrefString(this, "booking_id").isEmpty()) {
                SharedPreferenceUtil.clear();
                Log.e("LoginActivity", "Job is Not Running in Login");
            } else {
                Log.e("LoginActivity", "Job is Running in Login");
            }


        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.MontserratBoldTextAppearance);
        toolbar.setTitle(context.getResources().getString(R.string.btn_login));
        setSupportActionBar(toolbar);

        // Valid only after setSupportActionBar above; the bar shows the login title with no up
        // button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        edtPassword = findViewById(R.id.editTextPassword);
        edtUserName = findViewById(R.id.editTextPhone);
        btnLogin = findViewById(R.id.btn_logged_in);

        // Pressing Done on the password keyboard clicks the login button, so both routes go
        // through the same validation. Returning false leaves the editor's default handling in
        // place.
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    btnLogin.performClick();
                }
                return false;
            }
        });
        // Reached only when the user is not logged in, because the logged-in branch returned
        // earlier.
        clearPrefs(this);
        FirebaseApp.initializeApp(this);

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // registration finished, subscribe to the `global` topic

                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    // A completed registration triggers a second token fetch so the stored
                    // device_token and is_new_token flag reflect the latest token.
                    displayMyFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    intent.getStringExtra("message");
                }
            }
        };
        // The token arrives asynchronously; until the task completes, the token field stays null
        // and loginResult skips the FCM update.
        displayMyFirebaseRegId();

        TextView tvFrogot = findViewById(R.id.tv_forgot_password);
        TextView tvReg = findViewById(R.id.tv_nav_signup);

        String txt5 = getString(R.string.forgot_password);
        Spannable spannableString5 = new SpannableString(txt5);
        ForegroundColorSpan white5 = new ForegroundColorSpan(NewLoginActivity.this.getResources().getColor(R.color.colorAccent));
        // The accent color runs from the first "Re" in the text through its end.
        spannableString5.setSpan(white5, spannableString5.toString().indexOf("Re"), spannableString5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvFrogot.setText(spannableString5);
        tvFrogot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NewLoginActivity.this, NewForgotPasswordActivity.class));
            }
        });

        String txt6 = getString(R.string.new_user_sign_up);
        Spannable spannableString6 = new SpannableString(txt6);
        // Looks for "Sign" first and falls back to "¡Reg", so the accent starts at the action word
        // in whichever wording the new_user_sign_up resource holds.
        int indexOfTxt7 = spannableString6.toString().indexOf("Sign");
        if (indexOfTxt7 == -1) {
            indexOfTxt7 = spannableString6.toString().indexOf("¡Reg");
        }
        ForegroundColorSpan white6 = new ForegroundColorSpan(NewLoginActivity.this.getResources().getColor(R.color.colorAccent));
        spannableString6.setSpan(white6, indexOfTxt7, spannableString6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvReg.setText(spannableString6);
        tvReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(NewLoginActivity.this, NewSignUpActivity.class));
            }
        });

        // Delegates to btnLogin(View), the same method the keyboard Done action reaches through
        // performClick.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLogin(v);
            }
        });


    }

    //endregion

   //region --------------- User Define Methods ---------------

    private void initilizegoogleClient() {

        // The client is built and its callbacks attached only on the first call. Later calls,
        // including the delayed re-run from onConnected, only call connect on the existing client.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    // Add connection callbacks
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            // With neither fine nor coarse location granted, the callback returns
                            // without reading a location or scheduling the re-run.
                            if (ActivityCompat.checkSelfPermission(NewLoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(NewLoginActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }

                            // Written into a static field, so the value is shared by every
                            // instance of this activity within the process.
                            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                            // The re-run is scheduled only when a fix exists. It is posted on a
                            // new Handler bound to the looper of the thread that delivers
                            // onConnected.
                            if (mLastLocation != null) {
                                mLocUpdateHandler = new Handler();
                                mTimerUploadLoc = new Runnable() {
                                    @Override
                                    public void run() {
                                        initilizegoogleClient();
                                    }
                                };
                                mLocUpdateHandler.postDelayed(mTimerUploadLoc, 1000);
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }
                    })
                    // Add OnConnectionFailedListener
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            // A failed connection is only logged; mLastLocation keeps whatever
                            // value it had before.
                            Log.e("Location ::", "Not Found");
                        }
                    })
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .build();
            // connect is called in both branches, so calling this method again is how the client
            // reconnects.
            mGoogleApiClient.connect();
        } else {
            mGoogleApiClient.connect();
        }
    }

    private void InitLocations() {
        // GPS is preferred over the network provider, and only the first enabled provider's last
        // fix is read. A null fix leaves latitude and longitude at their previous values, which
        // start at 0.0.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } else {
            // Reached only when both GPS and network providers are disabled; no location is read
            // in that case.
            Toast.makeText(this, "Enable Location Services First", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks run in order: empty phone number, fewer than 8 characters, then empty password. The
     * first failure focuses its field, shows the error and stops. For example, "1234567" has 7
     * characters and fails the second check. Only input passing all three reaches
     * getLoginResponse.
     */
    public void btnLogin(View view) {
        hideKeyboard();
        String UserName = edtUserName.getText().toString().trim();

        String Password = edtPassword.getText().toString().trim();
        // Earlier errors are cleared first, so only the field that fails this attempt shows a
        // message.
        edtUserName.setError(null);
        edtPassword.setError(null);
        if (UserName.length() == 0) {
            edtUserName.requestFocus();
            edtUserName.setError(getString(R.string.login_error_enter_mobile_no));

        }  else if (UserName.length() < 8) {
            edtUserName.requestFocus();
            edtUserName.setError(getString(R.string.error_mobile_must_be_10_char));

        } else if (Password.length() == 0) {
            edtPassword.requestFocus();
            edtPassword.setError(getString(R.string.login_error_enter_password));
        } else {
            getLoginResponse(this, UserName, Password);
        }
    }

    //endregion

    //region ---------------- Asyn Task ----------------
    public void getLoginResponse(Context context, String username, String password) {
        // Builds an application/x-www-form-urlencoded body in UTF-8. For example, username "555
        // 1234" with password "a&b" becomes "mobile_no=555+1234&password=a%26b".
        String data = "";
        try {
            data = URLEncoder.encode("mobile_no", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
            data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The request is sent only when ConnectionCheck reports a network; otherwise its
        // connection dialog is shown and nothing is posted.
        boolean isConnected = new ConnectionCheck().isNetworkConnected(context);
        if (data != null && isConnected) {
            String message = getResources().getString(R.string.please_wait);
            // The please_wait text is handed to the task, and loginResult later receives the
            // response string along with the task's dialog.
            new UniversalPostAsyncTask(context, loginResult, WEBSERVICE_LOGINV2, data, message, false).execute();
        } else {
            new ConnectionCheck().showconnectiondialog(context).show();
        }
    }

    /**
     * Posts the Firebase token with the user's id and number. Unlike getLoginResponse, it does not
     * check connectivity first, and it passes "fcm" as the task message. updateResult handles the
     * reply.
     */
    public void getUpdateFCMResponse(String Device_Token, String UserID, String mobile_no, String Device_Type) {
        String data = "";
        try {
            data = URLEncoder.encode("mobile_no", "UTF-8") + "=" + URLEncoder.encode(mobile_no, "UTF-8");
            data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(UserID, "UTF-8");
            data += "&" + URLEncoder.encode("device_token", "UTF-8") + "=" + URLEncoder.encode(Device_Token, "UTF-8");
            data += "&" + URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(Device_Type, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (data != null) {
            // Uses the context field assigned in onCreate rather than a parameter.
            new UniversalPostAsyncTask(context, updateResult, WEBSERVICE_UPDATE_FCM_TOKEN, data, "fcm", false).execute();
        }
    }
    //endregion

    //region ---------------- OnAsyncResult ----------------
    OnAsyncResult loginResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog pd) {

            Log.e("LoginResult", "" + result);
            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    // Both status and message must be present; a response lacking either goes to
                    // the JSONException branch.
                    String status = jObject.getString("status");
                    String message = jObject.getString("message");
                    if (status.equalsIgnoreCase("fail")) {
                        Toast.makeText(NewLoginActivity.this, message, Toast.LENGTH_LONG).show();
                    } else if (status.equalsIgnoreCase("success")) {
                        // Every profile key listed here must exist in "data". The response's
                        // country_id is only required to be present, and the stored country_id is
                        // the fixed literal below.
                        JSONObject jObjData = jObject.getJSONObject("data");
                        String id = jObjData.getString("id");
                        String firstname = jObjData.getString("firstname");
                        String lastname = jObjData.getString("lastname");
                        String mobile_number = jObjData.getString("mobile_number");
                        String date_of_birth = jObjData.getString("date_of_birth");
                        jObjData.getString("country_id");
                        String email = jObjData.getString("email");

                        setPrefString(NewLoginActivity.this, "id", id);
                        setPrefString(NewLoginActivity.this, "firstname", firstname);
                        setPrefString(NewLoginActivity.this, "lastname", lastname);
                        setPrefString(NewLoginActivity.this, "mobileno", mobile_number);
                        setPrefString(NewLoginActivity.this, "DOB", date_of_birth);
                        setPrefString(NewLoginActivity.this, "country_id", "106");
                        setPrefString(NewLoginActivity.this, "email", email);
                        // Kept in fields so the FCM update below can send them.
                        userID = id;
                        userPhone = mobile_number;

                        // site_setting is optional, but if present all four time keys are
                        // required.
                        if (jObject.has("site_setting")) {
                            JSONObject mJObjSiteSetting = jObject.getJSONObject("site_setting");
                            String mDayStartTime = mJObjSiteSetting.getString("day_start_time");
                            String mDayEndTime = mJObjSiteSetting.getString("day_end_time");
                            String mNightStartTime = mJObjSiteSetting.getString("night_start_time");
                            String mNightEndTime = mJObjSiteSetting.getString("night_end_time");

                            setPrefString(NewLoginActivity.this, "day_start_time", mDayStartTime);
                            setPrefString(NewLoginActivity.this, "day_end_time", mDayEndTime);
                            setPrefString(NewLoginActivity.this, "night_start_time", mNightStartTime);
                            setPrefString(NewLoginActivity.this, "night_end_time", mNightEndTime);
                        }


                        // Once this flag is true, the next onCreate goes straight to
                        // DashboardActivity.
                        setPrefBoolean(NewLoginActivity.this, "islogin", true);
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }

                        // Job details are stored only when driver_info contains job_id, and then
                        // every driver key read here must also exist. A stored booking_id later
                        // stops the login screen from clearing preferences.
                        if (jObject.has("driver_info")) {

                            JSONObject DriverInfo = jObject.getJSONObject("driver_info");
                            if (DriverInfo != null) {

                                if (DriverInfo.has("job_id")) {
                                    String mjobID = DriverInfo.getString("job_id");
                                    setPrefString(NewLoginActivity.this, "booking_id", mjobID);
                                    String mTaxiID = DriverInfo.getString("taxi_id");
                                    setPrefString(NewLoginActivity.this, "taxi_id", mTaxiID);
                                    String mDriverId = DriverInfo.getString("driver_id");
                                    setPrefString(NewLoginActivity.this, "driver_id", mDriverId);
                                    String mDriverCompanyID = DriverInfo.getString("driver_company_id");
                                    setPrefString(NewLoginActivity.this, "driver_company_id", mDriverCompanyID);
                                    String mDriverName = DriverInfo.getString("name");
                                    setPrefString(NewLoginActivity.this, "driver_name", mDriverName);
                                    String mDriverContact = DriverInfo.getString("mobile");
                                    setPrefString(NewLoginActivity.this, "driver_mobile", mDriverContact);
                                    String mDriverProfilePhoto = DriverInfo.getString("profie_photo");
                                    setPrefString(NewLoginActivity.this, "driver_rofie_photo", mDriverProfilePhoto);
                                }
                            }
                        }


                        // The token is sent only if the Firebase task has already delivered one
                        // and is_new_token is true; an unset flag reads as true.
                        if (token != null && getPrefBoolean(NewLoginActivity.this, "is_new_token", true)) {
                            getUpdateFCMResponse("" + token, userID, userPhone, "android");
                        }

                        // finish removes the login screen, so Back from WhereToGoActivity does not
                        // return here.
                        Intent intent = new Intent(NewLoginActivity.this, WhereToGoActivity.class);
                        startActivity(intent);
                        finish();

                    } else if (status.equalsIgnoreCase("pending")) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }

                        startActivity(new Intent(NewLoginActivity.this,
                                MobileNoVerificationActivity.class));

                        Toast.makeText(NewLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NewLoginActivity.this, R.string.error_login, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(NewLoginActivity.this, R.string.error_login, Toast.LENGTH_LONG).show();
            }
            // Closes the task's dialog on every path, including fail and JSON errors; paths that
            // already dismissed it see isShowing false here.
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    };


    /**
     * Any result other than "error" clears is_new_token, whatever the response body says, so the
     * token is not sent again on the next login.
     */
    OnAsyncResult updateResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog pd) {
            Log.e("LoginResult", "" + result);
            if (!result.equalsIgnoreCase("error")) {
                setPrefBoolean(NewLoginActivity.this, "is_new_token", false);
            }
        }
    };
    //endregion

    //region --------------- OnStart Method ---------------
    @Override
    protected void onStart() {
        super.onStart();
        // The client always exists here, because initilizegoogleClient runs in onCreate before the
        // early return for logged-in users.
        mGoogleApiClient.connect();
    }
    //endregion

    //region --------------- OnDestroy Method ---------------

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLoginActivity = false;
        // Disconnects the client built in onCreate; the static mLastLocation keeps its value.
        mGoogleApiClient.disconnect();


        // This pd is the activity field, separate from the dialog passed into the result
        // callbacks.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        // Closes the location prompt if it was ever created, so no dialog outlives the activity.
        if (locationDialog != null) {
            locationDialog.cancel();
            locationDialog.dismiss();
        }
    }

    //endregion

    //region --------------- OnPause Method ---------------
    @Override
    protected void onPause() {
        // The receiver is unregistered before super.onPause, matching the two registrations made
        // in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();

        if (locationDialog != null) {
            locationDialog.cancel();
            locationDialog.dismiss();
        }

    }
    //endregion

    //region --------------- OnResume Method ---------------

    @Override
    protected void onResume() {
        // The same receiver is registered with two filters, one per action, and onReceive tells
        // them apart by action.
        super.onResume();


        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
    }

    //endregion


    //region --------------- onLocationChanged Method ---------------

    @Override
    public void onLocationChanged(Location location) {
        // Overwrites the shared static coordinates with each fix this listener receives.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        Log.e("LoginActivity", "onLocationChanged : latitude " + latitude + " longitude " + location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    //endregion

    //region --------------- onRequestPermissionsResult Methods ---------------
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Counts granted entries and compares the count with notGrantedList. For example, if 5
        // permissions were requested and 4 granted, 4 != 5, so the dialog appears and
        // isPermissionRequested stays true. An empty grantResults also shows the dialog, but then
        // falls through and resets the flag.
        switch (requestCode) {
            case REQUEST_REQUIRED_PERMISSIONS:
                if (grantResults.length > 0) {
                    int grantedCount = 0;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            grantedCount++;
                        }
                    }
                    if (grantedCount != notGrantedList.size()) {
                        showPermissionNotGrantedDialog(R.string.text_message_permissions_not_granted);
                        return;
                    }
                } else {
                    showPermissionNotGrantedDialog(R.string.text_message_permissions_not_granted);
                }
                isPermissionRequested = false;
                break;
        }
    }

    /**
     * "Got it" re-runs the permission check, which asks again only for what is still missing;
     * cancel dismisses the dialog and finishes the activity.
     */
    private void showPermissionNotGrantedDialog(int imessageId) {
        new InfoDialog(this, imessageId, R.string.text_got_it, R.string.dialog_cancel) {
            @Override
            public void onPositiveClicked(DialogInterface dialog) {
                checkPermissionIfNeeded();
                dialog.dismiss();
            }

            @Override
            public void onNegativeClicked(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        }.show();
    }

    /**
     * Requests phone, storage and both location permissions under one request code. Returns true
     * only when all five are already held.
     */
    public boolean checkPermissionIfNeeded() {
        String[] permissions = {CALL_PHONE, READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};

        return checkPermissions(permissions, REQUEST_REQUIRED_PERMISSIONS);
    }

    /**
     * Below API 23, permissions are granted at install, so this returns true without touching
     * notGrantedList. Otherwise it requests only the missing ones and returns false; the outcome
     * arrives later in onRequestPermissionsResult.
     */
    public boolean checkPermissions(String[] aPermission, int aRequestCode) {
        // Checking for marshmallow
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        notGrantedList.clear();

        // Loop for all permission if all the permission are granted or not
        for (int i = 0; i < aPermission.length; i++) {
            if (ContextCompat.checkSelfPermission(this, aPermission[i]) != PackageManager.PERMISSION_GRANTED) {
                notGrantedList.add(aPermission[i]);
            }
        }
        if (notGrantedList.size() > 0) {
            isPermissionRequested = true;
            // The array is sized to the list, so toArray fills it in place.
            String[] notGrantedArray = new String[notGrantedList.size()];
            ActivityCompat.requestPermissions(this, notGrantedList.toArray(notGrantedArray), aRequestCode);
            return false;
        } else {
            return true;
        }
    }
    //endregion

    //region ----------------------- View code -----------------------

    //region ---------------- Button ----------------
    Button btnLogin;
    //endregion

    //region ---------------- EditText ----------------
    EditText edtUserName, edtPassword;
    //endregion

    //region ---------------- ImageView ----------------
    ImageView imgToolbarBack;
    //endregion

    //region ---------------- CheckBox ----------------
    CheckBox chkKeepMeLogin;

    //endregion

    //region ---------------- TextView ----------------
    TextView tvToolbarTitle;
    //endregion

    TextView txtLocationSend;

    //region ---------------- LinearLayout ----------------
    LinearLayout rootview;
    LinearLayout llLayoutMain;
    //endregion

    //region ---------------- RelativeLayout ----------------
    RelativeLayout rlMapBack, rlMain;
    //endregion

    private GoogleApiClient mGoogleApiClient;
    /**
     * Static, so the last fix read in onConnected is shared across instances and survives
     * recreation of the activity within the process.
     */
    private static Location mLastLocation;
    private static final int REQUEST_LOCATION = 1;


    /**
     * Checks on every global layout pass whether the soft keyboard covers the window, and logs
     * when it is down. The branches for a focused field while the keyboard is up take no action.
     */
    public void setListenerToRootView() {
        txtLocationSend.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        boolean isShown = keyboardShown(txtLocationSend.getRootView());
                        if (isShown) {
                            if (edtUserName.hasFocus()) {

                            } else if (edtPassword.hasFocus()) {


                            }
                        } else {
                            Log.d("keyboard", "keyboard Down");
                        }
                    }
                });
    }

    /**
     * Treats the keyboard as shown when the window's visible frame ends more than 100 dp above the
     * root view's bottom. For example, at density 2.75 the threshold is 275 px, so an 800 px gap
     * returns true and a 200 px gap returns false.
     */
    private boolean keyboardShown(View rootView) {

        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * Static coordinates shared app-wide; they stay 0.0 until InitLocations or onLocationChanged
     * writes a fix.
     */
    public static double latitude = 0.0;
    public static double longitude = 0.0;
    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Static, so other classes can see whether this screen is currently alive.
     */
    public static boolean isLoginActivity = false;

    LocationManager locationManager;

    /**
     * The prompt appears only when both GPS and the network provider are off; either one being on
     * skips it.
     */
    public void showLocationDialog() {
        final LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            showAllowLocationPermissionDialog();
        }
    }

    /**
     * Kept as a field so onPause and onDestroy can close the prompt.
     */
    Dialog locationDialog;

    /**
     * Full-screen translucent prompt that can be dismissed by Back or an outside touch. Allow
     * closes it and opens the system location settings.
     */
    public void showAllowLocationPermissionDialog() {
        locationDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        locationDialog.setContentView(R.layout.popup_allow_location_request);
        locationDialog.setCancelable(true);
        locationDialog.setCanceledOnTouchOutside(true);
        Button btnAllow = locationDialog.findViewById(R.id.btnAllow);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationDialog.dismiss();
                Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(viewIntent);
            }
        });
        locationDialog.show();
    }

    /**
     * Compares the fetched token with the stored device_token. If they match, is_new_token becomes
     * false; if they differ or none is stored, the token is saved and the flag becomes true.
     * loginResult uses that flag to decide whether to post the token. A failed task leaves both
     * the field and the preferences unchanged.
     */
    private void displayMyFirebaseRegId() {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {

                            return;
                        }


                        // Get new Instance ID token
                        token = task.getResult().getToken();


                        String mToken = getPrefString(NewLoginActivity.this, "device_token");
                        if (mToken != null) {
                            if (token.equals(mToken)) {
                                setPrefBoolean(NewLoginActivity.this, "is_new_token", false);
                            } else {
                                setPrefString(NewLoginActivity.this, "device_token", token);
                                setPrefBoolean(NewLoginActivity.this, "is_new_token", true);
                            }
                        } else {
                            setPrefString(NewLoginActivity.this, "device_token", token);
                            setPrefBoolean(NewLoginActivity.this, "is_new_token", true);
                        }

                        TextUtils.isEmpty(token);
                    }
                });
    }

    //endregion

}
