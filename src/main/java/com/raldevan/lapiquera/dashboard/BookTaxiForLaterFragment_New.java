/*
 * Books a taxi for a later time by letting the passenger aim a fixed centre pin on a map, first at
 * the pickup and then optionally at the destination. A location client finds the current position
 * and geocodes it into the pickup field. Request Taxi loads vehicle categories from the server.
 * Tapping a category fixes the pickup in pickupDialog, and destinationDialog may switch the pin to
 * destination mode, where camera moves fill the drop-off field. Book Now then draws a route, and
 * the flow runs through the remark, date-time and confirmation dialogs to BookTaxi, whose result
 * resets the screen. The steps share state through fields: PicklatLng and DestLatLng, the static
 * selection flags, the geocoded address strings and category_id_pos.
 */
package com.raldevan.lapiquera.dashboard;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseFragment;
import com.raldevan.lapiquera.bean.CategoryBean;
import com.raldevan.lapiquera.bean.TaxiBean;
import com.raldevan.lapiquera.utils.ConnectionCheck;
import com.raldevan.lapiquera.utils.CustomDateTimePicker;
import com.raldevan.lapiquera.utils.EditTextPlus;
import com.raldevan.lapiquera.utils.RoundedImageView;
import com.raldevan.lapiquera.utils.TextViewPlus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.michael.easydialog.EasyDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UnknownFormatConversionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constants WEBSERVICE_ADD_FAVORITE, WEBSERVICE_FEEDBACK, WEBSERVICE_BOOKING,
 * WEBSERVICE_TEXI_TYPE and WEBSERVICE_GET_NEAREST_DRIVER come from the inherited BaseFragment
 * chain, as do getPrefString, hideKeyboard, sendTextSMS and CallTOPhone. Every server call builds
 * a form-encoded body and hands it to UniversalPostAsyncTask together with one of the
 * OnAsyncResult fields below.
 */
public class BookTaxiForLaterFragment_New extends BaseFragment {

    private static final String TAG = "DashboardFragment";
    /**
     * A static handle on the most recent instance. Both onCreateView and getInstant assign it, and
     * showRequestSentSuccessfully calls onResume through it.
     */
    public static BookTaxiForLaterFragment_New dashboardFragment = null;

    /**
     * Static, so each onCreateView overwrites it with the newly inflated layout of whichever
     * instance ran last.
     */
    static View view;
    /**
     * If map is touched , set to true , to identify map is touched from user , not by programatically.
     */
    public boolean mMapIsTouched = false;
    /**
     * These are read only by onFragmentResume, which acts on them only when favoritePickupAddress
     * is non-empty and then resets that field to "". strLat and strLong must therefore hold
     * parseable doubles whenever the address is set.
     */
    public static String favoritePickupAddress = "", strLat = "", strLong = "";
    /**
     * Static, so it is shared by every instance. pickupDialog sets it to true once a pickup is
     * accepted. While it stays true, camera moves stop overwriting the pickup address strings.
     */
    private static boolean PickUpSelected = false;
    /**
     * Set to true by Yes in destinationDialog. Camera moves write the geocoded destination only
     * while it is true, the destination favourite star works only while it is true, and goBack
     * resets the screen only when it is true. Book Now sets it back to false once the destination
     * is confirmed.
     */
    private static boolean DestinationSelected = false;
    /**
     * This is a starting value only. initilizeMap replaces it with the map's visible region when
     * location permission is granted.
     */
    private static LatLngBounds BOUNDS = new LatLngBounds(new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    HorizontalScrollView scrollViewCartype;
    Button btnBookNow, btnRequestTaxi;
    EditTextPlus edtPickupaddress, edtdropoffaddress;
    ImageView ivCurrentLocation, imgCenter, ivPickupAddress, ivdestinationAddress, ivFavorite;
    LinearLayout llSelectCarType, llPickup, llDestination, lnBottomBar;
    /**
     * The last camera target seen while the map was not being touched. pickupDialog copies it into
     * PicklatLng and Book Now copies it into DestLatLng. The favourite stars fall back to it when
     * no point has been fixed yet.
     */
    LatLng latLng;
    /**
     * A null value means no pickup has been fixed yet. While it is null, camera moves geocode into
     * the pickup field. clearPick resets it.
     */
    LatLng PicklatLng;
    /**
     * A null value means no destination has been fixed yet. Once both points are non-null, the
     * camera listener stops geocoding and hides both address bars.
     */
    LatLng DestLatLng;
    RelativeLayout relMain;
    Context context;
    View viewRequestTaxiLine, viewBookNowLine;
    Place sourcePlace = null, destinationPlace = null;
    ArrayList<CategoryBean> arlstCategory = new ArrayList<CategoryBean>();
    /**
     * pickupMarkerOption and destMarkerOption must both be non-null before updateLocations draws a
     * route. addPickupMarker clears the map only while destMarkerOption and driverMarkerOption are
     * both null.
     */
    MarkerOptions destMarkerOption = null, pickupMarkerOption = null, driverMarkerOption = null, nearesTexiMarker = null;
    Marker markerPickup = null, markerDest = null, maekerDriver = null;
    /**
     * Both formats use Locale.US so that digits stay ASCII whatever the device locale is. BookTaxi
     * sends their output as pickup_date and pickup_time. For example, 2:05:09 in the afternoon is
     * formatted as "14:05:09".
     */
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    /**
     * The pickup parts are filled from the first geocoder result. A null strPickupAddress means
     * there is no usable pickup address. clearPick sets the pickup parts back to null, and
     * clearDest does the same for strdestinationAddress.
     */
    String vehical_cat_id = "", serviceType = "", strPickupCounry = null, strState = null,
            strCity = null, strPickupAddress = null, strdestinationAddress = "",
            strRemark = "", strDestinationCountry = "", strDestinationCity = "";
    private ArrayList<TaxiBean> arlstNearestTaxi = new ArrayList<TaxiBean>();
    /**
     * A value of -1 means no vehicle category has been picked. Otherwise it is an index into
     * arlstCategory, taken from the tag of the tapped row. bookTaxiCall refuses to continue while
     * it is negative, and bookTaxiDialogShow reads the category id at this index.
     */
    int category_id_pos = -1;
    /**
     * These are sent as drop_lat and drop_long. They stay at 0.0 when there is no destination, or
     * when the drop-off field shows the no-address text.
     */
    double destLatitude = 0.0, destLongitude = 0.0;
    /**
     * Becomes true when the user accepts a destination. From then on Book Now validates and fixes
     * the destination instead of opening destinationDialog again.
     */
    boolean is_destination = false;
    EasyDialog PickupDialog = null;
    /**
     * Shared by the driver status dialogs. Each of them dismisses and drops any earlier dialog
     * before building its own, so at most one is tracked at a time.
     */
    Dialog passengerMessagedialog = null;
    View markerView = null;
    private Timer timer;
    TimerTask timerTask;
    final Handler handler = new Handler();
    final Handler handler2 = new Handler();
    /**
     * A result of "error" skips parsing. Otherwise the server message is shown as a toast. On
     * success the star held in ivFavorite is filled, which the star click handlers pointed at the
     * pickup or destination star before opening the dialog.
     */
    OnAsyncResult addtoFavoriteResult = new OnAsyncResult() {

        @Override
        public void onAsynResult(String result, Dialog progressDialog) {
            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String mStatus = jsonObject.getString("status");
                    String mMsg = jsonObject.getString("message");

                    if (mStatus.equalsIgnoreCase("success")) {
                        ivFavorite.setImageResource(R.drawable.icon_fav_star_filled);
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), mMsg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This runs on every path, including the error result and a JSON failure. The
            // isShowing guard makes it harmless after an earlier dismissal.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };
    /**
     * Shows the server message for a submitted rating. Any parse failure is swallowed, and the
     * progress dialog is still dismissed afterwards.
     */
    OnAsyncResult feedBackResult = new OnAsyncResult() {

        @Override
        public void onAsynResult(String result, Dialog progressDialog) {

            Log.e("response_feedback:", result);
            if (!result.equalsIgnoreCase("error")) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String mStatus = jsonObject.getString("status");
                    String mMsg = jsonObject.getString("message");

                    if (mStatus.equalsIgnoreCase("success")) {

                    }
                    Toast.makeText(getActivity(), mMsg, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {

                }
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };
    Handler googleHandler = new Handler();
    /**
     * Replaces arlstNearestTaxi with the "taxi_location" entries, keeping latitude and longitude
     * as strings. It then draws them through addNearestTaxi. Markers that are already on the map
     * are not removed here.
     */
    OnAsyncResult nearestResult = new OnAsyncResult() {

        @Override
        public void onAsynResult(String result, Dialog progressDialog) {
            Log.e("nearest: ", result + "");

            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String mStatus = jsonObject.getString("status");
                    if (mStatus.equalsIgnoreCase("success")) {

                        JSONArray taxiLocation = jsonObject.getJSONArray("taxi_location");
                        // The list is cleared before it is refilled so that taxis from an earlier
                        // response are not drawn twice.
                        arlstNearestTaxi.clear();
                        for (int i = 0; i < taxiLocation.length(); i++) {
                            JSONObject jsonObject2 = taxiLocation.getJSONObject(i);
                            String taxi_id = jsonObject2.getString("taxi_id");
                            String latitude = jsonObject2.getString("latitude");
                            String longitude = jsonObject2.getString("longitude");

                            TaxiBean taxiBean = new TaxiBean();
                            taxiBean.setTaxi_id(taxi_id);
                            taxiBean.setLatitude(latitude);
                            taxiBean.setLongitude(longitude);

                            arlstNearestTaxi.add(taxiBean);
                        }

                        if (arlstNearestTaxi.size() > 0) {
                            addNearestTaxi();

                        }
                    }
                } catch (Exception e) {

                }

            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };
    /**
     * Fills arlstCategory from "data". An icon URL is read from default_category_icon or
     * selected_category_icon only when the matching category_icon or category_icon_selected value
     * is non-empty; otherwise an empty string is stored. A "fail" status only shows the message.
     */
    OnAsyncResult categoryResult = new OnAsyncResult() {

        @Override
        public void onAsynResult(String result, Dialog progressDialog) {

            Log.e("response", result);
            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String mStatus = jsonObject.getString("status");
                    String mMsg = jsonObject.getString("message");
                    if (mStatus.equalsIgnoreCase("fail")) {
                        Toast.makeText(getActivity(), mMsg, Toast.LENGTH_LONG).show();

                    } else if (mStatus.equalsIgnoreCase("success")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            // The list is cleared only when the response has entries, so an empty
                            // "data" array keeps the categories that were loaded before.
                            arlstCategory.clear();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject2 = data.getJSONObject(i);
                                String mCatId = jsonObject2.getString("id");
                                String mCatName = jsonObject2.getString("category");
                                String mDefault_category_icon = jsonObject2.getString("category_icon");
                                String mSelected_category_icon = jsonObject2.getString("category_icon_selected");
                                String defaultCategoryIcon = "";
                                String selectedCategoryIcon = "";

                                if (mDefault_category_icon.length() > 0) {
                                    defaultCategoryIcon = jsonObject2.getString("default_category_icon");
                                }

                                if (mSelected_category_icon.length() > 0) {
                                    selectedCategoryIcon = jsonObject2.getString("selected_category_icon");
                                }

                                CategoryBean categoryBean = new CategoryBean();
                                categoryBean.setId(mCatId);
                                categoryBean.setCategory(mCatName);
                                categoryBean.setDefault_category_icon(defaultCategoryIcon);
                                categoryBean.setSelected_category_icon(selectedCategoryIcon);

                                arlstCategory.add(categoryBean);

                            }

                            addCategoryLayout(getActivity());
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // reloadCat is true when Request Taxi found no categories and had to
                            // load them. In that case this block performs the same switch to the
                            // category strip that Request Taxi performs when the categories are
                            // already present.
                            if (reloadCat) {
                                scrollViewCartype.setVisibility(View.VISIBLE);
                                btnRequestTaxi.setVisibility(View.GONE);
                                viewRequestTaxiLine.setVisibility(View.GONE);
                                imgCenter.setVisibility(View.VISIBLE);
                                imgCenter.setBackgroundResource(R.drawable.pick_pin_icon);
                                llDestination.setVisibility(View.INVISIBLE);
                                llPickup.setVisibility(View.VISIBLE);
                                PickUpSelected = false;
                                PicklatLng = null;
                                DestLatLng = null;
                            }
                        } // end if for data length
                    } // endif for status success
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mGoogleApiClient != null) {
                Log.e("fragment", "onRun");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    };
    private GoogleMap googleMap;
    private Marker currentMarker;
    private LocationRequest locationRequest;
    private Location mLastLocation;
    /**
     * "success" clears the map and shows the request-sent dialog. "taxi_fail" and "already_book"
     * rebuild the location client and show the operator message, and any other status shows a
     * toast. Every parsed response then resets the booking state. An "error" result instead shows
     * Book Now again so the user can retry.
     */
    OnAsyncResult bookingTexiResult = new OnAsyncResult() {

        @Override
        public void onAsynResult(String result, Dialog progressDialog) {

            Log.e("responsebook--------->", result + "");

            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String mStatus = jsonObject.getString("status");
                    String mMsg = jsonObject.getString("message");
                    if (mStatus.equalsIgnoreCase("success")) {

                        imgCenter.setBackgroundResource(R.drawable.pick_pin_icon);

                        jsonObject.getString("booking_id");
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        googleMap.clear();

                        showRequestSentSuccessfully(mMsg);
                    } else if (mStatus.equalsIgnoreCase("taxi_fail")) {

                        // if no taxi is available
                        Glide.with(context).load(R.drawable.pick_pin_icon).into(imgCenter);
                        // Setting the client to null makes showLocationDialog build a new one. Its
                        // onConnected re-geocodes the last location into the pickup field and
                        // recentres the camera.
                        mGoogleApiClient = null;
                        showLocationDialog();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        dialogOperatorCall(mMsg);
                    } else if (mStatus.equalsIgnoreCase("already_book")) {
                        // If taxi is already booked call operator
                        Glide.with(context).load(R.drawable.pick_pin_icon).into(imgCenter);
                        mGoogleApiClient = null;
                        showLocationDialog();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        dialogOperatorCall(mMsg);
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), mMsg, Toast.LENGTH_SHORT).show();
                    }

                    // This reset is shared by every parsed status. It returns the screen to the
                    // Request Taxi state with no category, pickup or destination chosen.
                    is_destination = false;
                    category_id_pos = -1;
                    llPickup.setVisibility(View.INVISIBLE);
                    llDestination.setVisibility(View.INVISIBLE);
                    scrollViewCartype.setVisibility(View.GONE);
                    btnBookNow.setVisibility(View.GONE);
                    viewBookNowLine.setVisibility(View.GONE);
                    btnRequestTaxi.setVisibility(View.VISIBLE);
                    viewRequestTaxiLine.setVisibility(View.VISIBLE);
                    imgCenter.setVisibility(View.VISIBLE);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // clearPick also sets PicklatLng and DestLatLng to null, so the next camera
                    // move geocodes into the pickup field again.
                    clearPick();
                    clearDest();
                    googleMap.clear();
                    currentMarker = null;
                    strDestinationCountry = "";
                    PickUpSelected = false;
                    DestinationSelected = false;
                    is_destination = false;

                } catch (Exception e) {
                    // Any exception, including a missing status or message key, shows the same
                    // error_login text.
                    Toast.makeText(getActivity(), R.string.error_login, Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(getActivity(), R.string.error_login, Toast.LENGTH_SHORT).show();
                btnBookNow.setVisibility(View.VISIBLE);
                viewBookNowLine.setVisibility(View.VISIBLE);
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };
    /**
     * Starts at the fragment's creation time. showDateTimePickerDialog adds 60 minutes to it in
     * place before presetting the picker. A valid pick replaces it, and BookTaxi formats it into
     * the request.
     */
    Calendar dateCalendar = Calendar.getInstance();
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by getAllcategory and read by categoryResult to decide whether to switch the UI to the
     * category strip.
     */
    private boolean reloadCat = false;
    /**
     * These are in milliseconds and are used by startLocationUpdates: updates are requested every
     * 1000 ms and accepted no more often than every 900 ms.
     */
    private final int UPDATE_INTERVAL = 1000;
    private final int FASTEST_INTERVAL = 900;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so all setup happens
     * in the lifecycle methods.
     */
    public BookTaxiForLaterFragment_New() {
    }

    /**
     * showLocationDialog is called before initilizeMap sets googleMap. This works because the
     * client's onConnected callback, which uses the map, arrives asynchronously after connect.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater
                .inflate(R.layout.content_booklater, container, false);
        this.context = getActivity();
        relMain = (RelativeLayout) view.findViewById(R.id.relMain);
        viewRequestTaxiLine = view.findViewById(R.id.viewRequestTaxiLine);
        viewBookNowLine = view.findViewById(R.id.viewBookNowLine);

        showLocationDialog();
        imgCenter = (ImageView) view.findViewById(R.id.imgCenter);
        dashboardFragment = this;
        lnBottomBar = (LinearLayout) view.findViewById(R.id.lnBottomBar);

        // Tracks whether a finger is down, so that onCameraChange can tell user drags apart from
        // programmatic moves. The listener returns false, so it never consumes the events.
        relMain.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mMapIsTouched = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Lifting any finger, including a second finger while the first stays
                        // down, clears the flag.
                        mMapIsTouched = false;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mMapIsTouched = true;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        mMapIsTouched = false;
                        break;

                    default:
                        break;
                }

                return false;
            }
        });

        this.edtPickupaddress = (EditTextPlus) view.findViewById(R.id.edtPickupaddress);
        // Both address fields are disabled. Their text is set only by code: the geocoder
        // callbacks, onFragmentResume, clearPick and clearDest.
        edtPickupaddress.setEnabled(false);
        this.edtdropoffaddress = (EditTextPlus) view.findViewById(R.id.edtdropoffaddress);
        edtdropoffaddress.setEnabled(false);
        this.llSelectCarType = (LinearLayout) view.findViewById(R.id.llSelectCarType);

        this.scrollViewCartype = (HorizontalScrollView) view.findViewById(R.id.scrollViewCartype);
        scrollViewCartype.setVisibility(View.GONE);
        this.llDestination = (LinearLayout) view.findViewById(R.id.llDestination);

        this.llPickup = (LinearLayout) view.findViewById(R.id.llPickup);
        llPickup.setVisibility(View.INVISIBLE);
        llDestination.setVisibility(View.INVISIBLE);

        this.ivCurrentLocation = (ImageView) view.findViewById(R.id.ivCurrentLocation);
        this.btnRequestTaxi = (Button) view.findViewById(R.id.btnRequestTaxi);
        this.btnBookNow = (Button) view.findViewById(R.id.btnBookNow);
        btnBookNow.setVisibility(View.GONE);
        viewBookNowLine.setVisibility(View.GONE);
        this.ivdestinationAddress = (ImageView) view.findViewById(R.id.ivdestinationAddress);
        this.ivPickupAddress = (ImageView) view.findViewById(R.id.ivPickupAddress);


        initilizeMap();

        edtPickupaddress.setHint(R.string.lbl_set_pickup_point);
        edtPickupaddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // The pickup state is reset only when the field becomes empty while sourcePlace is
                // set. Other text changes leave the pickup strings untouched.
                if (s.length() == 0 && sourcePlace != null) {
                    sourcePlace = null;
                    pickupMarkerOption = null;
                    strPickupAddress = null;
                    strCity = null;
                    strState = null;
                    strPickupCounry = null;
                    ivPickupAddress.setImageResource(R.drawable.icon_fav_star_empty);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edtdropoffaddress.setHint(R.string.lbl_set_destination_point);
        edtdropoffaddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Mirrors the pickup watcher for the destination. An emptied field drops the
                // destination place, marker options and address, but only when destinationPlace is
                // set.
                if (s.length() == 0 && destinationPlace != null) {
                    destinationPlace = null;
                    destMarkerOption = null;
                    strdestinationAddress = null;
                    ivdestinationAddress.setImageResource(R.drawable.icon_fav_star_empty);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Requires a network connection and a known mLastLocation; without a location a click does
        // nothing. The first click loads categories with reloadCat set to true. Later clicks
        // switch to the category strip only while the strip is hidden, clearing both points and
        // the map and redrawing the nearby taxis.
        btnRequestTaxi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!new ConnectionCheck().isNetworkConnected(getActivity())) {
                    new ConnectionCheck().showconnectiondialog(getActivity()).show();
                    return;
                }
                imgCenter.setBackgroundResource(R.drawable.pick_pin_icon);
                if (mLastLocation != null) {
                    if (arlstCategory.isEmpty()) {
                        getAllcategory(getActivity(), true);
                    } else {
                        if (scrollViewCartype.getVisibility() == View.GONE) {
                            scrollViewCartype.setVisibility(View.VISIBLE);
                            btnRequestTaxi.setVisibility(View.GONE);
                            viewRequestTaxiLine.setVisibility(View.GONE);
                            imgCenter.setVisibility(View.VISIBLE);
                            imgCenter.setBackgroundResource(R.drawable.pick_pin_icon);
                            llDestination.setVisibility(View.INVISIBLE);
                            llPickup.setVisibility(View.VISIBLE);
                            PickUpSelected = false;
                            DestinationSelected = false;
                            PicklatLng = null;
                            DestLatLng = null;
                            googleMap.clear();
                            currentMarker = null;
                            addNearestTaxi();
                        }
                    }
                }
            }
        });

        // Before a destination is accepted, this opens destinationDialog. After that, it validates
        // the geocoded drop-off, fixes DestLatLng at the current camera target, redraws the route
        // and opens the remark dialog.
        btnBookNow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (!new ConnectionCheck().isNetworkConnected(getActivity())) {
                    new ConnectionCheck().showconnectiondialog(getActivity()).show();
                    return;
                }
                if (is_destination) {
                    if (edtdropoffaddress.getText().toString()
                            .equalsIgnoreCase(getString(R.string.error_no_address_found))) {
                        return;
                    } else {
                        if (latLng == null) {
                            Toast.makeText(getActivity(), R.string.error_destination_place, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (strdestinationAddress == null) {
                            Toast.makeText(getActivity(), R.string.error_destination_place, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // Pickup and destination must be in the same country, compared
                            // case-insensitively by name. On a mismatch the screen stays in
                            // destination mode.
                            if (!strPickupCounry.equalsIgnoreCase(strDestinationCountry)) {
                                Toast.makeText(getActivity(), R.string.error_country, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            DestLatLng = latLng;

                            // Clearing this flag freezes the drop-off text, because onCameraChange
                            // writes destination fields only while it is true. It also makes the
                            // destination star show the invalid-address message.
                            DestinationSelected = false;
                            destMarkerOption = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.drop_pin_icon))
                                    .snippet("Destination Location")
                                    .position(DestLatLng);

                            markerDest = googleMap.addMarker(destMarkerOption);

                            CameraUpdateFactory.newLatLng(DestLatLng);
                            // When both marker options exist, this clears the map, including the
                            // marker just added, and redraws both markers together with the route.
                            updateLocations();
                            remarkdialog();
                            imgCenter.setVisibility(View.GONE);
                            imgCenter.setBackgroundResource(R.drawable.pick_pin_icon);
                        }
                    }
                } else {
                    destinationDialog();
                    DestLatLng = null;
                }
            }
        });


        // Only a destination that is still being chosen can be saved. The fixed DestLatLng is
        // preferred, and the current camera target is used otherwise.
        ivdestinationAddress.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (DestinationSelected) {
                    ivFavorite = ivdestinationAddress;

                    if (DestLatLng != null)
                        addToFavoriteDialog(getActivity(), DestLatLng, edtdropoffaddress.getText().toString());
                    else
                        addToFavoriteDialog(getActivity(), latLng, edtdropoffaddress.getText().toString());
                } else {
                    Toast.makeText(getActivity(), getString(R.string.lbl_enter_valid_address), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Any pickup text except the no-address message can be saved. The fixed PicklatLng is
        // preferred, and the camera target is used otherwise.
        ivPickupAddress.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!edtPickupaddress.getText().toString().equalsIgnoreCase(getString(R.string.error_no_address_found))) {
                    ivFavorite = ivPickupAddress;
                    if (PicklatLng != null)
                        addToFavoriteDialog(getActivity(), PicklatLng, edtPickupaddress.getText().toString());
                    else
                        addToFavoriteDialog(getActivity(), latLng, edtPickupaddress.getText().toString());
                } else {
                    Toast.makeText(getActivity(), getString(R.string.lbl_enter_valid_address), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The state of the two points picks the mode. A null PicklatLng geocodes into the pickup
        // field, a null DestLatLng geocodes into the drop-off field, and with both points set the
        // address bars are hidden. Only the first geocoder result is used. An IOException from the
        // geocoder leaves the fields as they are.
        googleMap
                .setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // Only react to camera moves that are not caused by the user touching the map
                        if (!mMapIsTouched) {
                            // The target is stored even when geocoding later finds nothing, so
                            // latLng always follows the pin.
                            latLng = cameraPosition.target;
                            try {

                                // Any move may point at a different place, so both stars go back
                                // to empty until that place is saved again.
                                ivPickupAddress.setImageResource(R.drawable.icon_fav_star_empty);
                                ivdestinationAddress.setImageResource(R.drawable.icon_fav_star_empty);
                                if (PicklatLng == null) {
                                    Geocoder geoCoder = new Geocoder(
                                            getActivity(), Locale.getDefault());
                                    List<Address> addresses = geoCoder.getFromLocation(
                                            latLng.latitude,
                                            latLng.longitude,
                                            1);

                                    if (addresses.size() > 0) {
                                        // The text is written as "address,city,country", for
                                        // example "A,B,C" for address A in city B and country C.
                                        // pickupDialog later rejects the pickup only if this field
                                        // shows the no-address message.
                                        if (!PickUpSelected) {
                                            strPickupAddress = addresses.get(0).getAddressLine(0);
                                            strCity = addresses.get(0).getLocality();
                                            strState = addresses.get(0).getAdminArea();
                                            strPickupCounry = addresses.get(0).getCountryName();
                                            getActivity().runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (strPickupAddress != null) {
                                                        edtPickupaddress
                                                                .setText(strPickupAddress + "," + strCity + "," + strPickupCounry);
                                                    }
                                                }
                                            });
                                            latLng = cameraPosition.target;
                                        }

                                        llPickup.setVisibility(View.VISIBLE);
                                    } else {
                                        edtPickupaddress.setText(getString(R.string.error_no_address_found));
                                    }
                                } else if (DestLatLng == null) {
                                    // getting address of location from camera position from lat and lng
                                    Geocoder geoCoder = new Geocoder(
                                            getActivity(), Locale.getDefault());
                                    List<Address> addresses = geoCoder.getFromLocation(
                                            latLng.latitude,
                                            latLng.longitude,
                                            1);

                                    if (addresses.size() > 0) {
                                        // Only a destination that is still being chosen is
                                        // updated, with the same "address,city,country" layout as
                                        // the pickup.
                                        if (DestinationSelected) {
                                            strdestinationAddress = addresses.get(0).getAddressLine(0);
                                            strDestinationCountry = addresses.get(0).getCountryName();
                                            strDestinationCity = addresses.get(0).getLocality();
                                            getActivity().runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (strdestinationAddress != null) {
                                                        edtdropoffaddress.setText(strdestinationAddress + "," + strDestinationCity + "," + strDestinationCountry);
                                                    }
                                                }
                                            });
                                            latLng = cameraPosition.target;
                                        }
                                    } else {
                                        edtdropoffaddress.setText(getString(R.string.error_no_address_found));
                                    }
                                } else {
                                    // Both points are fixed, so camera moves no longer change
                                    // either address.
                                    llPickup.setVisibility(View.INVISIBLE);
                                    llDestination.setVisibility(View.INVISIBLE);

                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });


        // Reconnects an existing client, which reruns onConnected and recentres on the last
        // location. Without a client, it goes through the provider check in showLocationDialog.
        // Returning false keeps the map's default my-location behaviour.
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                if (mGoogleApiClient != null) {
                    mGoogleApiClient.connect();
                } else {
                    showLocationDialog();
                }

                return false;
            }
        });
        // Dropping the client forces a rebuild, so the pickup is re-geocoded from the device
        // location and the camera recentres on it.
        ivCurrentLocation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mGoogleApiClient = null;
                ivPickupAddress.setImageResource(R.drawable.icon_fav_star_empty);
                ivdestinationAddress.setImageResource(R.drawable.icon_fav_star_empty);
                showLocationDialog();
            }
        });
        // A fresh listener is registered with the fragment manager each time the view is created.
        getFragmentManager().addOnBackStackChangedListener(getListener());
        return view;
    }


    /**
     * Reacts whenever the back stack changes. If the name of the top entry contains
     * "DashboardFragment", it applies any favourite pickup that is waiting in the static fields.
     */
    FragmentManager.OnBackStackChangedListener getListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                FragmentManager manager =
                        getFragmentManager();

                if (manager != null) {
                    int backStackEntryCount =
                            manager.getBackStackEntryCount();
                    if (backStackEntryCount >= 1) {
                        String name = manager.getBackStackEntryAt(backStackEntryCount - 1).getName();
                        if (name.contains("DashboardFragment")) {
                            onFragmentResume();
                        }
                    }
                }
            }
        };
    }

    /**
     * Does nothing unless both marker options exist; PicklatLng and DestLatLng must then be set.
     * The distance is shown in kilometres: distanceTo returns metres, so 2500 m becomes 2.5. The
     * route is fetched through DownloadTask and ParserTask. Because the map was cleared, both
     * markers and the nearby taxis are added again.
     */
    void updateLocations() {
        if (pickupMarkerOption != null && destMarkerOption != null) {
            googleMap.clear();
            currentMarker = null;
            Log.e("2121", "2121");
            Location startPoint = new Location("locationA");
            startPoint.setLatitude(PicklatLng.latitude);
            startPoint.setLongitude(PicklatLng.longitude);
            Location endPoint = new Location("locationA");
            endPoint.setLatitude(DestLatLng.latitude);
            endPoint.setLongitude(DestLatLng.longitude);
            double distance = startPoint.distanceTo(endPoint) / 1000.0;


            // Catches a mismatch between the format specifier in lbl_choose_km and the double
            // argument, so the route is still drawn.
            try {

                Toast.makeText(getActivity(),
                        getString(R.string.lbl_choose_km, distance), Toast.LENGTH_LONG).show();

            } catch (UnknownFormatConversionException ex) {

                ex.printStackTrace();

            }

            LatLng start = new LatLng(PicklatLng.latitude, PicklatLng.longitude);
            LatLng end = new LatLng(DestLatLng.latitude, DestLatLng.longitude);


            // Getting URL to the Google Directions API
            String url = getDirectionsUrl(start, end);

            DownloadTask downloadTask = new DownloadTask();

            // Start downloading json data from Google Directions API
            downloadTask.execute(url);

            destMarkerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.drop_pin_icon))
                    .position(end);

            markerDest = googleMap.addMarker(destMarkerOption);

            pickupMarkerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.pick_pin_icon))
                    .position(start);

            markerPickup = googleMap.addMarker(pickupMarkerOption);
            addNearestTaxi();
        }
    }

    /**
     * Runs only while googleMap is null. Without location permission it returns before the
     * my-location layer is enabled and before BOUNDS is taken from the visible region. It does not
     * request the permission.
     */
    private void initilizeMap() {
        if (googleMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            googleMap = mapFragment.getMap();
            if (googleMap == null) {
                Toast.makeText(getActivity(), R.string.lbl_unble_to_create_map, Toast.LENGTH_SHORT).show();
            }
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            googleMap.setMyLocationEnabled(true);
            BOUNDS = googleMap.getProjection().getVisibleRegion().latLngBounds;
        }
    }

    /*--------
  Takes the current map position as pickup point and asks for a destination
   */
    public void pickupDialog(int number, int id) {

        if (!new ConnectionCheck().isNetworkConnected(getActivity())) {
            new ConnectionCheck().showconnectiondialog(getActivity()).show();
            return;
        }
        if (edtPickupaddress.getText().toString().equalsIgnoreCase(getString(R.string.error_no_address_found))) {
            return;
        } else {
            if (latLng == null) {
                edtdropoffaddress.setText(getString(R.string.error_no_address_found));
                Toast.makeText(getActivity(), R.string.error_no_address_found, Toast.LENGTH_SHORT).show();
                return;
            }

            // Assigned before the address check, so the pickup point is fixed even when the method
            // then stops on a null address.
            PicklatLng = latLng;
            if (strPickupAddress == null) {
                edtdropoffaddress.setText(getString(R.string.error_no_address_found));
                Toast.makeText(getActivity(), R.string.error_no_address_found, Toast.LENGTH_SHORT).show();
                return;
            } else {
                PickUpSelected = true;
                DestinationSelected = false;
                addPickupMarker(latLng.latitude, PicklatLng.longitude);
                // Has no effect here unless a destination marker already exists.
                updateLocations();
                hideKeyboard();
                if (destinationPlace == null) {
                    CameraUpdate newLatLngZoom = CameraUpdateFactory.newLatLngZoom(
                            PicklatLng, 15);
                    googleMap.animateCamera(
                            newLatLngZoom,
                            new GoogleMap.CancelableCallback() {

                                @Override
                                public void onFinish() {
                                }

                                @Override
                                public void onCancel() {
                                }

                            });
                }
                scrollViewCartype.setVisibility(View.GONE);
                destinationDialog();
            }
        }


    }

    /*------
  Dialog asking whether a destination should be set
   */
    public void destinationDialog() {
        final Dialog dialog;
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_destination_location);
        dialog.setCancelable(false);

        LinearLayout llDialog = (LinearLayout) dialog.findViewById(R.id.llMainDestiDialog);

        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!new ConnectionCheck().isNetworkConnected(getActivity())) {
                    new ConnectionCheck().showconnectiondialog(getActivity()).show();
                    return;
                } else {
                    imgCenter.setVisibility(View.VISIBLE);
                    imgCenter.setBackgroundResource(R.drawable.drop_pin_icon);
                    llDestination.setVisibility(View.VISIBLE);
                    btnBookNow.setVisibility(View.VISIBLE);
                    viewBookNowLine.setVisibility(View.VISIBLE);
                    is_destination = true;
                    DestinationSelected = true;
                    DestLatLng = null;
                    Glide.with(context).load(R.drawable.drop_pin_icon).into(imgCenter);
                    dialog.dismiss();
                }
            }
        });

        btnNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (!new ConnectionCheck().isNetworkConnected(getActivity())) {
                    new ConnectionCheck().showconnectiondialog(getActivity()).show();
                    return;
                } else {
                    remarkdialog();
                    dialog.dismiss();
                    DestinationSelected = false;
                    imgCenter.setVisibility(View.GONE);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    scrollViewCartype.setVisibility(View.VISIBLE);
                    btnRequestTaxi.setVisibility(View.GONE);
                    viewRequestTaxiLine.setVisibility(View.GONE);
                    dialog.dismiss();
                    PickUpSelected = false;
                    DestinationSelected = false;
                    PicklatLng = null;
                    DestLatLng = null;
                    googleMap.clear();
                    currentMarker = null;
                    addNearestTaxi();
                }
                // Returning true consumes every key, so back is handled only by the code above and
                // the non-cancelable dialog never closes on its own.
                return true;
            }
        });
        dialog.show();
    }

    /*-----
    Dialog for entering a booking remark
     */
    public void remarkdialog() {

        final Dialog remarkdialog;
        remarkdialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        remarkdialog.setContentView(R.layout.popup_remark);
        remarkdialog.setCancelable(false);
        LinearLayout llDialog = (LinearLayout) remarkdialog.findViewById(R.id.llDialogRemark);
        final EditText edtRemrk = (EditText) remarkdialog.findViewById(R.id.edtRemrk);
        Button btnOk = (Button) remarkdialog.findViewById(R.id.btnOk);
        Button btnSkip = (Button) remarkdialog.findViewById(R.id.btnSkip);

        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The remark is trimmed, so input made only of spaces counts as empty and is
                // refused.
                strRemark = "";
                strRemark = edtRemrk.getText().toString().trim();
                if (strRemark.length() == 0) {
                    edtRemrk.requestFocus();
                    edtRemrk.setError(getString(R.string.enter_remark));
                } else {
                    bookTaxiCall(remarkdialog);
                }
            }
        });

        btnSkip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                strRemark = "";
                bookTaxiCall(remarkdialog);
            }
        });

        remarkdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (DestLatLng == null) {
                        scrollViewCartype.setVisibility(View.VISIBLE);
                        btnRequestTaxi.setVisibility(View.GONE);
                        viewRequestTaxiLine.setVisibility(View.GONE);
                        remarkdialog.dismiss();
                        PickUpSelected = false;
                        DestinationSelected = false;
                        PicklatLng = null;
                        googleMap.clear();
                        currentMarker = null;
                        addNearestTaxi();
                        imgCenter.setVisibility(View.VISIBLE);
                    } else {
                        remarkdialog.dismiss();
                    }
                }
                return true;
            }
        });

        remarkdialog.show();
    }

    /**
     * First decides whether the pickup and the destination are usable, then checks that the
     * countries match and that a category is chosen, and finally opens the date-time picker. With
     * a fixed DestLatLng the destination coordinates are taken from it, unless the drop-off field
     * shows the no-address text, in which case they become 0.0.
     */
    public void bookTaxiCall(Dialog remarkdialog) {
        if (!new ConnectionCheck().isNetworkConnected(getActivity())) {
            new ConnectionCheck().showconnectiondialog(getActivity()).show();
            return;
        }
        boolean isPickupAvailable = false;
        boolean isDestinationAvaialble = false;
        if (PicklatLng == null) {
            if (strPickupAddress != null) {
                isPickupAvailable = true;
            } else {
                Toast.makeText(getActivity(),
                        R.string.error_no_address_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            // With a fixed pickup, the displayed field text becomes the pickup_point that is sent
            // to the server.
            strPickupAddress = edtPickupaddress.getText().toString();
            if (strPickupAddress != null) {
                isPickupAvailable = true;
            } else {
                Toast.makeText(getActivity(),
                        R.string.error_no_address_found, Toast.LENGTH_SHORT).show();
                btnRequestTaxi.setVisibility(View.VISIBLE);
                viewRequestTaxiLine.setVisibility(View.VISIBLE);
            }
        }

        if (isPickupAvailable) {
            if (DestLatLng != null) {
                strdestinationAddress = edtdropoffaddress.getText().toString().trim();
                String[] addressSplit = strdestinationAddress.split(",");
                if (strdestinationAddress.equalsIgnoreCase(getString(R.string.error_no_address_found))) {
                    destLatitude = 0.0;
                    destLongitude = 0.0;
                } else {
                    destLatitude = DestLatLng.latitude;
                    destLongitude = DestLatLng.longitude;
                }
                isDestinationAvaialble = true;
            } else {
                if (strdestinationAddress != null) {
                    if (destMarkerOption != null) {
                        isDestinationAvaialble = true;
                        // For a destination that has only a marker, the country is taken from the
                        // last comma-separated part of the address. For example, "A, B, C" gives
                        // "C", while an address with no comma leaves the country unchanged.
                        String[] addressSplit = strdestinationAddress.split(",");
                        int length = addressSplit.length;
                        if (length > 1) {
                            strDestinationCountry = addressSplit[length - 1].trim();
                        }
                    }
                }
            }
        } else {
            isDestinationAvaialble = false;
        }

        if (!isPickupAvailable) {
            Toast.makeText(getActivity(),
                    R.string.error_no_address_found, Toast.LENGTH_SHORT).show();
            btnRequestTaxi.setVisibility(View.VISIBLE);
            viewRequestTaxiLine.setVisibility(View.VISIBLE);
        } else if (isDestinationAvaialble) {

            if (!strPickupCounry.equalsIgnoreCase(strDestinationCountry)) {
                Toast.makeText(getActivity(), R.string.error_country, Toast.LENGTH_SHORT).show();
                // Re-runs the Request Taxi handler. If the category strip is hidden, that handler
                // resets both points and the map so the user can start again; otherwise nothing
                // changes.
                btnRequestTaxi.performClick();
            } else {
                if (category_id_pos < 0) {
                    Toast.makeText(getActivity(), R.string.error_taxi_type, Toast.LENGTH_SHORT).show();
                } else {
                    if (arlstCategory.size() > 0) {
                        if (arlstCategory.size() > 0) {
                            showDateTimePickerDialog(remarkdialog);
                        }
                    }
                }
            }
        } else {
            if (category_id_pos < 0) {
                Toast.makeText(getActivity(), R.string.error_taxi_type, Toast.LENGTH_SHORT).show();
            } else {
                if (arlstCategory.size() > 0) {
                    if (arlstCategory.size() > 0) {
                        showDateTimePickerDialog(remarkdialog);
                    }
                }
            }
        }
    }

    /**
     * The picker opens 60 minutes after dateCalendar. Calendar rolls minute overflow into the
     * hour, so 10:30 plus 60 becomes 11:30. Because dateCalendar is changed in place, each opening
     * adds another hour. A time earlier than now is refused. An accepted time is stored, closes
     * the remark dialog and leads to the confirmation dialog.
     */
    public void showDateTimePickerDialog(final Dialog remarkdialog) {
        final CustomDateTimePicker custom = new CustomDateTimePicker(getActivity(),
                new CustomDateTimePicker.ICustomDateTimeListener() {

                    @Override
                    public void onSet(Dialog dialog, Calendar calendarSelected,
                                      Date dateSelected, int year, String monthFullName,
                                      String monthShortName, int monthNumber, int date,
                                      String weekDayFullName, String weekDayShortName,
                                      int hour24, int hour12, int min, int sec,
                                      String AM_PM) {

                        // Compares epoch milliseconds, so a time exactly equal to now is accepted.
                        if (Calendar.getInstance().getTimeInMillis() > calendarSelected.getTimeInMillis()) {
                            Toast.makeText(getActivity(), R.string.please_select_valid_date, Toast.LENGTH_SHORT).show();
                        } else {
                            dateCalendar = calendarSelected;
                            if (remarkdialog != null && remarkdialog.isShowing()) {
                                remarkdialog.dismiss();
                            }

                            bookTaxiDialogShow(getActivity());
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling resets the booking only while the remark dialog is still
                        // open. It then leaves this screen when a dashboard entry lies underneath
                        // it on the back stack.
                        if (remarkdialog != null && remarkdialog.isShowing()) {
                            remarkdialog.dismiss();
                            is_destination = false;
                            category_id_pos = -1;
                            llPickup.setVisibility(View.INVISIBLE);
                            llDestination.setVisibility(View.INVISIBLE);
                            scrollViewCartype.setVisibility(View.GONE);
                            btnBookNow.setVisibility(View.GONE);
                            viewBookNowLine.setVisibility(View.GONE);
                            btnRequestTaxi.setVisibility(View.VISIBLE);
                            viewRequestTaxiLine.setVisibility(View.VISIBLE);
                            PickUpSelected = false;
                            DestinationSelected = false;
                            lnBottomBar.setVisibility(View.VISIBLE);
                            imgCenter.setVisibility(View.VISIBLE);
                            clearDest();
                            clearPick();
                            googleMap.clear();
                            currentMarker = null;
                            strDestinationCountry = "";
                            imgCenter.setVisibility(View.VISIBLE);
                            imgCenter.setBackgroundResource(R.drawable.pick_pin_icon);
                            // closes the book-for-later map; the dashboard's home map (the first entry) stays
                            if (getFragmentManager().getBackStackEntryCount() > 1) {
                                getFragmentManager().popBackStack();
                            }
                        }
                    }
                });

// Set parameters
        custom.set24HourFormat(false);

        dateCalendar.set(Calendar.MINUTE, dateCalendar.get(Calendar.MINUTE) + 60);
        custom.setDate(dateCalendar);

        custom.showDialog();
    }

    /**
     * A title is required. The user id comes from preferences and falls back to "1" when none is
     * stored. The dialog closes as soon as the request is started, before the response arrives.
     */
    public void addToFavoriteDialog(final Context context, final LatLng mlatLng, final String strAddress) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.popup_add_to_favorite);
        dialog.setCancelable(false);

        LinearLayout llDialog = (LinearLayout) dialog.findViewById(R.id.llDialogAddFav);
        final EditText etTitle = (EditText) dialog.findViewById(R.id.etTitle);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        Button btnDone = (Button) dialog.findViewById(R.id.btnDone);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String mTitle = etTitle.getText().toString().trim();
                etTitle.setError(null);

                if (mTitle.length() == 0) {
                    etTitle.requestFocus();
                    etTitle.setError(context.getString(R.string.error_enter_place_title));
                } else {
                    String mUserId = getPrefString(context, "id", "1");
                    addtofavoriteService(context, mlatLng.latitude, mlatLng.longitude, mUserId, mTitle, strAddress);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Builds a form body from user_id, latitude, longitude, address and title, each encoded as
     * UTF-8. For example, the title "Home & Work" is sent as "title=Home+%26+Work".
     * addtoFavoriteResult handles the reply.
     */
    public void addtofavoriteService(final Context context, double mLatitude, double mLangitude, String mUserId, String mTitle, String strAddress) {
        String strUrl = "";
        try {
            strUrl = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(mUserId, "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("latitude", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(mLatitude), "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("longitude", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(mLangitude), "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("address", "UTF-8") + "=" + URLEncoder.encode(strAddress, "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("title", "UTF-8") + "=" + URLEncoder.encode(mTitle, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        boolean isInternetAvailable = new ConnectionCheck().isNetworkConnected(getActivity());
        if (strUrl != null) {
            if (isInternetAvailable) {
                String progressMessgage = getActivity().getResources().getString(
                        R.string.please_wait);
                new UniversalPostAsyncTask(context, addtoFavoriteResult,
                        WEBSERVICE_ADD_FAVORITE, strUrl, progressMessgage, false).execute();
            } else {
                new ConnectionCheck().showconnectiondialog(getActivity()).show();
            }
        }
    }

    /**
     * Yes reads the category id at category_id_pos and sends the booking. No and Back both return
     * the screen to the Request Taxi state. Back also redraws the stored nearby taxis on the
     * cleared map.
     */
    public void bookTaxiDialogShow(Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.pop_up_book_taxi);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout llDialog = (LinearLayout) dialog.findViewById(R.id.llDialogBookTaxi);
        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!new ConnectionCheck().isNetworkConnected(getActivity())) {
                    new ConnectionCheck().showconnectiondialog(getActivity()).show();
                    return;
                } else {

                    dialog.dismiss();
                    vehical_cat_id = arlstCategory.get(category_id_pos).getId();
                    BookTaxi();
                }

            }
        });

        btnNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                is_destination = false;
                category_id_pos = -1;
                llPickup.setVisibility(View.INVISIBLE);
                llDestination.setVisibility(View.INVISIBLE);
                scrollViewCartype.setVisibility(View.GONE);
                btnBookNow.setVisibility(View.GONE);
                viewBookNowLine.setVisibility(View.GONE);
                btnRequestTaxi.setVisibility(View.VISIBLE);
                viewRequestTaxiLine.setVisibility(View.VISIBLE);
                PickUpSelected = false;
                DestinationSelected = false;
                lnBottomBar.setVisibility(View.VISIBLE);
                imgCenter.setVisibility(View.VISIBLE);
                clearDest();
                clearPick();
                googleMap.clear();
                currentMarker = null;
                strDestinationCountry = "";
                imgCenter.setVisibility(View.VISIBLE);
                imgCenter.setBackgroundResource(R.drawable.pick_pin_icon);

            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    is_destination = false;
                    category_id_pos = -1;
                    llPickup.setVisibility(View.INVISIBLE);
                    llDestination.setVisibility(View.INVISIBLE);
                    scrollViewCartype.setVisibility(View.GONE);
                    btnBookNow.setVisibility(View.GONE);
                    viewBookNowLine.setVisibility(View.GONE);
                    btnRequestTaxi.setVisibility(View.VISIBLE);
                    viewRequestTaxiLine.setVisibility(View.VISIBLE);
                    PickUpSelected = false;
                    DestinationSelected = false;
                    lnBottomBar.setVisibility(View.VISIBLE);
                    imgCenter.setVisibility(View.VISIBLE);
                    clearDest();
                    clearPick();
                    googleMap.clear();
                    currentMarker = null;
                    strDestinationCountry = "";
                    imgCenter.setVisibility(View.VISIBLE);
                    imgCenter.setBackgroundResource(R.drawable.pick_pin_icon);
                    addNearestTaxi();
                }
                return true;
            }
        });
        dialog.show();
    }

    /*----
    showing dialog about taxi cancel by system
     */
    public void showDialogTaxiCancelled() {
        if (passengerMessagedialog != null) {
            if (passengerMessagedialog.isShowing()) {
                passengerMessagedialog.dismiss();
            }
            passengerMessagedialog = null;
        }
        passengerMessagedialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        passengerMessagedialog.setContentView(R.layout.popup_system_changes_your_taxi);
        passengerMessagedialog.setCancelable(true);
        passengerMessagedialog.setCanceledOnTouchOutside(true);
        passengerMessagedialog.show();

        RelativeLayout rlMain = (RelativeLayout) passengerMessagedialog.findViewById(R.id.rlDialogMainCancelTaxi);
        ImageButton ivCancel = (ImageButton) passengerMessagedialog.findViewById(R.id.btnClose);

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passengerMessagedialog.dismiss();

            }
        });
    }

    /*----
    showing dialog about taxi arrived
     */
    public void showDialogTaxiArrived(final String mobileNo) {
        if (passengerMessagedialog != null) {
            if (passengerMessagedialog.isShowing()) {
                passengerMessagedialog.dismiss();
            }
            passengerMessagedialog = null;
        }
        passengerMessagedialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        passengerMessagedialog.setContentView(R.layout.popup_your_taxi_arrived);
        passengerMessagedialog.setCancelable(true);
        passengerMessagedialog.setCanceledOnTouchOutside(true);

        RelativeLayout rlMain = (RelativeLayout) passengerMessagedialog.findViewById(R.id.rlDialogTaxiArrived);
        ImageButton ivCancel = (ImageButton) passengerMessagedialog.findViewById(R.id.ivCancel);
        Button btnCall = (Button) passengerMessagedialog.findViewById(R.id.ivCallTheDriver);
        Button btnSendSms = (Button) passengerMessagedialog.findViewById(R.id.ivSendMessage);
        ImageButton btnClose = (ImageButton) passengerMessagedialog.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passengerMessagedialog.dismiss();

            }
        });

        btnSendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTextSMS(mobileNo);
                passengerMessagedialog.dismiss();
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallTOPhone(mobileNo);
                passengerMessagedialog.dismiss();
            }
        });

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        passengerMessagedialog.show();

    }

    /*
    * When driver on the way driver name,mobile no and photo is getting from here
    * send text and call button is on this dialog
    * */
    public void showDialogTaxionWay(String driver_name, final String driver_mobile, String imgUrl) {
        if (passengerMessagedialog != null) {
            if (passengerMessagedialog.isShowing()) {
                passengerMessagedialog.dismiss();
            }
            passengerMessagedialog = null;
        }
        passengerMessagedialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        passengerMessagedialog.setContentView(R.layout.popup_your_taxi_onway);
        passengerMessagedialog.setCancelable(true);
        passengerMessagedialog.setCanceledOnTouchOutside(true);

        RelativeLayout rlMain = (RelativeLayout) passengerMessagedialog.findViewById(R.id.rlDialogTaxionWay);
        RoundedImageView ivProfile = (RoundedImageView) passengerMessagedialog.findViewById(R.id.ivProfile);
        TextView tvName = (TextView) passengerMessagedialog.findViewById(R.id.tvName);
        TextView tvPhone = (TextView) passengerMessagedialog.findViewById(R.id.tvPhone);
        Button btnSendSMS = (Button) passengerMessagedialog.findViewById(R.id.btnSendSMS);
        Button btnCall = (Button) passengerMessagedialog.findViewById(R.id.btnCall);
        ImageButton ivCancel = (ImageButton) passengerMessagedialog.findViewById(R.id.btnClose);

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passengerMessagedialog.dismiss();

            }
        });

        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTextSMS(driver_mobile);
                passengerMessagedialog.dismiss();
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallTOPhone(driver_mobile);
                passengerMessagedialog.dismiss();
            }
        });

        tvName.setText(getString(R.string.lbl_driver_name) + driver_name);
        tvPhone.setText(getString(R.string.lbl_mobile_no) + driver_mobile);

        if (!imgUrl.equalsIgnoreCase("")) {
            Glide.with(getActivity()).load(imgUrl).into(ivProfile);
        } else {
            Glide.with(getActivity()).load(R.drawable.icon_user_placeholder).into(ivProfile);
        }

        passengerMessagedialog.show();
    }

    /*
    * Dialog for send feedback to driver on complete the ride
    * For send feedback rating and description of text is require
    * If text description is blank then text is generate automatic by rating star
    * */
    public void driverFeedBackDialog(final String driver_id) {
        if (passengerMessagedialog != null) {
            if (passengerMessagedialog.isShowing()) {
                passengerMessagedialog.dismiss();
            }
            passengerMessagedialog = null;
        }
        passengerMessagedialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        passengerMessagedialog.setContentView(R.layout.popup_feedback);
        passengerMessagedialog.setCancelable(true);
        passengerMessagedialog.setCanceledOnTouchOutside(false);

        LinearLayout rlMain = (LinearLayout) passengerMessagedialog.findViewById(R.id.llDialogFeedBack);
        final RatingBar ratingFeedback = (RatingBar) passengerMessagedialog.findViewById(R.id.ratingFeedback);
        final EditText edtFeedBack = (EditText) passengerMessagedialog.findViewById(R.id.edtFeedBack);
        Button btnOk = (Button) passengerMessagedialog.findViewById(R.id.btnOk);
        Button btnLater = (Button) passengerMessagedialog.findViewById(R.id.btnLater);

        final String[] ratingMessage = getResources().getStringArray(R.array.feedback_array);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strFeedback = edtFeedBack.getText().toString().trim();
                float ratingValue = ratingFeedback.getRating();
                if (strFeedback.length() == 0) {
                    if (ratingValue >= 1 && ratingValue < 2) {
                        strFeedback = ratingMessage[0];
                    } else if (ratingValue >= 2 && ratingValue < 3) {
                        strFeedback = ratingMessage[1];
                    } else if (ratingValue >= 3 && ratingValue < 4) {
                        strFeedback = ratingMessage[2];
                    } else if (ratingValue >= 4 && ratingValue < 5) {
                        strFeedback = ratingMessage[3];
                    } else if (ratingValue == 5) {
                        strFeedback = ratingMessage[4];
                    }

                }

                if (!strFeedback.toString().equalsIgnoreCase("")) {
                    addFeedBack(getActivity(), driver_id, ratingValue, strFeedback);
                    passengerMessagedialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_feedback), Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passengerMessagedialog.dismiss();

            }
        });

        ratingFeedback.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                if (v >= 1 && v < 2) {
                    edtFeedBack.setText(ratingMessage[0]);
                    edtFeedBack.requestFocus();
                    edtFeedBack.setSelection(edtFeedBack.getText().length());
                } else if (v >= 2 && v < 3) {
                    edtFeedBack.setText(ratingMessage[1]);
                    edtFeedBack.requestFocus();
                    edtFeedBack.setSelection(edtFeedBack.getText().length());
                } else if (v >= 3 && v < 4) {
                    edtFeedBack.setText(ratingMessage[2]);
                    edtFeedBack.requestFocus();
                    edtFeedBack.setSelection(edtFeedBack.getText().length());
                } else if (v >= 4 && v < 5) {
                    edtFeedBack.setText(ratingMessage[3]);
                    edtFeedBack.requestFocus();
                    edtFeedBack.setSelection(edtFeedBack.getText().length());
                } else if (v == 5) {
                    edtFeedBack.setText(ratingMessage[4]);
                    edtFeedBack.requestFocus();
                    edtFeedBack.setSelection(edtFeedBack.getText().length());
                } else if (v <= 0) {
                    // Raising a zero rating to 1 calls this listener again with 1, which fills in
                    // the first message.
                    ratingFeedback.setRating(1);
                }

            }
        });
        passengerMessagedialog.show();
    }

    /**
     * job_id is taken from the stored "booking_id" preference. The rating is sent as Java's float
     * text, so 4 stars are sent as "4.0".
     */
    public void addFeedBack(final Context context, String mDriver_id, float rating, String mFeedBack) {
        String strUrl = "";
        String mUserId = getPrefString(getActivity(), "id");
        String mBookingId = getPrefString(getActivity(), "booking_id");
        try {
            strUrl = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(mUserId, "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("job_id", "UTF-8") + "=" + URLEncoder.encode(mBookingId, "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("driver_id", "UTF-8") + "=" + URLEncoder.encode(mDriver_id, "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("rating", "UTF-8") + "=" + URLEncoder.encode(rating + "", "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("feedback", "UTF-8") + "=" + URLEncoder.encode(mFeedBack + "", "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        boolean isInternetAvailable = new ConnectionCheck().isNetworkConnected(getActivity());
        if (strUrl != null) {
            if (isInternetAvailable) {
                String progressMessgage = getActivity().getResources().getString(
                        R.string.please_wait);
                new UniversalPostAsyncTask(context, feedBackResult,
                        WEBSERVICE_FEEDBACK, strUrl, progressMessgage, false).execute();
            } else {
                new ConnectionCheck().showconnectiondialog(getActivity()).show();
            }
        }
    }

    /*
    Driver cant find your location dialog show
     */
    public void driverCantFindLocationDialog(String driver_image, final String driver_mobile, String driver_callCode) {
        if (passengerMessagedialog != null) {
            if (passengerMessagedialog.isShowing()) {
                passengerMessagedialog.dismiss();
            }
            passengerMessagedialog = null;
        }
        passengerMessagedialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        passengerMessagedialog.setContentView(R.layout.popup_your_can_not_find_location);
        passengerMessagedialog.setCancelable(true);
        passengerMessagedialog.setCanceledOnTouchOutside(true);

        RoundedImageView ivProfile = (RoundedImageView) passengerMessagedialog.findViewById(R.id.ivProfile);
        TextView tvPhone = (TextView) passengerMessagedialog.findViewById(R.id.txtDriverContactDetails);
        Button btnSendSMS = (Button) passengerMessagedialog.findViewById(R.id.btnSendSMS);
        Button btnCall = (Button) passengerMessagedialog.findViewById(R.id.btnCall);
        ImageButton ivCancel = (ImageButton) passengerMessagedialog.findViewById(R.id.btnClose);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passengerMessagedialog.dismiss();
            }
        });

        tvPhone.setText(getResources().getString(R.string.driver_cant_find_location) + driver_mobile);
        if (!driver_image.equalsIgnoreCase("")) {
            Glide.with(getActivity()).load(driver_image).into(ivProfile);
        } else {
            Glide.with(getActivity()).load(R.drawable.icon_user_placeholder).into(ivProfile);
        }
        passengerMessagedialog.show();

        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTextSMS(driver_mobile);
                passengerMessagedialog.dismiss();
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallTOPhone(driver_mobile);
                passengerMessagedialog.dismiss();
            }
        });
    }


    /**
     * Shows the server message in a cancelable dialog when no taxi can be assigned or a booking
     * already exists.
     */
    public void dialogOperatorCall(String mStrMsg) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_taxi_booking_call_operator);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView tvMesage = (TextView) dialog.findViewById(R.id.txtMesage);
        tvMesage.setText(mStrMsg);

        dialog.show();
    }

    /**
     * The pickup coordinates come from markerPickup, so addPickupMarker must have run first. The
     * drop coordinates come from destLatitude and destLongitude. booking_type is always "pre". The
     * date and time are appended without URLEncoder. String.valueOf turns a null address part into
     * the text "null".
     */
    public void BookTaxi() {
        String strUrl = "";
        Date mainDate = dateCalendar.getTime();

        String mUserId = getPrefString(getActivity(), "id");

        try {
            strUrl = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(mUserId, "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("pickup_lat", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(markerPickup.getPosition().latitude), "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("pickup_long", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(markerPickup.getPosition().longitude), "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("drop_lat", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(destLatitude), "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("drop_long", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(destLongitude), "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("booking_type", "UTF-8") + "=" + URLEncoder.encode("pre", "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("pickup_date", "UTF-8") + "=" + dateformat.format(mainDate);
            strUrl = strUrl + "&" + URLEncoder.encode("pickup_time", "UTF-8") + "=" + timeFormat.format(mainDate);
            strUrl = strUrl + "&" + URLEncoder.encode("pickup_point", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(strPickupAddress), "UTF-8");

            // URLEncoder.encode rejects null, so a missing destination is sent as an empty
            // drop_point.
            if (strdestinationAddress == null) {
                strdestinationAddress = "";
            }
            strUrl = strUrl + "&" + URLEncoder.encode("city", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(strCity), "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("state", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(strState), "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("country", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(strPickupCounry), "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("drop_point", "UTF-8") + "=" + URLEncoder.encode(strdestinationAddress, "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("vehicle_category_id", "UTF-8") + "=" + URLEncoder.encode(vehical_cat_id, "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("remark", "UTF-8") + "=" + URLEncoder.encode(strRemark, "UTF-8");// for notes

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        boolean isInternetAvailable = new ConnectionCheck().isNetworkConnected(getActivity());
        if (strUrl != null) {
            if (isInternetAvailable) {
                String progressMessgage = getActivity().getResources().getString(
                        R.string.please_wait);
                new UniversalPostAsyncTask(getActivity(), bookingTexiResult,
                        WEBSERVICE_BOOKING, strUrl, progressMessgage, false).execute();
            } else {
                new ConnectionCheck().showconnectiondialog(getActivity()).show();
            }
        }
    }

    /*
    * Method for get all category for particular country
    * */
    public void getAllcategory(Context context, Boolean reload_cat) {
        reloadCat = reload_cat;
        String strurl = "";
        String strCountryId = getPrefString(getActivity(), "country_id");
        try {
            strurl = URLEncoder.encode("country_id", "UTF-8") + "="
                    + URLEncoder.encode(strCountryId, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        boolean isInternetavailable = new ConnectionCheck()
                .isNetworkConnected(getActivity());
        if (strurl != null) {
            if (isInternetavailable) {
                final String progressDiaMessage = getActivity()
                        .getResources().getString(R.string.please_wait);
                final UniversalPostAsyncTask categoryTask;
                categoryTask = new UniversalPostAsyncTask(context, categoryResult,
                        WEBSERVICE_TEXI_TYPE, strurl, progressDiaMessage, false);
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        categoryTask.execute();
                    }
                });

            } else {
                new ConnectionCheck().showconnectiondialog(getActivity()).show();
            }
        }
    }

    /**
     * Rebuilds one row per category and stores the row's index as its tag. The row at
     * category_id_pos is drawn with the selected icon and background. Tapping either the row or
     * its label stores the index and calls pickupDialog, so choosing a category also fixes the
     * pickup; the highlight changes only on the next rebuild.
     */
    public void addCategoryLayout(final Context context) {

        if (arlstCategory.size() > 0) {
            llSelectCarType.removeAllViews();
        }

        for (int i = 0; i < arlstCategory.size(); i++) {
            LinearLayout ll = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.row_category_layout, null);
            LinearLayout linMain = (LinearLayout) ll.findViewById(R.id.linMain);
            LinearLayout linTaxiCategory = (LinearLayout) ll.findViewById(R.id.linTaxiCategory);
            linMain.setTag(i);

            TextView txtCategory = (TextView) ll.findViewById(R.id.txtCategory);
            txtCategory.setText(arlstCategory.get(i).getCategory());
            txtCategory.setTag(i);
            ImageView ivCatIcon = (ImageView) ll.findViewById(R.id.ivCatIcon);

            if (category_id_pos == i) {
                txtCategory.setTextColor(Color.parseColor("#123054"));
                setSelectedImage(context, arlstCategory.get(i).getSelected_category_icon(), ivCatIcon);
                linTaxiCategory.setBackgroundResource(R.drawable.taxi_category_selected);
            } else {
                txtCategory.setTextColor(Color.parseColor("#aaaaaa"));
                setDefaultImage(context, arlstCategory.get(i).getDefault_category_icon(), ivCatIcon);
                linTaxiCategory.setBackgroundResource(R.drawable.taxi_category_unselected);
            }

            txtCategory.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    category_id_pos = Integer.parseInt(v.getTag().toString());
                    pickupDialog(0, 0);
                }
            });

            linMain.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    category_id_pos = Integer.parseInt(v.getTag().toString());
                    pickupDialog(0, 0);
                }
            });
            llSelectCarType.addView(ll);
        }
    }

    /**
     * Loads the icon URL with Glide, and shows the icon_taxi drawable when loading fails.
     */
    public void setDefaultImage(Context context, String mUrl, ImageView iv) {
        Glide.with(context)
                .load(mUrl)
                .error(R.drawable.icon_taxi)
                .into(iv);
    }

    /**
     * Same as setDefaultImage, but falls back to the selected taxi drawable.
     */
    public void setSelectedImage(Context context, String mUrl, ImageView iv) {
        Glide.with(context)
                .load(mUrl)
                .error(R.drawable.icon_taxi_selected)
                .into(iv);
    }

    /**
     * Reads the whole response body line by line and joins the lines without newlines. Any failure
     * is logged and leaves the result empty, so the parser later receives "".
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Builds a Directions request with JSON output. For example, origin (1.5, 2.25) becomes
     * "origin=1.5,2.25", followed in the same way by the destination and "sensor=false".
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + ","
                + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + ","
                + dest.longitude;


        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        return "https://maps.googleapis.com/maps/api/directions/"
                + output + "?" + parameters;
    }

    /**
     * Downloads the route on a background thread, then starts ParserTask from the main thread with
     * the raw text.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }

    /** A class to parse the Google Directions response in JSON format */
    private class ParserTask extends
            AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {

            if (result == null) {
                return;
            }
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            // Traversing through all the routes
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));

                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }
                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                // Every route gets a 4-pixel red line, but only the options of the last route
                // reach addPolyline.
                lineOptions.width(4);
                lineOptions.color(Color.RED);


            }
            try {
                // Drawing the polyline of the last route in the Google Map
                googleMap.addPolyline(lineOptions);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops the handler runnable and removes every marker and line from the map.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        googleHandler.removeCallbacks(runnable);
        googleMap.clear();
    }

    /**
     * Connects only a client that already exists. A new client is created through
     * showLocationDialog or onActivityResult.
     */
    @Override
    public void onStart() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        super.onStart();
    }

    /**
     * Clearing the map removes the markers and route, while PicklatLng and DestLatLng keep their
     * values.
     */
    @Override
    public void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        googleMap.clear();
        Log.e("BookTaxiForLaterFrag", "OnStop");
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("BookTaxiForLaterFrag", "OnPause");
    }

    /**
     * Reached after the location settings screen opened by showLocationDialog returns. It builds
     * or reconnects the client whatever the result code is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initilizegoogleClient();
        Log.e("fragment", "onActivityResult");
    }

    /**
     * When neither the GPS nor the network provider is on, it offers the system location settings,
     * whose return is handled in onActivityResult. Otherwise it starts or reconnects the location
     * client.
     */
    public void showLocationDialog()

    {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gpsEnabled && !networkEnabled) {
            // Notify user to enable his GPS/network

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    getActivity());


            // set title
            alertDialogBuilder.setTitle(R.string.gps_not_found_title);

            // set dialog message
            alertDialogBuilder
                    .setMessage(R.string.gps_not_found_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivityForResult(new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                        }
                    })
                    .setNegativeButton(R.string.no, null);

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } else {
            initilizegoogleClient();
        }
    }

    /**
     * Builds the client only once and connects it on every call. onConnected needs a location
     * permission and a last known location. It writes the first geocoder result into the pickup
     * strings and shows it as "address,country". It redraws the route if a destination is fixed,
     * starts updates and zooms to level 15.
     */
    private void initilizegoogleClient() {

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            if (mLastLocation != null) {

                                // get address name from location
                                Geocoder geocoder = new Geocoder(
                                        getActivity(), Locale.getDefault());
                                try {
                                    List<Address> addresses = geocoder.getFromLocation(
                                            mLastLocation.getLatitude(),
                                            mLastLocation.getLongitude(),
                                            1);

                                    // An empty geocoder result or a geocoder failure throws here
                                    // and is swallowed by the catch below, so location updates and
                                    // the camera move still happen.
                                    strPickupAddress = addresses.get(0).getAddressLine(0);
                                    strCity = addresses.get(0).getLocality();
                                    strState = addresses.get(0).getAdminArea();
                                    strPickupCounry = addresses.get(0).getCountryName();
                                    addresses.get(0).getPostalCode();

                                    Log.e("address", strCity + " , " + strState + " , " + strPickupCounry + " , " + strPickupAddress);
                                    edtPickupaddress.setText(strPickupAddress + "," + strPickupCounry);
                                    if (DestLatLng != null) {
                                        updateLocations();
                                    }
                                } catch (Exception ex) {

                                }

                                // From here on, updates only refresh mLastLocation; they do not
                                // move the camera or the pickup.
                                startLocationUpdates();


                                CameraUpdate miCamara = CameraUpdateFactory
                                        .newLatLngZoom(
                                                new LatLng(
                                                        mLastLocation
                                                                .getLatitude(),
                                                        mLastLocation.getLongitude()),
                                                15);
                                googleMap.animateCamera(miCamara, new GoogleMap.CancelableCallback() {

                                    @Override
                                    public void onFinish() {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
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
     * Posts the user id and the given coordinates. nearestResult replaces the stored taxis and
     * draws them.
     */
    public void getAllDriver(Context context, double mLati, double longti) {
        String strUrl = "";
        String mUserId = getPrefString(getActivity(), "id");
        try {
            strUrl = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(mUserId, "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("latitude", "UTF-8") + "="
                    + URLEncoder.encode(mLati + "", "UTF-8");
            strUrl = strUrl + "&" + URLEncoder.encode("longitude", "UTF-8") + "="
                    + URLEncoder.encode(longti + "", "UTF-8");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        boolean isInternetAvailable = new ConnectionCheck()
                .isNetworkConnected(getActivity());
        if (strUrl != null) {
            if (isInternetAvailable) {
                final String progressDiaMessage = getActivity()
                        .getResources().getString(
                                R.string.searching_nearest_taxi);
                final UniversalPostAsyncTask nearbyTask;
                nearbyTask = new UniversalPostAsyncTask(context, nearestResult,
                        WEBSERVICE_GET_NEAREST_DRIVER, strUrl, progressDiaMessage, false);
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        nearbyTask.execute();
                    }
                });
            } else {
                new ConnectionCheck().showconnectiondialog(getActivity()).show();
            }
        }
    }

    /**
     * Clears the map only when there are no destination or driver marker options, so a destination
     * marker survives a new pickup. The first call creates options anchored at the icon centre.
     * Later calls move the stored options and marker, then add a marker from those options and
     * keep markerPickup pointing at the newest one.
     */
    public void addPickupMarker(double latitude, double langitude) {
        if (destMarkerOption == null && driverMarkerOption == null) {
            googleMap.clear();
            currentMarker = null;
        }
        if (pickupMarkerOption == null) {
            pickupMarkerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.pick_pin_icon))
                    .anchor(0.5f, 0.5f)
                    .position(new LatLng(latitude, langitude));

            pickupMarkerOption.snippet("Pickup Location");
            markerPickup = googleMap.addMarker(pickupMarkerOption);
            CameraUpdateFactory.newLatLngZoom(pickupMarkerOption.getPosition(),
                    15);
        } else {
            pickupMarkerOption.position(new LatLng(latitude, langitude));
            pickupMarkerOption.snippet("Pickup Location");
            markerPickup.setPosition(new LatLng(latitude, langitude));
            markerPickup = googleMap.addMarker(pickupMarkerOption);
        }
    }

    /**
     * Adds one marker per stored taxi without removing earlier ones. Callers clear the map first
     * so that markers are not stacked on top of each other.
     */
    public void addNearestTaxi() {

        for (int i = 0; i < arlstNearestTaxi.size(); i++) {
            double dLat = Double.parseDouble(arlstNearestTaxi.get(i).getLatitude());
            double dLong = Double.parseDouble(arlstNearestTaxi.get(i).getLongitude());
            nearesTexiMarker = new MarkerOptions()
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.new_icon_car_pin_orange))
                    .position(new LatLng(dLat, dLong));
            googleMap.addMarker(nearesTexiMarker);

        }
    }

    /**
     * Resets every pickup field and writes the no-address text into both address fields. It nulls
     * both points, so the camera listener goes back to pickup mode. The selection flags are left
     * for the caller to reset.
     */
    void clearPick() {
        pickupMarkerOption = null;
        strPickupAddress = null;
        strCity = null;
        strState = null;
        strPickupCounry = null;

        ivPickupAddress.setImageResource(R.drawable.icon_fav_star_empty);
        edtdropoffaddress.setText(R.string.error_no_address_found);
        edtPickupaddress.setText(R.string.error_no_address_found);
        llPickup.setVisibility(View.VISIBLE);
        llDestination.setVisibility(View.INVISIBLE);
        PicklatLng = null;
        DestLatLng = null;
    }

    /**
     * Resets the destination state and sends 0.0 coordinates until a new destination is fixed.
     */
    private void clearDest() {
        destinationPlace = null;
        destMarkerOption = null;
        strdestinationAddress = null;
        destLatitude = 0.0;
        destLongitude = 0.0;
        ivdestinationAddress.setImageResource(R.drawable.icon_fav_star_empty);
        edtdropoffaddress.setText(getString(R.string.error_no_address_found));
        llPickup.setVisibility(View.VISIBLE);
        llDestination.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns this fragment without using the toolbar.
     */
    public Fragment setToolbar(Toolbar toolbar) {
        return this;
    }

    /**
     * Returns false when it handled back itself, by leaving destination mode with the pickup
     * cleared and the Request Taxi button shown again. Returns true when the caller should perform
     * its own back navigation.
     */
    public boolean goBack() {
        if (DestinationSelected) {
            clearPick();
            PickUpSelected = false;
            DestinationSelected = false;
            imgCenter.setBackgroundResource(R.drawable.pick_pin_icon);
            scrollViewCartype.setVisibility(View.GONE);
            btnRequestTaxi.setVisibility(View.VISIBLE);
            viewRequestTaxiLine.setVisibility(View.VISIBLE);
            btnBookNow.setVisibility(View.GONE);
            viewBookNowLine.setVisibility(View.GONE);
            googleMap.clear();
            currentMarker = null;
            addNearestTaxi();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates an instance lazily. onCreateView later overwrites the same static with whichever
     * instance was displayed.
     */
    public static BookTaxiForLaterFragment_New getInstant() {
        if (dashboardFragment == null) {
            dashboardFragment = new BookTaxiForLaterFragment_New();
        }

        return dashboardFragment;
    }

    /**
     * Requests high-accuracy fixes at the rates of UPDATE_INTERVAL and FASTEST_INTERVAL. This
     * happens only with fine location permission; coarse permission alone is not enough here.
     */
    private void startLocationUpdates() {
        Log.i("", "startLocationUpdates()");
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        if (checkPermission()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, new MyLocation());
        }
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }

    private class MyLocation implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            mLastLocation = location;
        }
    }

    /**
     * Creates the passenger marker the first time it is called, then only moves it to
     * mLastLocation while a location and a map exist.
     */
    private void displayLocation() {
        if (currentMarker == null) {
            showMarker();
        } else {
            if (mLastLocation != null) {
                if (googleMap != null) {
                    currentMarker.setPosition(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                }
            }
        }
    }

    /**
     * Replaces the passenger marker at mLastLocation, which must be non-null when this is called.
     */
    public void showMarker() {
        if (googleMap != null) {
            if (currentMarker != null) {
                currentMarker.remove();
            }
            MarkerOptions markerOption = new MarkerOptions().position(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
            currentMarker = googleMap.addMarker(markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pasenger_icon1)).snippet("Your Location"));
        }
    }

    void onFragmentResume() {
        // back from MyFavoriteFragment: the favourite it chose becomes the pickup
        if (!favoritePickupAddress.isEmpty()) {
            // strLat and strLong must parse as doubles here. Clearing the address afterwards makes
            // the favourite apply only once.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(strLat), Double.parseDouble(strLong)), 15));
            edtPickupaddress.setText(favoritePickupAddress);
            favoritePickupAddress = "";
        }
    }

    /**
     * Closing the dialog leaves this screen when a dashboard entry lies underneath it on the back
     * stack. It then calls onResume on the static instance, which here only runs the superclass
     * code.
     */
    public void showRequestSentSuccessfully(String strMsg) {
        final Dialog requestTaxiDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        requestTaxiDialog.setContentView(R.layout.popup_request_sent_successfully);
        requestTaxiDialog.setCancelable(true);
        requestTaxiDialog.setCanceledOnTouchOutside(true);

        TextViewPlus tvRequestSend = (TextViewPlus) requestTaxiDialog.findViewById(R.id.tvRequestSend);
        ImageButton btnClose = (ImageButton) requestTaxiDialog.findViewById(R.id.btnClose);
        tvRequestSend.setText(strMsg);
        btnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                requestTaxiDialog.dismiss();
                // closes the book-for-later map; the dashboard's home map (the first entry) stays
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    getFragmentManager().popBackStack();
                }
                dashboardFragment.onResume();
            }
        });

        requestTaxiDialog.show();
    }
}
