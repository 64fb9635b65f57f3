/*
 * Runs the login screen of the app: it checks for a saved login and checks permissions, collects a
 * device location, posts the phone number and password as a form body, and stores the server's
 * reply in preferences before opening the dashboard. onCreate wires everything up, and btnLogin
 * validates input before getLoginResponse starts the post. The loginResult callback parses the
 * reply, fills VCDBList and preferences, and may trigger getUpdateFCMResponse when the Firebase
 * token fetched by displayMyFirebaseRegId is marked new. Location comes from two places: the
 * Google API client stores the fused last location in the static mLastLocation, and InitLocations
 * or onLocationChanged set the static latitude and longitude. Lifecycle methods connect and
 * disconnect the client and register the token broadcast receiver between onResume and onPause.
 */
package com.raldevan.lapiquera.login;

import android.Manifest;
import android.app.AlertDialog;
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
import android.text.TextUtils;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raldevan.lapiquera.LanguageSelectionActivity;
import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.apiUtils.Utils;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseActivity;
import com.raldevan.lapiquera.bean.VehicleCategoryDataBean;
import com.raldevan.lapiquera.dashboard.DashboardActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that signs a user in. It also acts as a LocationListener, so any updates delivered to it
 * overwrite the shared static coordinates.
 */
public class LoginActivity extends BaseActivity implements LocationListener {

    /**
     * Built once by initilizegoogleClient and reused. onStart and onDestroy call connect and
     * disconnect on it directly, so it must already exist by then; onCreate builds it before the
     * first onStart.
     */
    private GoogleApiClient mGoogleApiClient;
    private static final int REQUEST_LOCATION = 1;
    /**
     * Permissions that were still missing on the last checkPermissions call.
     * onRequestPermissionsResult compares its granted count against this list's size.
     */
    protected ArrayList<String> notGrantedList = new ArrayList<>();
    /**
     * Static, so a fused location found by one instance stays visible to later instances. The
     * txtLocationSend handler only moves on to signup verification once this is non-null.
     */
    private static Location mLastLocation;
    /**
     * Static flag. onCreate sets it true, the location-send handler sets it false just before
     * leaving for verification, and onDestroy clears it.
     */
    public static boolean isLoginActivity = false;
    Dialog pd,locationDialog;
    LinearLayout llLayoutMain;
    RelativeLayout rlMain;

    EditText edtUserName;

    EditText edtPassword;

    ImageView imgToolbarBack;

    TextView tvToolbarTitle;

    TextView txtLocationSend;

    TextView txtViewVersion;

    CheckBox chkKeepMeLogin;
    Button btnLogin;
    LinearLayout rootview;

    RelativeLayout rlMapBack;


    Context context;
    LocationManager locationManager;

    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final int REQUEST_REQUIRED_PERMISSIONS = 5;
    /**
     * True while a permission request started by checkPermissions is outstanding. It is reset in
     * onRequestPermissionsResult unless the granted count falls short.
     */
    public boolean isPermissionRequested;
    /**
     * Static coordinates written by InitLocations and onLocationChanged; they keep the value 0.0
     * until a provider reports a position.
     */
    public static double latitude;
    public static double longitude;
    /**
     * A new Handler is made on every successful onConnected, bound to the thread that delivered
     * that callback.
     */
    Handler mLocUpdateHandler;
    Runnable mTimerUploadLoc;
    /**
     * Firebase token, filled in asynchronously by displayMyFirebaseRegId. It stays null if the
     * login reply arrives first, and then no token update is sent.
     */
    String token;
    /**
     * Created only in the non-auto-login branch of onCreate; onResume registers it for both
     * actions it handles, and onPause unregisters it.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Passed unchanged as the "countrycode" extra to SignupVerificationActivity.
     */
    String strCountryCode = "53";
    /**
     * Copied from the login reply so getUpdateFCMResponse can send the user id together with the
     * token.
     */
    String userID = "";
    String userPhone = "";
    /**
     * Vehicle categories parsed from "vehicle_category_dataV2". Flat rates from
     * "cost_matrix_flatV2" are then merged into it, and the whole list is saved to
     * SharedPreferenceUtil.
     */
    private ArrayList<VehicleCategoryDataBean> VCDBList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the layout is measured without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        context = this;

        Log.e("LoginActivity", "LayoutDirection : " + getResources().getConfiguration().getLayoutDirection());

        rlMain = (RelativeLayout) findViewById(R.id.rlMain);
        edtUserName = (EditText) findViewById(R.id.edtUserName);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        imgToolbarBack = (ImageView) findViewById(R.id.imgToolbarBack);
        // Asks for all required permissions up front. The result arrives later in
        // onRequestPermissionsResult, so the code below runs without waiting for it.
        checkPermissionIfNeeded();

        imgToolbarBack.setImageResource(R.drawable.new_icon_back);
        imgToolbarBack.setVisibility(View.GONE);

        rlMapBack = (RelativeLayout) findViewById(R.id.rlMapBack);
        // Sizes the map backdrop to a third of the screen height, for example a 1920 pixel tall
        // screen gives 640 pixels. Integer division drops any remainder.
        int nHeight = Utils.getScreenHeight(this)/3;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlMapBack.getLayoutParams();
        params.height = nHeight;
        rlMapBack.setLayoutParams(params);

        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(context.getResources().getString(R.string.btn_login));

        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(LoginActivity.this, LanguageSelectionActivity.class);
                startActivity(it);
            }
        });

        // The client connect starts here, and the synchronous last-known-location read in
        // InitLocations runs next. When location providers are off, the dialog offering to open
        // location settings is shown.
        initilizegoogleClient();
        InitLocations();
        showLocationDialog();

        isLoginActivity = true;

        // A stored "islogin" flag skips the form entirely and goes to the dashboard. finish
        // removes this screen from the back stack, and the rest of the setup in the else branch
        // never runs.
        if (getPrefBoolean(this, "islogin", false)) {
            Intent home = new Intent(this, DashboardActivity.class);
            startActivity(home);
            finish();

        }
        else {
            // When no booking id is stored, all SharedPreferenceUtil data is cleared. A stored
            // booking id, written from "driver_info" on an earlier login, keeps that data in
            // place.
            if (getPrefString(this, "booking_id").isEmpty()) {
                SharedPreferenceUtil.clear();
                Log.e("LoginActivity", "Job is Not Running in Login");
            } else {
                Log.e("LoginActivity", "Job is Running in Login");
            }


            txtLocationSend = (TextView) findViewById(R.id.txtLocationSend);

            chkKeepMeLogin = (CheckBox) findViewById(R.id.chkKeepMeLogin);
            // Keep-me-logged-in starts checked, so unless the user unticks it a successful login
            // writes "islogin" as true.
            chkKeepMeLogin.setChecked(true);

            //keyboard hide/show detection
            setListenerToRootView();

            btnLogin = (Button) findViewById(R.id.btnLogin);


            edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Pressing Done on the password field acts like tapping the login button.
                    // Returning false leaves the action unconsumed, so the default handling of
                    // Done still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        btnLogin.performClick();
                    }

                    return false;
                }
            });

            txtLocationSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    // With both GPS and network providers off, the user is offered the system
                    // location settings. The settings screen is started with REQUEST_LOCATION as
                    // the request code.
                    if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
                        dialog.setTitle(R.string.gps_not_found_title);  // GPS not found
                        dialog.setMessage(R.string.gps_not_found_message); // Want to enable?
                        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                Intent myIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(myIntent, REQUEST_LOCATION);

                            }
                        });
                        dialog.setNegativeButton(R.string.no, null);

                        dialog.create().show();
                    } else {
                        // The flag is set true just before it is tested, so the inner check always
                        // passes here. It is cleared before navigating so other code that reads it
                        // sees that this screen is being left.
                        isLoginActivity = true;

                        if (mLastLocation != null) {

                            if (isLoginActivity) {
                                isLoginActivity = false;
                                Intent it = new Intent(LoginActivity.this, SignupVerificationActivity.class);
                                it.putExtra("countrycode", strCountryCode);
                                startActivity(it);
                                // finishAffinity closes this screen and the activities below it in
                                // the same task, so Back from verification does not return to
                                // login.
                                finishAffinity();
                            }

                        } else {
                            // No fused location is known yet, so the client is connected again to
                            // get another chance at onConnected filling mLastLocation.
                            initilizegoogleClient();
                        }
                    }

                }
            });

            clearPrefs(this);

            // Firebase is initialised before displayMyFirebaseRegId below asks for the instance
            // id.
            FirebaseApp.initializeApp(this);

            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // After "registrationComplete" the device subscribes to the "global" topic and
                    // fetches the token again so the stored token and the "is_new_token" flag stay
                    // current.
                    if (intent.getAction().equals("registrationComplete")) {

                        FirebaseMessaging.getInstance().subscribeToTopic("global");

                        displayMyFirebaseRegId();

                    } else if (intent.getAction().equals("pushNotification")) {

                        // The message of a "pushNotification" broadcast is read but nothing else
                        // is done with it.
                        String message = intent.getStringExtra("message");

                    }
                }
            };
            // Fetches the current token now rather than waiting for a registration broadcast. The
            // result lands in the token field later.
            displayMyFirebaseRegId();
        }
    }

    /**
     * Builds the Google API client with the location and places APIs on the first call; later
     * calls only connect the existing client again. It is called from onCreate, from the
     * location-send handler and from its own delayed runnable.
     */
    private void initilizegoogleClient() {

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            // The fused last location is read only if at least one of fine or
                            // coarse location is granted; otherwise the callback returns and
                            // leaves mLastLocation as it was.
                            if (ActivityCompat.checkSelfPermission(LoginActivity.this, ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(LoginActivity.this, ACCESS_COARSE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            // getLastLocation can return null, for example right after location is
                            // turned on. In that case no retry is scheduled from here.
                            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                            if (mLastLocation != null) {
                                // Reconnect again after one second once a location is known
                                mLocUpdateHandler = new Handler();
                                mTimerUploadLoc = new Runnable() {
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
                    }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            // A failed connection is only logged, and mLastLocation keeps its
                            // previous value.
                            Log.e("Location ::", "Not Found");
                        }
                    })
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .build();
            mGoogleApiClient.connect();
        } else {
            mGoogleApiClient.connect();
        }
    }


    /**
     * Reads a last known position synchronously, preferring GPS and falling back to the network
     * provider. It writes the shared static latitude and longitude only when that provider has a
     * cached location, and shows a toast when both providers are off.
     */
    private void InitLocations() {

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps_enabled) {

            // Either fine or coarse permission is enough to go on; with neither, the method
            // returns quietly and keeps the earlier coordinates.
            if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

        } else {
            Toast.makeText(LoginActivity.this, "Enable Location Services First", Toast.LENGTH_LONG).show();
        }


    }


    /**
     * Public with a View parameter, the signature used for a click handler bound from a layout.
     */
    public void btnSignup(View view) {
        startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
    }

    public void tvForgotPassword(View view) {
        startActivity(new Intent(LoginActivity.this, NewForgotPasswordActivity.class));
    }

    /**
     * Checks the form in a fixed order and starts a login only when every check passes. Only the
     * first failing field gets an error and focus.
     */
    public void btnLogin(View view) {

        hideKeyboard();

        // Both values are trimmed first, so input of only spaces counts as empty and surrounding
        // spaces are never sent.
        final String userName = edtUserName.getText().toString().trim();
        final String userPassword = edtPassword.getText().toString().trim();


        edtUserName.setError(null);
        edtPassword.setError(null);

        if (userName.length() == 0) {
            edtUserName.requestFocus();
            edtUserName.setError(getString(R.string.login_error_enter_mobile_no));
        } else if (userName.length() < 8) {
            edtUserName.requestFocus();
            edtUserName.setError(getString(R.string.error_mobile_must_be_10_char));
        } else if (userPassword.length() == 0) {
            edtPassword.requestFocus();
            edtPassword.setError(getString(R.string.login_error_enter_password));
        } else {

            getLoginResponse(LoginActivity.this, userName, userPassword);
        }


    }

    /**
     * Builds an application/x-www-form-urlencoded body and posts it to WEBSERVICE_LOGINV2. The
     * reply is delivered to loginResult.
     */
    public void getLoginResponse(Context context, String userName, String userPass) {

        String data = "";
        try {
            // Each key and value is percent-encoded as UTF-8, so the user's input cannot break the
            // body. For example the number "555 12" with password "a&b" gives
            // "mobile_no=555+12&password=a%26b".
            data = URLEncoder.encode("mobile_no", "UTF-8") + "=" + URLEncoder.encode(userName, "UTF-8");

            data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(userPass, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // With no network, the connection dialog is shown and no request is made.
        boolean work = new ConnectionCheck().isNetworkConnected(context);

        if (data != null && work) {

            String msg = getResources().getString(R.string.please_wait);
            // The please-wait text and the false flag go to UniversalPostAsyncTask; the Dialog it
            // passes back to loginResult is the one that callback dismisses.
            new UniversalPostAsyncTask(context, loginResult, WEBSERVICE_LOGINV2, data, msg, false).execute();
        } else {

            new ConnectionCheck().showconnectiondialog(context).show();
        }
    }


    /**
     * Handles the login reply. The literal "error" means the request itself failed. Otherwise the
     * JSON "status" picks one of three paths: "fail" shows the server message, "success" stores
     * the session and opens the dashboard, and "pending" sends the user to mobile verification.
     */
    OnAsyncResult loginResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog pd) {

            Log.e("LoginResult", "" + result);

            if (!result.equalsIgnoreCase("error")) {

                try {
                    JSONObject jsonrootObj = new JSONObject(result);

                    // getString throws JSONException when a key is missing. On the success path
                    // the preferences written before that point stay written, and the catch shows
                    // the generic login error.
                    String status = jsonrootObj.getString("status");
                    String message = jsonrootObj.getString("message");


                    if (status.equalsIgnoreCase("fail")) {

                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();

                    } else if (status.equalsIgnoreCase("success")) {

                        JSONObject jsonObject = jsonrootObj.getJSONObject("data");

                        String UserId = jsonObject.getString("id");
                        String userFName = jsonObject.getString("firstname");
                        String userLName = jsonObject.getString("lastname");
                        String userMobile = jsonObject.getString("mobile_number");
                        String userDOB = jsonObject.getString("date_of_birth");
                        String country_id = jsonObject.getString("country_id");

                        setPrefString(LoginActivity.this, "id", UserId);
                        setPrefString(LoginActivity.this, "firstname", userFName);
                        setPrefString(LoginActivity.this, "lastname", userLName);
                        setPrefString(LoginActivity.this, "mobileno", userMobile);

                        setPrefString(LoginActivity.this, "DOB", userDOB);
                        setPrefString(LoginActivity.this, "country_id", country_id);

                        userID = UserId;
                        userPhone = userMobile;

                        // The V2 category array replaces any earlier list contents, so logging in
                        // twice in one session does not leave duplicate entries.
                        if (jsonrootObj.has("vehicle_category_dataV2")) {

                            if (VCDBList.size() > 0) {
                                VCDBList.clear();
                            }

                            JSONArray VCArray = jsonrootObj.getJSONArray("vehicle_category_dataV2");

                            VehicleCategoryDataBean VCBean = new VehicleCategoryDataBean();

                            for (int i = 0; i < VCArray.length(); i++) {
                                JSONObject objectVedicleCategory = VCArray.getJSONObject(i);

                                VCBean.setID(objectVedicleCategory.getString("id"));
                                VCBean.setCostStartingFrom(objectVedicleCategory.getString("cost_starting_from"));
                                VCBean.setCostType(objectVedicleCategory.getString("cost_type"));
                                VCBean.setCtFlatMinCostDay(objectVedicleCategory.getString("ct_flat_min_cost_day"));
                                VCBean.setCtFlatMinCostNight(objectVedicleCategory.getString("ct_flat_min_cost_night"));
                                VCBean.setCtFlatMinDistDay(objectVedicleCategory.getString("ct_flat_min_dist_day"));
                                VCBean.setCtFlatMinDistNight(objectVedicleCategory.getString("ct_flat_min_dist_night"));

                                VCDBList.add(VCBean);
                                // A fresh bean is made after each add, so every list entry is its
                                // own object and setting rates on one entry later never changes
                                // another.
                                VCBean = new VehicleCategoryDataBean();

                            }


                        }

                        // Vehicle Category data save to pref
                        if (jsonrootObj.has("vehicle_category_data")) {

                            JSONObject VechicleCategoryObject = jsonrootObj.getJSONObject("vehicle_category_data");

                            String cost_type = VechicleCategoryObject.getString("cost_type");
                            String ct_flat_min_dist_day = VechicleCategoryObject.getString("ct_flat_min_dist_day");
                            String ct_flat_min_cost_day = VechicleCategoryObject.getString("ct_flat_min_cost_day");
                            String ct_flat_min_dist_night = VechicleCategoryObject.getString("ct_flat_min_dist_night");
                            String ct_flat_min_cost_night = VechicleCategoryObject.getString("ct_flat_min_cost_night");
                            String cost_starting_from = VechicleCategoryObject.getString("cost_starting_from");

                            setPrefString(LoginActivity.this, "cost_type", cost_type);
                            setPrefString(LoginActivity.this, "ct_flat_min_dist_day", ct_flat_min_dist_day);
                            setPrefString(LoginActivity.this, "ct_flat_min_cost_day", ct_flat_min_cost_day);
                            setPrefString(LoginActivity.this, "ct_flat_min_dist_night", ct_flat_min_dist_night);
                            setPrefString(LoginActivity.this, "ct_flat_min_cost_night", ct_flat_min_cost_night);
                            setPrefString(LoginActivity.this, "cost_starting_from", cost_starting_from);

                        }

                        // Cost Matrix Flat data save to pref
                        if (jsonrootObj.has("cost_matrix_flat")) {

                            JSONObject CostMatrixObject = jsonrootObj.getJSONObject("cost_matrix_flat");
                            String day_flat_rate = CostMatrixObject.getString("day_flat_rate");
                            String night_flat_rate = CostMatrixObject.getString("night_flat_rate");
                            setPrefString(LoginActivity.this, "day_flat_rate", day_flat_rate);
                            setPrefString(LoginActivity.this, "night_flat_rate", night_flat_rate);

                        }

                        // Must run after VCDBList is filled, because rates are matched by id to
                        // entries already in the list. For example an entry with id "3" gets the
                        // day and night rates of the row whose category_id is "3". Rows with no
                        // matching entry are ignored.
                        if (jsonrootObj.has("cost_matrix_flatV2")) {

                            JSONArray CMFArray = jsonrootObj.getJSONArray("cost_matrix_flatV2");

                            for (int i = 0; i < CMFArray.length(); i++) {

                                JSONObject objectCMF = CMFArray.getJSONObject(i);
                                String ct_id = objectCMF.getString("category_id");

                                for (int p = 0; p < VCDBList.size(); p++) {
                                    if (VCDBList.get(p).getID().equals(ct_id)) {
                                        VCDBList.get(p).setDayFlatRate(objectCMF.getString("day_flat_rate"));
                                        VCDBList.get(p).setNightFlatRate(objectCMF.getString("night_flat_rate"));
                                    }
                                }
                            }

                        }

                        //List Fast Save
                        try {
                            // Persists the merged list together with the id and mobile number. Any
                            // failure here is only logged, so login still goes on.
                            SharedPreferenceUtil.saveObjectsList("vehicle_category_data", VCDBList);

                            SharedPreferenceUtil.putValue("id", UserId);
                            SharedPreferenceUtil.putValue("mobileno", userMobile);
                        } catch (Exception ex) {
                            Log.e("FastSave", "error");
                        }

                        if (jsonrootObj.has("site_setting")) {

                            JSONObject SiteSettingObj = jsonrootObj.getJSONObject("site_setting");

                            String day_start_time = SiteSettingObj.getString("day_start_time");
                            String day_end_time = SiteSettingObj.getString("day_end_time");
                            String night_start_time = SiteSettingObj.getString("night_start_time");
                            String night_end_time = SiteSettingObj.getString("night_end_time");

                            setPrefString(LoginActivity.this, "day_start_time", day_start_time);
                            setPrefString(LoginActivity.this, "day_end_time", day_end_time);
                            setPrefString(LoginActivity.this, "night_start_time", night_start_time);
                            setPrefString(LoginActivity.this, "night_end_time", night_end_time);

                        }

                        // "islogin" decides whether onCreate skips this screen on the next launch.
                        if (chkKeepMeLogin.isChecked()) {
                            setPrefBoolean(LoginActivity.this, "islogin", true);
                        } else {
                            setPrefBoolean(LoginActivity.this, "islogin", false);
                        }


                        if (pd.isShowing())
                            pd.dismiss();

                        // A reply with a current job stores the booking and driver details. The
                        // stored "booking_id" later stops onCreate from clearing
                        // SharedPreferenceUtil data.
                        if (jsonrootObj.has("driver_info")) {
                            JSONObject driverInfo = jsonrootObj.getJSONObject("driver_info");
                            if (driverInfo != null) {

                                if (driverInfo.has("job_id")) {
                                    setPrefString(LoginActivity.this, "booking_id", driverInfo.getString("job_id"));
                                    setPrefString(LoginActivity.this, "taxi_id", driverInfo.getString("taxi_id"));
                                    setPrefString(LoginActivity.this, "driver_id", driverInfo.getString("driver_id"));
                                    setPrefString(LoginActivity.this, "driver_company_id", driverInfo.getString("driver_company_id"));
                                    setPrefString(LoginActivity.this, "driver_name", driverInfo.getString("name"));
                                    setPrefString(LoginActivity.this, "driver_mobile", driverInfo.getString("mobile"));
                                    setPrefString(LoginActivity.this, "driver_rofie_photo", driverInfo.getString("profie_photo"));
                                }
                            }
                        }

                        // The token is sent to the server only when it is already known and marked
                        // new. A missing "is_new_token" counts as new because the default is true.
                        if (token != null && getPrefBoolean(LoginActivity.this, "is_new_token", true)) {
                            getUpdateFCMResponse("" + token, userID, userPhone, "android");
                        }

                        Intent home = new Intent(LoginActivity.this, DashboardActivity.class);
                        startActivity(home);
                        // Closes login so Back from the dashboard does not return here.
                        finish();


                    } else if (status.equalsIgnoreCase("pending")) {

                        if (pd.isShowing())
                            pd.dismiss();

                        // A "pending" status means the account still needs mobile verification.
                        // Login stays in the back stack and no preferences are written.
                        Intent it_verify = new Intent(LoginActivity.this, MobileNoVerificationActivity.class);
                        startActivity(it_verify);
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, R.string.error_login, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(LoginActivity.this, R.string.error_login, Toast.LENGTH_LONG).show();
            }
            // Runs on every path that does not throw outside the catch, so the progress dialog is
            // dismissed whatever the outcome.
            if (pd.isShowing()) {
                pd.dismiss();

            }
        }
    };

    /**
     * Any reply other than "error" marks the token as already sent, whatever JSON it holds, so the
     * next login does not send the same token again.
     */
    OnAsyncResult updateResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog pd) {

            Log.e("LoginResult", "" + result);


            if (!result.equalsIgnoreCase("error")) {

                setPrefBoolean(LoginActivity.this, "is_new_token", false);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Reconnects the client each time the screen becomes visible again.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLoginActivity = false;
        // Ends the client connection and dismisses any open dialogs, so they do not outlive this
        // screen's window.
        mGoogleApiClient.disconnect();
        if(pd!=null && pd.isShowing())
            pd.dismiss();
        if(locationDialog != null){
            locationDialog.cancel();
            locationDialog.dismiss();
        }

    }

    /**
     * Offers the settings prompt only when both GPS and network location are off. Having either
     * one enabled is enough to skip it.
     */
    public void showLocationDialog() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            showAllowLocationPermissionDialog();
        }
    }


    /**
     * Shows a translucent full-screen prompt that can be dismissed by Back or by touching outside.
     * Allow closes it and opens location settings without a request code, unlike the path from
     * txtLocationSend.
     */
    public void showAllowLocationPermissionDialog() {

        locationDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        locationDialog.setContentView(R.layout.popup_allow_location_request);
        locationDialog.setCancelable(true);
        locationDialog.setCanceledOnTouchOutside(true);


        Button btnAllow = (Button) locationDialog.findViewById(R.id.btnAllow);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                locationDialog.dismiss();
                Intent myIntent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(myIntent);
            }
        });


        locationDialog.show();
    }

    @Override
    protected void onPause() {
        // The receiver is unregistered before super.onPause so no token broadcast is handled while
        // the screen is paused; onResume registers it again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
        // The location prompt is closed on pause, so after returning from settings it is gone even
        // if location is still off.
        if(locationDialog != null){
            locationDialog.cancel();
            locationDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered under two filters so one onReceive handles both actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
    }


    /**
     * Watches every layout pass of the window and uses keyboardShown to tell whether the soft
     * keyboard is open. Only the closed case logs anything.
     */
    public void setListenerToRootView() {

        txtLocationSend.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (keyboardShown(txtLocationSend.getRootView())) {
                            if (edtUserName.hasFocus() || edtPassword.hasFocus()) {
                            }
                        } else {
                            Log.d("keyboard", "keyboard Down");
                        }
                    }
                });

    }


    /**
     * Treats the keyboard as open when the visible window frame ends more than 100 dp above the
     * root view's bottom. For example at density 3.0 the threshold is 300 pixels, so a root bottom
     * of 2000 and a visible bottom of 1200 (a gap of 800) counts as shown.
     */
    private boolean keyboardShown(View rootView) {

        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    //region location update

    @Override
    public void onLocationChanged(Location location) {
        // Location updates delivered to this listener overwrite the same static coordinates that
        // InitLocations writes.
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        Log.e("LoginActivity", "onLocationChanged : latitude " + latitude + " longitude " + longitude);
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

    /*---Permissions area---*/
    public boolean checkPermissionIfNeeded() {
        // Asks for phone, storage and both location permissions with REQUEST_REQUIRED_PERMISSIONS,
        // so the answer is routed to onRequestPermissionsResult.
        return checkPermissions(new String[]{CALL_PHONE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, REQUEST_REQUIRED_PERMISSIONS);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Counts granted results and compares the count with the size of the list that was asked
        // for. For example, if five were requested and four were granted, the not-granted dialog
        // appears and the method returns early.
        if (requestCode == REQUEST_REQUIRED_PERMISSIONS) {

            if (grantResults.length > 0) {
                int index = 0;

                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        index++;
                    }
                }

                if (index != notGrantedList.size()) {
                    showPermissionNotGrantedDialog(R.string.text_message_permissions_not_granted);
                    return;
                }
            } else {
                // An empty result array also gets the dialog, but without the early return, so
                // isPermissionRequested is still reset below.
                showPermissionNotGrantedDialog(R.string.text_message_permissions_not_granted);
            }

            isPermissionRequested = false;
        }
    }

    /**
     * Returns true right away below Android 6.0, where permissions are granted at install.
     * Otherwise it rebuilds notGrantedList, requests only the missing permissions, and returns
     * false while that request is pending.
     */
    public boolean checkPermissions(String[] permissions, int requestCode) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        notGrantedList.clear();

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                notGrantedList.add(permissions[i]);
            }
        }

        if (notGrantedList.size() > 0) {
            isPermissionRequested = true;
            String[] permissions1 = new String[notGrantedList.size()];
            // The array is sized to the list, so toArray fills it in place and the request covers
            // exactly the missing permissions.
            ActivityCompat.requestPermissions(this, notGrantedList.toArray(permissions1), requestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Got it asks for the missing permissions again, which can bring this dialog back after
     * another denial. Cancel closes the login screen.
     */
    private void showPermissionNotGrantedDialog(int messageResId) {
        new InfoDialog(this, messageResId, R.string.text_got_it, R.string.dialog_cancel) {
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

    // region FCM

    private void displayMyFirebaseRegId() {
        // Fetches the Firebase token asynchronously and compares it with the stored
        // "device_token". A changed or first-time token is stored and flagged new, and an
        // unchanged one is flagged not new. A failed fetch leaves the token field and the flags
        // unchanged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        token = task.getResult().getToken();

                        if (getPrefString(LoginActivity.this, "device_token") != null) {
                            // For example, stored "abc" and fetched "abc" clears the flag, while
                            // fetched "xyz" replaces the stored value and marks it new so the next
                            // successful login sends it.
                            if (token.equals(getPrefString(LoginActivity.this, "device_token"))) {
                                setPrefBoolean(LoginActivity.this, "is_new_token", false);
                            } else {
                                setPrefString(LoginActivity.this, "device_token", token);
                                setPrefBoolean(LoginActivity.this, "is_new_token", true);
                            }
                        } else {
                            setPrefString(LoginActivity.this, "device_token", token);
                            setPrefBoolean(LoginActivity.this, "is_new_token", true);
                        }
                        if (!TextUtils.isEmpty(token)) {
                        } else {
                        }
                    }
                });
    }


    /**
     * Posts the token with the user id, mobile number and device type as a form-encoded body to
     * WEBSERVICE_UPDATE_FCM_TOKEN, encoding each field in the same way as the login body.
     * updateResult receives the reply and clears "is_new_token" unless the result is "error".
     */
    public void getUpdateFCMResponse(String token, String user_id, String mobile_no, String device_type) {
        String data = "";
        try {
            data = URLEncoder.encode("mobile_no", "UTF-8") + "=" + URLEncoder.encode(mobile_no, "UTF-8");


            data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(user_id, "UTF-8");

            data += "&" + URLEncoder.encode("device_token", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8");

            data += "&" + URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(device_type, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (data != null) {

            new UniversalPostAsyncTask(context, updateResult, WEBSERVICE_UPDATE_FCM_TOKEN, data, "fcm", false).execute();
        }
    }
//endregion
}
