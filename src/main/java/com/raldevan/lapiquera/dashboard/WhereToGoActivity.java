/*
 * Runs the passenger's main map screen: it centres a Google map on the device, turns that position
 * into a pickup address, and shows nearby taxis, recent trips and premium places fetched from web
 * services. Picking a destination through the full-screen Places autocomplete draws a route. A
 * route drawn from that request stores the trip details in preferences and opens
 * ChooseCabFragment. Once preferences hold a booking id, a 5-second timer polls the driver status
 * and swaps fragments, markers and routes to match. State is shared through preferences
 * (booking_id, booking_type, isBooking, fromRequest, the two route caches) and through
 * source_info, destination_info and google_map, which stays null until onMapReady runs.
 */
package com.raldevan.lapiquera.dashboard;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.adapters.PlaceAutocompleteAdapter;
import com.raldevan.lapiquera.adapters.WhereToAdapter;
import com.raldevan.lapiquera.apiUtils.Utils;
import com.raldevan.lapiquera.asynctask.GetPostResponse;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseActivity;
import com.raldevan.lapiquera.bean.PremiumPlace;
import com.raldevan.lapiquera.bean.TaxiBean;
import com.raldevan.lapiquera.fragments.ChooseCabFragment;
import com.raldevan.lapiquera.fragments.CompleteRideInfoFragment;
import com.raldevan.lapiquera.fragments.PickupTimeScRideFragment;
import com.raldevan.lapiquera.fragments.ScheduleCountdownRideFragment;
import com.raldevan.lapiquera.fragments.ScheduleRideFragment;
import com.raldevan.lapiquera.help.HelpFragment;
import com.raldevan.lapiquera.helpers.PlaceInfo;
import com.raldevan.lapiquera.listener.MainAddFragmentListener;
import com.raldevan.lapiquera.login.NewLoginActivity;
import com.raldevan.lapiquera.myinbox.MyInboxFragment;
import com.raldevan.lapiquera.others.SetMarkers;
import com.raldevan.lapiquera.utils.ConnectionCheck;
import com.raldevan.lapiquera.utils.NotificationUtils;
import com.raldevan.lapiquera.utils.PicassoMarker;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map-ready callback and as the Google API client's auto-managed failure listener.
 * Through MainAddFragmentListener it also gives fragments addFragment, which tags each fragment
 * with its class name so the rest of the class can find it again.
 */
public class WhereToGoActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, MainAddFragmentListener {

    /**
     * Bias rectangle handed to the PlaceAutocompleteAdapter built in onCreate.
     */
    private static final LatLngBounds BOUNDS_CUBA = new LatLngBounds(
            new LatLng(20.155018, -74.045526), new LatLng(22.362945, -85.151788));
    Marker markerNearestTaxiDriver;
    LatLng SourceLatLng, DestiLatLng;
    private static final String TAG = "WhereToGoActivity";
    private Marker currentMarker;
    private boolean mMapIsTouched;
    private GoogleMap google_map;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private PlaceAutocompleteAdapter adapter;
    private PlaceInfo source_info, destination_info;
    private FusedLocationProviderClient fused_client;
    private ImageView img_my_location;
    private ActionBarDrawerToggle action_bar_drawer_toggle;
    private DrawerLayout drawerLayout;
    private NavigationView navigation_view;
    private Location my_location;
    // one listener: asking again with it replaces its earlier request
    private final MyLocation myLocationListener = new MyLocation();
    private Location mLastLocation;
    private GoogleApiClient google_api_client;
    private LatLng source_latlng;
    private SetMarkers setmarker;
    private LatLng my_location_latlng;
    private PicassoMarker nmarker;
    LatLng PicklatLng;
    LatLng DestLatLng = null;
    LocationManager manager;
    LatLng latLng;
    private boolean fromRequest = false;
    private boolean is_destination;

    LinearLayout llDestination, llPickup;
    private LinearLayout linear_layout_from;
    private AutoCompleteTextView tv_to_auto_complete;
    private LatLng destination_latlng;

    /**
     * Checked in onActivityResult: if either the chosen destination or the current pickup falls
     * inside, the ride is flagged premium under the name "Airport".
     */
    private LatLngBounds BOUNDS_AIRPORT = new LatLngBounds(
            new LatLng(22.996180, -82.410633), new LatLng(22.999148, -82.388889));

    private LatLngBounds BOUNDS_HABANA_ESTE = new LatLngBounds(
            new LatLng(23.057906, -82.098861), new LatLng(23.166530, -82.316871));
    boolean statusOfGPS;
    Context context;
    /**
     * Route length in kilometres, rounded to one decimal, computed by ParserTask from infoRide and
     * saved as the oficial_distance preference.
     */
    private double oficcialDistancekm;
    Button btn_nav_bar, btn_nav_back;
    String strPickupCounry = "Cuba";
    String strState = "La Habana";
    String strCity = "La Habana";
    String strPickupAddress = null;
    String strdestinationAddress = "";
    String strRemark = "";
    /**
     * Location request intervals in milliseconds: updates every 1000 ms, never faster than every
     * 900 ms, applied in startLocationUpdates.
     */
    private final int UPDATE_INTERVAL = 1 * 1000;
    private final int FASTEST_INTERVAL = 900;
    private LocationRequest locationRequest;
    private boolean reloadCat;
    RecyclerView recycler_view;
    private boolean PickUpSelected, DestinationSelected;
    private Place source_place;
    private Place destination_place;
    String strDestinationCountry = "", strDestinationCity = "";
    Place sourcePlace = null, destinationPlace = null;

    TextView whereTo;
    CardView card_viewWhereTo;
    Polyline myroute = null;

    /**
     * Created with the activity, so its posts run on the main thread; the polling timer uses it to
     * leave its background thread before touching views, preferences or AsyncTasks.
     */
    final Handler handler = new Handler();
    /**
     * Only used by stopDispatchTimer to drop pending mTimerRunnable posts.
     */
    final Handler handler2 = new Handler();
    /**
     * Non-null only while driver-status polling runs; startTimer creates a timer only when this is
     * null, and stoptimertask cancels it and sets it back to null.
     */
    private Timer timer;

    TimerTask timerTask;
    Runnable mTimerRunnable = null;
    int progress = 0;


    /**
     * Only when true does an unrecognised service status show the server message; the flag is then
     * reset, so the toast appears at most once per setting.
     */
    private boolean isCloseWaitProgrss;
    /**
     * Written by ParserTask on its background thread and read in its onPostExecute for the trip
     * distance and duration.
     */
    private InfoRide infoRide;
    MarkerOptions destMarkerOption = null;
    MarkerOptions pickupMarkerOption = null;
    /**
     * Route kind ("request" or "onWay") written by DownloadTask and read by ParserTask to choose
     * the cache key; being one shared field, the last download started decides it.
     */
    private String lineType;
    MarkerOptions driverMarkerOption = null;
    MarkerOptions nearesTexiMarker = null;
    private Marker markerPickup = null;
    private Marker markerDest = null;
    private Marker maekerDriver = null;

    String hello = "Good Morning, Sam";
    private LogUtils logUtils;
    /**
     * Recent-trip drop points shown in the last-trips list, filled by getLastTrip.
     */
    ArrayList<PlaceInfo> places = new ArrayList<PlaceInfo>();
    /**
     * Filled by gerPremiumPlaces; the airport pricing code searches it for the entry named
     * "Airport" to read its price.
     */
    ArrayList<PremiumPlace> premiumPlaces = new ArrayList<PremiumPlace>();

    /**
     * Nearby taxis from the latest getAllDriver response; it is emptied before each refill so the
     * markers match only the newest reply.
     */
    private ArrayList<TaxiBean> arlstNearestTaxi = new ArrayList<>();

    /**
     * Tells pickup and destination suggestions apart by the id of the clicked view. That needs the
     * AutoCompleteTextView itself as the view, which AutoCompleteTextViewClickListener supplies in
     * place of the list row.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter row at the clicked position gives the place id that the place-detail
            // lookup needs.
            String placeId = adapter.getItem(position).getPlaceId();
            if (view.getId() == R.id.from_tv_autocomplete) {
                Log.e(TAG, "Source Called");
                Places.GeoDataApi.getPlaceById(google_api_client, placeId).setResultCallback(source_callback);
            } else if (view.getId() == R.id.to_tv_autocomplete) {
                Log.e(TAG, "Destination Called");
                Places.GeoDataApi.getPlaceById(google_api_client, placeId).setResultCallback(destination_callback);
            }
            // The tag is the class name that addFragment uses, so this check keeps a second
            // ChooseCabFragment from stacking on top of one already shown.
            if (getSupportFragmentManager().findFragmentByTag(ChooseCabFragment.class.getName()) == null) {
                addFragment(new ChooseCabFragment(), true, false);
            }
        }
    };

    /**
     * Takes the detail result for a pickup suggestion. It copies the first place into source_info,
     * moves the camera to the centre of the place's viewport and redraws the markers with mode 0.
     * The buffer is released on both the failure path and the success path.
     */
    private ResultCallback<PlaceBuffer> source_callback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer placeBuffer) {
            if (!placeBuffer.getStatus().isSuccess()) {
                Log.e(TAG, "Query UnSuccessful");
                placeBuffer.release();
                return;
            }
            // A lookup by one id yields the matching place as the buffer's first entry.
            source_place = placeBuffer.get(0);
            // A null name or address stops the copy partway: setters already run keep their new
            // values and the rest keep the old ones.
            try {
                source_info.setName(source_place.getName().toString());
                source_info.setAddress(source_place.getAddress().toString());
                source_info.setId(source_place.getId());
                source_info.setLatlng(source_place.getLatLng());
            } catch (NullPointerException e) {
                Log.e(TAG, "onResult: NullPointerException: " + e.getMessage());
            }
            Log.e(TAG, "Source is " + source_place.toString());
            setmarker.moveCamera(new LatLng(source_place.getViewport().getCenter().latitude, source_place.getViewport().getCenter().longitude), google_map);
            setmarker.set_marker(source_info, destination_info, my_location_latlng, 0, google_map);
            placeBuffer.release();
        }
    };

    /**
     * Same as source_callback but for the destination; after copying into destination_info it
     * redraws the markers with mode 0 and then with mode 1.
     */
    private ResultCallback<PlaceBuffer> destination_callback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer placeBuffer) {
            if (!placeBuffer.getStatus().isSuccess()) {
                Log.e(TAG, "Query unsucessful");
                placeBuffer.release();
                return;
            }
            destination_place = placeBuffer.get(0);
            try {
                destination_info.setName(destination_place.getName().toString());
                destination_info.setAddress(destination_place.getAddress().toString());
                destination_info.setId(destination_place.getId());
                destination_info.setLatlng(destination_place.getLatLng());
            } catch (NullPointerException e) {
                Log.e(TAG, "onResult: NullPointerException: " + e.getMessage());
            }
            Log.e(TAG, "Destination is " + destination_place.toString());
            setmarker.moveCamera(new LatLng(destination_place.getViewport().getCenter().latitude, destination_place.getViewport().getCenter().longitude), google_map);
            setmarker.set_marker(source_info, destination_info, my_location_latlng, 0, google_map);
            setmarker.set_marker(source_info, destination_info, my_location_latlng, 1, google_map);
            placeBuffer.release();
        }
    };

    /**
     * The fragment's class name serves both as its tag and as its back-stack entry name. onKeyDown
     * depends on this, because it looks up the top entry's name with findFragmentByTag. With
     * addFirst set, the top entry is popped synchronously before the new fragment is added, so the
     * two do not stack.
     */
    @Override
    public void addFragment(Fragment fragment, boolean addToBackStack, boolean addFirst) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (addFirst) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate();
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.mainFrame, fragment, fragment.getClass().getName());

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }
        fragmentTransaction.commit();
    }

    /**
     * An open drawer takes the back press first; only a closed drawer lets the default back
     * handling pop fragments or finish.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window lay out past the screen insets, so the map can extend under the system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_where_to_go);

        // The map arrives asynchronously in onMapReady; every google_map call before that would
        // use a null reference.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_to_go);
        mapFragment.getMapAsync(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        // Drawer open and close events are routed through the toggle, and syncState makes it match
        // the drawer's current state.
        action_bar_drawer_toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);

        drawerLayout.addDrawerListener(action_bar_drawer_toggle);
        action_bar_drawer_toggle.syncState();

        context = this;


        btn_nav_bar = findViewById(R.id.btn_nav_bar);
        btn_nav_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "Nav bar button clicked");
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });


        // Leaving the route view: restores the search card, pickup row and menu button, clears the
        // map (which also rebuilds the location client), then pops the top fragment through
        // onBackPressed.
        btn_nav_back = findViewById(R.id.btn_nav_back);
        btn_nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linear_layout_from.setVisibility(View.VISIBLE);
                card_viewWhereTo.setVisibility(View.VISIBLE);
                btn_nav_bar.setVisibility(View.VISIBLE);
                btn_nav_back.setVisibility(View.GONE);
                clearMap();
                onBackPressed();
            }
        });


        TextView helloUser = findViewById(R.id.layout_say_hello);
        // Greets the user with a time-of-day string from Utils followed by the stored first name.
        helloUser.setText(getString(Utils.getHelloToUser()) + " " + getPrefString(this, "firstname"));

        navigation_view = findViewById(R.id.navigation_view);

        View headerView = navigation_view.getHeaderView(0);
        headerView.findViewById(R.id.actionProfile).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                runProfileIntent();
            }
        });

        TextView user_profile_name = headerView.findViewById(R.id.user_profile_name);
        user_profile_name.setText(getPrefString(this, "firstname") + " " + getPrefString(this, "lastname"));

        // Closes the drawer before acting on the chosen item; logout goes through a confirmation
        // dialog rather than leaving at once.
        navigation_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Log.e(TAG, "Inside click lisnetet" + item.getItemId());
                switch (item.getItemId()) {
                    case R.id.payment:
                        startActivity(new Intent(WhereToGoActivity.this, PaymentsActivity.class));
                        break;
                    case R.id.help:
                        startActivity(new Intent(WhereToGoActivity.this, HelpFragment.class));
                        break;
                    case R.id.trips:
                        startActivity(new Intent(WhereToGoActivity.this, MyTripsActivity.class));
                        break;
                    case R.id.refer:
                        startActivity(new Intent(WhereToGoActivity.this, ReferNowActivity.class));
                        break;
                    case R.id.logout:
                        btnLogout(WhereToGoActivity.this);
                        break;
                    case R.id.myInbox:
                        startActivity(new Intent(WhereToGoActivity.this, MyInboxFragment.class));
                        break;
                }

                return true;
            }
        });

        // Initialises the Places SDK with the maps key; the Autocomplete intent built in
        // callGoogleIntent needs this to have run first.
        com.google.android.libraries.places.api.Places.initialize(this, getString(R.string.google_maps_key));
        com.google.android.libraries.places.api.Places.createClient(this);

        // Auto-managed client tied to this activity's lifecycle. initilizegoogleClient builds a
        // client only when this field is null, so until clearMap or cancelProcess null it, this
        // client (without connection callbacks) is the one that gets reconnected.
        google_api_client = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(com.google.android.gms.location.places.Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();

        llDestination = findViewById(R.id.linear_layout_to);
        linear_layout_from = findViewById(R.id.linear_layout_from);
        // llPickup and linear_layout_from refer to the same view.
        llPickup = findViewById(R.id.linear_layout_from);

        tv_to_auto_complete = findViewById(R.id.to_tv_autocomplete);
        tv_from_auto_complete = findViewById(R.id.from_tv_autocomplete);
        // The pickup field cannot be typed into; its text comes from reverse geocoding in
        // onMapReady.
        tv_from_auto_complete.setEnabled(false);

        // The destination row starts hidden because the destination is picked through the
        // full-screen autocomplete opened from the where-to card.
        llDestination.setVisibility(View.GONE);

        source_info = new PlaceInfo();
        destination_info = new PlaceInfo();

        // Suggestions come from the geo-data client, biased to BOUNDS_CUBA, with no type filter.
        adapter = new PlaceAutocompleteAdapter(this, com.google.android.gms.location.places.Places.getGeoDataClient(this), BOUNDS_CUBA, null);
        setmarker = new SetMarkers(this);

        fused_client = LocationServices.getFusedLocationProviderClient(this);


        img_my_location = findViewById(R.id.img_my_location);
        // Custom my-location button, standing in for the map's built-in one, which onMapReady
        // hides.
        img_my_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no location fix yet: nothing to show
                if (my_location == null) {
                    return;
                }
                // The camera uses the live my_location, while the marker call gets
                // my_location_latlng, which is set only once in onMapReady.
                setmarker.moveCamera(new LatLng(my_location.getLatitude(), my_location.getLongitude()), google_map);
                setmarker.set_marker(source_info, destination_info, my_location_latlng, -1, google_map);

            }
        });


        card_viewWhereTo = findViewById(R.id.card_viewWhereTo);
        whereTo = findViewById(R.id.chose_where_to);
        // Opens the destination search; the chosen place comes back through onActivityResult.
        whereTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runSearchIntent();
                DestLatLng = null;
                DestinationSelected = true;
            }
        });

        // Reacts to local broadcasts: "registrationComplete" subscribes this device to the
        // "global" messaging topic, and "pushNotification" reads the message extra. It is
        // registered in onResume and unregistered in onPause, so it only hears broadcasts while
        // the screen is in front.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                } else if (intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                }
            }
        };

        // Both start network requests right away; the premium list has to arrive before airport
        // pricing can find an "Airport" price.
        runLastTrip();
        runPremiumPalces();

    }


    /**
     * Called from the main thread, runOnUiThread runs the runnable at once rather than queueing
     * it.
     */
    private void runSearchIntent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callGoogleIntent();
            }
        });
    }

    private void runLastTrip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLastTrip(context);
            }
        });
    }

    private void runProfileIntent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(context, ProfileActivity.class));
            }
        });
    }

    private void runPremiumPalces() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gerPremiumPlaces(context);
            }
        });
    }


    /**
     * Posts the url-encoded user_id to the last-trip service and shows at most the first two
     * trips. For example, five trips returned give two rows and one trip gives one row. Each entry
     * becomes a PlaceInfo whose id is the trip's user_id.
     */
    public void getLastTrip(Context context) {

        String userId = getPrefString(context, "id");
        String finalData = "";
        try {
            finalData = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean isConnected = new ConnectionCheck().isNetworkConnected(context);
        // When the device is offline, a connection dialog is shown instead of sending the request.
        if (finalData != null && isConnected) {
            String message = getResources().getString(R.string.please_wait);
            UniversalPostAsyncTask lastTripTask = new UniversalPostAsyncTask(false, context, WEBSERVICE_LAST_TRIP_HISTORY, finalData, message, new OnAsyncResult() {
                @Override
                public void onAsynResult(String result, Dialog progresDialog) {
                    Log.e("response", result);
                    // "error" is the post task's failure marker; no rows are built, but the dialog
                    // is still dismissed below.
                    if (result.equalsIgnoreCase("error")) {
                    } else {
                        JSONObject mainObject;
                        try {
                            mainObject = new JSONObject(result);
                            String status = mainObject.getString("status");
                            String message = mainObject.getString("message");
                            if (status.equalsIgnoreCase("fail")) {
                                Toast.makeText(WhereToGoActivity.this, message, Toast.LENGTH_LONG).show();
                            } else if (status.equalsIgnoreCase("success")) {
                                JSONArray data = mainObject.getJSONArray("data");

                                int length = 0;
                                // Caps the loop at two entries without reading past the end of a
                                // shorter array.
                                if (data.length() > 0) {
                                    if (data.length() > 2) {
                                        length = 2;
                                    } else {
                                        length = data.length();
                                    }
                                    for (int i = 0; i < length; i++) {
                                        JSONObject object = data.getJSONObject(i);
                                        String userId = object.getString("user_id");
                                        String dropPoint = object.getString("drop_point");
                                        String fullDropoffAddress = object.getString("full_dropoff_address");
                                        String dropLatitude = object.getString("drop_latitude");
                                        String dropLongitude = object.getString("drop_longitude");
                                        String isPremium = object.getString("is_premium");

                                        PlaceInfo placeInfo = new PlaceInfo();
                                        placeInfo.setId(userId);
                                        placeInfo.setName(dropPoint);
                                        placeInfo.setAddress(fullDropoffAddress);
                                        placeInfo.setLatlng(new LatLng(Double.valueOf(dropLatitude), Double.valueOf(dropLongitude)));
                                        // The server sends the premium flag as a string; only "1"
                                        // counts as premium.
                                        placeInfo.setPremium((isPremium.equals("1")) ? true : false);
                                        places.add(placeInfo);
                                    }
                                    // The list is set up only when the response has at least one
                                    // trip, so an empty reply leaves it unset.
                                    recycler_view = findViewById(R.id.recycler_view_lastTrips);
                                    recycler_view.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                                    recycler_view.setItemAnimator(new DefaultItemAnimator());
                                    recycler_view.setAdapter(new WhereToAdapter(places, context));

                                    if (progresDialog.isShowing()) {
                                        progresDialog.dismiss();
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                    // Reached after success, failure, "error" and JSON exceptions alike, so the
                    // progress dialog never stays up.
                    if (progresDialog.isShowing()) {
                        progresDialog.dismiss();
                    }
                }
            });
            lastTripTask.execute();
        } else {
            new ConnectionCheck().showconnectiondialog(context).show();
        }
    }

    /**
     * Requests only the ID, NAME and LAT_LNG fields, which are all that onActivityResult reads;
     * reading any other place field there would need it added to this list. Suggestions are
     * filtered by country code and biased to the given rectangle.
     */
    private void callGoogleIntent() {
        List<com.google.android.libraries.places.api.model.Place.Field> fields = Arrays.asList(com.google.android.libraries.places.api.model.Place.Field.ID, com.google.android.libraries.places.api.model.Place.Field.NAME, com.google.android.libraries.places.api.model.Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .setCountry("CU")
                .setLocationBias(RectangularBounds.newInstance(
                        new LatLng(20.211391, -74.272977), new LatLng(21.848643, -84.881061)))
                .build(WhereToGoActivity.this);
        // The result returns under AUTOCOMPLETE_REQUEST_CODE, which onActivityResult checks.
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);


    }


    /**
     * Builds a location and geo-data client only when the field is null, and otherwise reconnects
     * the existing one. The connection callbacks below belong only to clients built here. On
     * connect, the last location fills the pickup strings, starts updates and animates the camera.
     */
    private void initilizegoogleClient() {
        if (google_api_client == null) {
            google_api_client = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            // With neither fine nor coarse location granted, the connection leaves
                            // my_location untouched and does nothing more.
                            if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            } else
                                my_location = LocationServices.FusedLocationApi.getLastLocation(google_api_client);
                            if (my_location != null) {
                                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                                try {
                                    // Asks for a single address; no result or a geocoder failure
                                    // lands in the empty catch, and the pickup strings keep their
                                    // previous values.
                                    List<Address> listAddresses = geocoder.getFromLocation(my_location.getLatitude(), my_location.getLongitude(), 1);

                                    strPickupAddress = listAddresses.get(0).getAddressLine(0);
                                    strCity = listAddresses.get(0).getLocality();
                                    strState = listAddresses.get(0).getAdminArea();
                                    strPickupCounry = listAddresses.get(0).getCountryName();
                                    String strZip = listAddresses.get(0).getPostalCode();
                                } catch (Exception ee) {

                                }
                                // Called inside onConnected, so the client is connected, as
                                // startLocationUpdates requires.
                                startLocationUpdates();
                                // Animates to zoom 13 on the device; google_map must already be
                                // set by onMapReady.
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                        new LatLng(my_location.getLatitude(), my_location.getLongitude()), 13);
                                google_map.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onFinish() {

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
                    .addApi(com.google.android.gms.location.places.Places.GEO_DATA_API)
                    .build();
            google_api_client.connect();
        } else {
            google_api_client.connect();
        }
    }

    /**
     * Quietly does nothing unless the client is connected and fine location is granted. Each call
     * replaces earlier requests because it always passes the same listener.
     */
    private void startLocationUpdates() {
        if (google_api_client.isConnected()) {
            locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(UPDATE_INTERVAL)
                    .setFastestInterval(FASTEST_INTERVAL);

            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(google_api_client, locationRequest, myLocationListener);
            }
        }
    }

    /**
     * When device location is off, shows a title-and-message dialog with no buttons. A permission
     * toast appears only in that same case, when storage or coarse location is also missing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isLocationEnabled(this)) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            builder.setTitle("Lcoation Services Disabled")
                    .setMessage("Please Turn Your GPS Location On!")
                    .show();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Please give app permissions in Settings for the app to work!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Disconnects so location updates stop while the screen is hidden; onResume reconnects through
     * initilizegoogleClient.
     */
    @Override
    public void onStop() {
        if (google_api_client != null)
            google_api_client.disconnect();
        super.onStop();

    }

    /**
     * Stops driver polling while the screen is hidden; onResume starts it again through
     * startBookingTrack when a booking id is still stored.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferenceUtil.getBoolean("is_cancel_dialog_visible", false);
        stoptimertask();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("DashboardFragment", "onResume");

        // Order: ask for location permission, connect the client, then restore any active booking.
        checkLocationPermissionEnableorNot();
        initilizegoogleClient();
        // A non-empty booking_id means a booking is in progress and the screen must show its state
        // rather than the search card.
        if (!getPrefString(getBaseContext(), "booking_id", "").isEmpty()) {
            Log.e("BOOKING ID", "" + getPrefString(getBaseContext(), "booking_id"));

            if (getPrefString(this, "booking_type").equalsIgnoreCase("instance")) {
                Log.e("BOOKING TYPE", "" + getPrefString(getBaseContext(), "booking_type"));
                card_viewWhereTo.setVisibility(View.GONE);
                btn_nav_back.setVisibility(View.GONE);
                btn_nav_bar.setVisibility(View.VISIBLE);
            }
            // scDateLong is the scheduled pickup time in epoch milliseconds. A "pre" booking ten
            // minutes ahead gives differTime 600000, which is positive, so the countdown fragment
            // is shown. Once that time has passed, or for an "instance" booking, the else branch
            // starts driver polling.
            long time = SharedPreferenceUtil.getLong("scDateLong", 0);
            Calendar cal = Calendar.getInstance();
            long differTime = time - cal.getTimeInMillis();
            if (getPrefString(this, "booking_type").equalsIgnoreCase("pre") && differTime > 0) {
                card_viewWhereTo.setVisibility(View.GONE);
                btn_nav_back.setVisibility(View.GONE);
                btn_nav_bar.setVisibility(View.VISIBLE);
                if (getSupportFragmentManager().findFragmentByTag(ScheduleCountdownRideFragment.class.getName()) == null) {
                    addFragment(new ScheduleCountdownRideFragment(), true, false);
                }
            } else {
                startBookingTrack();
            }
        }

        // The same receiver is registered once per action name and removed for all of them by one
        // unregister call in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("inboxNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(this);
    }

    /**
     * Handles back only when the fragment back stack is not empty. The top entry's name is used as
     * a tag to find the showing fragment, whose goBack decides whether this class handles the
     * press. ChooseCabFragment always swallows back, and any other case falls through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            int fragNum = getSupportFragmentManager().getBackStackEntryCount() - 1;
            String currentTag = getSupportFragmentManager().getBackStackEntryAt(fragNum).getName();
            Fragment currentFrag = getSupportFragmentManager().findFragmentByTag(currentTag);

            if (currentFrag instanceof ScheduleCountdownRideFragment) {
                boolean isOnBackClick = ((ScheduleCountdownRideFragment) currentFrag).goBack();
                if (isOnBackClick) {
                    getSupportFragmentManager().popBackStack();
                    // Pops the countdown fragment and adds a fresh one on top.
                    addFragment(new ScheduleCountdownRideFragment(), true, false);
                    google_map.setMinZoomPreference(15.0f);
                    // With a minimum zoom preference of 15, the requested zoom of 5 is clamped, so
                    // the camera ends at zoom 15 over the pickup.
                    google_map.moveCamera(CameraUpdateFactory.newLatLngZoom(source_info.getLatlng(), 5));
                    return true;
                }
            } else if (currentFrag instanceof ScheduleRideFragment) {
                boolean isOnBackClick = ((ScheduleRideFragment) currentFrag).goBack();
                if (isOnBackClick) {
                    getSupportFragmentManager().popBackStack();
                    if (getSupportFragmentManager().findFragmentByTag(ChooseCabFragment.class.getName()) == null) {
                        addFragment(new ChooseCabFragment(), true, false);
                    }
                    return true;
                }

            } else if (currentFrag instanceof PickupTimeScRideFragment) {
                boolean isOnBackClick = ((PickupTimeScRideFragment) currentFrag).goBack();
                if (isOnBackClick) {
                    getSupportFragmentManager().popBackStack();
                    if (getSupportFragmentManager().findFragmentByTag(ChooseCabFragment.class.getName()) == null) {
                        addFragment(new ChooseCabFragment(), true, false);
                    }
                    return true;
                }
            } else if (currentFrag instanceof ChooseCabFragment) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both coarse and fine location must already be granted to skip the request; otherwise only
     * coarse location is requested, with request code 0.
     */
    private void checkLocationPermissionEnableorNot() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.e("DashboardFragment", "Location Permisssion is Given");
        } else {
            Log.e("DashboardFragment", "Location Permisssion is Not Given");
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
    }

    /**
     * Sets isBooking, which the timer checks on every tick. The timer is stopped before it starts,
     * so repeated calls leave only one running.
     */
    public void startBookingTrack() {
        if (!getPrefString(this, "booking_id").isEmpty()) {
            setPrefBoolean(this, "isBooking", true);
            stoptimertask();
            startTimer();

        }
    }

    SupportMapFragment mapFragment;

    /**
     * Styles the map, then, with location permission, turns on the my-location layer and reads the
     * last location. That location sets my_location, my_location_latlng and source_info, fills the
     * pickup field and fetches nearby taxis. Later route drawing and airport checks rely on the
     * values set here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        google_map = googleMap;

        try {
            // Customize the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = google_map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.style_json));

            // setMapStyle returns false when the raw JSON style cannot be parsed; the default
            // style then stays in place.
            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style. Error: ", e);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            google_map.setMyLocationEnabled(true);
            // Shows the blue-dot layer but hides its button, because img_my_location takes that
            // role.
            google_map.getUiSettings().setMyLocationButtonEnabled(false);
            fused_client.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        Log.e(TAG, "My Location is " + String.valueOf(location.getLatitude()));
                        my_location = location;
                        my_location_latlng = new LatLng(my_location.getLatitude(), my_location.getLongitude());

                        google_map.setMinZoomPreference(13.0f);
                        // The minimum zoom of 13 set just above clamps the requested zoom of 5, so
                        // the camera opens at zoom 13.
                        google_map.moveCamera(CameraUpdateFactory.newLatLngZoom(my_location_latlng, 5));

                        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                        List<Address> listAddresses = null;
                        try {
                            // One address is requested. An empty list throws
                            // IndexOutOfBoundsException, which skips everything below, including
                            // the nearby-taxi fetch.
                            listAddresses = geocoder.getFromLocation(my_location_latlng.latitude, my_location_latlng.longitude, 1);
                            source_info.setName(listAddresses.get(0).getAddressLine(0));
                            source_info.setAddress(listAddresses.get(0).getAddressLine(0));
                            source_info.setLatlng(my_location_latlng);

                            strPickupAddress = listAddresses.get(0).getAddressLine(0);
                            strCity = listAddresses.get(0).getLocality();
                            strState = listAddresses.get(0).getAdminArea();
                            strPickupCounry = listAddresses.get(0).getCountryName();
                            tv_from_auto_complete.setText(listAddresses.get(0).getAddressLine(0));
                            getAllDriver(WhereToGoActivity.this, my_location.getLatitude(), my_location.getLongitude());

                        } catch (IOException | IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }


                }
            })

                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "Getting location failed");
                            Toast.makeText(WhereToGoActivity.this, "Getting Location failed", Toast.LENGTH_SHORT).show();
                        }
                    });
        }


    }


    /**
     * On KitKat and newer, reads the location mode and treats anything but off as enabled; a
     * missing setting counts as disabled. Older versions count location as enabled when the
     * allowed-providers string is not empty.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {

            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    private AutoCompleteTextView tv_from_auto_complete;
    /**
     * Request code that ties the autocomplete result to onActivityResult.
     */
    int AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * Failure listener needed by enableAutoManage; failures are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * Reconnects the location client, then handles a successful autocomplete result. It
     * reverse-geocodes the place to fill destination_info, draws the route, sets the premium
     * preferences and logs a "search" action. A geocoder IOException skips all of that, including
     * the route.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initilizegoogleClient();
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE && resultCode == RESULT_OK) {

            com.google.android.libraries.places.api.model.Place place = Autocomplete.getPlaceFromIntent(data);
            CameraUpdate locationCam = CameraUpdateFactory.newLatLng(place.getLatLng());
            latLng = place.getLatLng();
            Geocoder geocoder;
            geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses;
            try {
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                destination_info.setName(place.getName());
                // The name comes from the autocomplete place and the address line from the
                // geocoder; the geocoder's first result is assumed to exist.
                destination_info.setAddress(addresses.get(0).getAddressLine(0));
                destination_info.setId(place.getId());
                destination_info.setLatlng(place.getLatLng());
                strdestinationAddress = place.getName();
                tv_to_auto_complete.setText(place.getName());
                // Starts the route download before the premium preferences are written below; both
                // run on the main thread.
                setDrawAndMarkers(latLng);
                // If the pickup is inside BOUNDS_AIRPORT while the destination is elsewhere, the
                // ride is still premium. The price then comes from the premiumPlaces entry named
                // "Airport"; if no such entry has loaded yet, premium_price keeps whatever it held
                // before.
                if (BOUNDS_AIRPORT.contains(new LatLng(latLng.latitude, latLng.longitude))
                        || BOUNDS_AIRPORT.contains(new LatLng(source_info.getLatlng().latitude, source_info.getLatlng().longitude))) {
                    setPrefBoolean(context, "premium", true);
                    setPrefString(context, "premium_name", "Airport");
                    for (PremiumPlace value : premiumPlaces) {
                        if (value.getPlaceName().equals("Airport")) {
                            setPrefString(context, "premium_price", value.getPrice());
                            break;
                        }
                    }
                } else {
                    setPrefBoolean(context, "premium", false);
                    setPrefString(context, "premium_name", "");
                    setPrefString(context, "premium_price", "");
                }
                setLog(this, "search");
            } catch (IOException e) {
                e.printStackTrace();
            }

            statusOfGPS = true;
            if (statusOfGPS == false) {
                showAllowLocationPermissionDialog();
                Log.e("DashboardFragment", "GPS Is Turned Off");
            } else {
                latLng = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);
                DestLatLng = null;
                DestinationSelected = true;

            }

        }

    }

    /**
     * Bounds test that allows for boxes crossing the 180th meridian. With southwest longitude 170
     * and northeast longitude -170, a point at 175 passes the first half of the OR and is inside,
     * while a point at 0 fails both halves. Latitude must always lie between southwest and
     * northeast inclusive.
     */
    protected boolean constainsCoordenates(LatLngBounds latLngBounds, LatLng point) {
        double latitude = point.latitude;
        double longitude = point.longitude;
        boolean foundLatitude = false;
        boolean foundLongitude = false;

        if ((latLngBounds.southwest.latitude <= latitude) && (latitude <= latLngBounds.northeast.latitude)) {
            foundLatitude = true;
        }
        if (latLngBounds.southwest.longitude <= latLngBounds.northeast.longitude) {
            // if bounds doesn't cross the 180th meridian
            if ((latLngBounds.southwest.longitude <= longitude) && (longitude <= latLngBounds.northeast.longitude)) {
                foundLongitude = true;
            }
        } else {
            // if bounds does cross the 180th meridian
            if ((latLngBounds.southwest.longitude <= longitude) || (longitude <= latLngBounds.northeast.longitude)) {
                foundLongitude = true;
            }
        }
        return foundLatitude && foundLongitude;
    }


    /**
     * Sets fromRequest, which tells ParserTask that this route is a new trip request to store and
     * to follow with ChooseCabFragment. It hides the search UI and draws the route from the device
     * position in my_location_latlng, not from source_info.
     */
    public void setDrawAndMarkers(LatLng whereToLatLng) {
        setmarker.moveCamera(new LatLng(whereToLatLng.latitude, whereToLatLng.longitude), google_map);
        setmarker.set_marker(source_info, destination_info, my_location_latlng, 1, google_map);
        setPrefBoolean(this, "fromRequest", true);
        card_viewWhereTo.setVisibility(View.GONE);
        linear_layout_from.setVisibility(View.GONE);
        btn_nav_back.setVisibility(View.VISIBLE);
        btn_nav_bar.setVisibility(View.GONE);
        drawLineBetweenSourceDestination(my_location_latlng, whereToLatLng);
    }

    /**
     * Builds a directions URL with the routes key and starts a download tagged "request".
     */
    private void drawLineBetweenSourceDestination(LatLng sourceLatLng, LatLng destinationLatLng) {
        String url = DirectionsUtils.getDirectionsUrl(sourceLatLng, destinationLatLng, getString(R.string.google_maps_routes));
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(url, "request");
    }

    /**
     * Blocking, non-cancelable dialog; its button dismisses it and opens the system location
     * settings.
     */
    public void showAllowLocationPermissionDialog() {
        final Dialog dialogAllowLocation = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialogAllowLocation.setContentView(R.layout.popup_allow_location_request);
        dialogAllowLocation.setCancelable(false);
        dialogAllowLocation.setCanceledOnTouchOutside(false);
        Button btnAllow = dialogAllowLocation.findViewById(R.id.btnAllow);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAllowLocation.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                dialogAllowLocation.cancel();
            }
        });
        dialogAllowLocation.show();
    }

    /**
     * Blocking HTTP GET done on a worker thread by DownloadTask. Response lines are joined without
     * separators, which still gives valid JSON. Any failure during connect or read is logged and
     * an empty string is returned, which ParserTask then fails to parse, so no route is drawn.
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
     * Timer Work
     */
    public class getBookedTexiDeriverTask extends AsyncTask<String, String, String> {
        String userid = "", booking_id = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Preferences are read on the main thread before the background request starts.
            try {
                userid = getPrefString(WhereToGoActivity.this, "id");
                booking_id = getPrefString(WhereToGoActivity.this, "booking_id");
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            String data = "";
            try {
                data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
                data += "&" + URLEncoder.encode("job_id", "UTF-8") + "=" + URLEncoder.encode(booking_id, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            GetPostResponse getPostResponse = new GetPostResponse();
            // Jsonobj from url
            return getPostResponse.GetResponse(WEBSERVICE_GET_DRIVER, data);
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Log.e("Timer RESPONSE NEW", result);
            // A failed request does nothing; the next timer tick polls again.
            if (result.equalsIgnoreCase("error")) {
            } else {
                JSONObject mainObject;
                try {
                    mainObject = new JSONObject(result);
                    if (!mainObject.getString("status").equals("fail")) {

                        // The raw service status is stored; only "pending" marks the cab search as
                        // visible.
                        String service = mainObject.getString("service");  //pending , onway
                        setPrefString(WhereToGoActivity.this, "service", service);

                        if (mainObject.getString("service").equalsIgnoreCase("pending")) {
                            SharedPreferenceUtil.putValue("is_search_cabs_visible", true);
                            Log.e("DashboardFragment", "IS_SEARCH_CABS_VISIBLE TRUE");
                        } else {
                            SharedPreferenceUtil.putValue("is_search_cabs_visible", false);
                            Log.e("DashboardFragment", "IS_SEARCH_CABS_VISIBLE FALSE");
                        }

                        if (!mainObject.getString("service").equalsIgnoreCase("fail")) {


                            // Trip over: opens the fare and rating screen with driver and booking
                            // data, then stops polling and resets the map, fields and booking
                            // preferences. The booking id is read for the intent before it is
                            // cleared below, so these two steps cannot swap places.
                            if (mainObject.getString("service").equalsIgnoreCase("finished")) {
                                stopDispatchTimer();
                                serviceType = service;
                                JSONObject driver_info = mainObject.getJSONObject("driver_info");
                                String driver_id = driver_info.getString("id");
                                String driver_profile_photo = driver_info.getString("profie_photo");
                                Intent fareRate = new Intent(WhereToGoActivity.this, FareAndRateActivity.class);
                                fareRate.putExtra("driver_id", driver_id);
                                fareRate.putExtra("booking_id", getPrefString(WhereToGoActivity.this, "booking_id"));
                                fareRate.putExtra("driver_name", getPrefString(WhereToGoActivity.this, "driver_name"));
                                fareRate.putExtra("costRide", SharedPreferenceUtil.getString("costRide", ""));
                                fareRate.putExtra("driver_rofie_photo", driver_profile_photo);
                                startActivity(fareRate);

                                setPrefBoolean(WhereToGoActivity.this, "isBooking", false);
                                stoptimertask();
                                hideDrivermarker();
                                /*Reset Default*/
                                card_viewWhereTo.setVisibility(View.VISIBLE);
                                getSupportFragmentManager().popBackStackImmediate();
                                DestinationSelected = false;
                                clearMap();
                                setPrefBoolean(WhereToGoActivity.this, "fromRequest", false);
                                PicklatLng = null;
                                DestLatLng = null;
                                PickUpSelected = false;
                                google_map.clear();
                                currentMarker = null;
                                clearDriverPrefsData();
                                SharedPreferenceUtil.putValue(IS_JOB_IS_RUNNING, false);
                                SharedPreferenceUtil.putValue("driver_latitude", "");
                                SharedPreferenceUtil.putValue("driver_longitude", "");

                                SharedPreferenceUtil.putValue("request_taxi", false);
                                SharedPreferenceUtil.putValue("is_on_job", true);
                                SharedPreferenceUtil.putValue("is_booking_taxi_success", false);
                                // With booking_id empty, the next onResume no longer restores a
                                // booking.
                                setPrefString(WhereToGoActivity.this, "booking_id", "");
                                setPrefString(WhereToGoActivity.this, "booking_type", "");

                            } else if (mainObject.getString("service").equalsIgnoreCase("arrived")) {
                                stopDispatchTimer();
                                SharedPreferenceUtil.putValue("is_visible_retry_button", false);
                                JSONObject driver_info = mainObject.getJSONObject("driver_info");
                                String driver_id = driver_info.getString("id");
                                String driver_name = driver_info.getString("name");
                                String driver_mobile = driver_info.getString("mobile");
                                String driver_profile_photo = driver_info.getString("profie_photo");
                                String driver_latitude = driver_info.getString("latitude");
                                String driver_longitude = driver_info.getString("longitude");
                                String driver_model = driver_info.getString("model");
                                String driver_number_plate = driver_info.getString("number_plate");
                                String driver_rating = driver_info.getString("driver_rating");

                                setPrefString(WhereToGoActivity.this, "driver_id", driver_id);
                                setPrefString(WhereToGoActivity.this, "driver_name", driver_name);
                                setPrefString(WhereToGoActivity.this, "driver_mobile", driver_mobile);
                                setPrefString(WhereToGoActivity.this, "driver_rofie_photo", driver_profile_photo);
                                setPrefString(WhereToGoActivity.this, "driver_car_model", driver_model);
                                setPrefString(WhereToGoActivity.this, "driver_car_number_plate", driver_number_plate);
                                setPrefString(WhereToGoActivity.this, "driver_rating", driver_rating);
                                SharedPreferenceUtil.putValue("driver_latitude", driver_latitude);
                                SharedPreferenceUtil.putValue("driver_longitude", driver_longitude);
                                llDestination.setVisibility(View.GONE);
                                llPickup.setVisibility(View.GONE);

                                SharedPreferenceUtil.putValue(IS_JOB_IS_RUNNING, true);
                                SharedPreferenceUtil.putValue("is_booking_taxi_success", false);
                                SharedPreferenceUtil.putValue("is_on_job", true);

                                // serviceType holds the last status acted on. Polls returning
                                // "arrived", then "arrived" again, show the popup only once,
                                // because the second poll finds serviceType already equal.
                                if (!serviceType.equalsIgnoreCase(service)) {
                                    serviceType = service;
                                    addDriverTaxiPosition(Double.parseDouble(driver_latitude), Double.parseDouble(driver_longitude), "arrived");
                                    final Dialog dialog = new Dialog(WhereToGoActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                                    dialog.setContentView(R.layout.popup_request_sent_successfully);
                                    dialog.setCancelable(false);
                                    final TextView tvRequestSend = dialog.findViewById(R.id.tvRequestSend);
                                    final ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                                    tvRequestSend.setText(R.string.taxt_is_arrived_message);
                                    btnClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                    // Pops the showing fragment, then adds the ride-info fragment
                                    // if none is tagged yet.
                                    getSupportFragmentManager().popBackStackImmediate();
                                    if (getSupportFragmentManager().findFragmentByTag(CompleteRideInfoFragment.class.getName()) == null) {
                                        addFragment(new CompleteRideInfoFragment(), true, false);
                                    }
                                }
                            } else if (mainObject.getString("service").equalsIgnoreCase("taxi_cancelled")) {
                                stopDispatchTimer();
                                stoptimertask();
                                cancelProcess();
                                SharedPreferenceUtil.putValue("is_on_job", false);
                                card_viewWhereTo.setVisibility(View.VISIBLE);
                                getSupportFragmentManager().popBackStackImmediate();

                                final Dialog dialog = new Dialog(WhereToGoActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                                dialog.setContentView(R.layout.popup_request_sent_successfully);
                                dialog.setCancelable(false);

                                final TextView tvRequestSend = dialog.findViewById(R.id.tvRequestSend);
                                final ImageButton btnClose = dialog.findViewById(R.id.btnClose);

                                tvRequestSend.setText(R.string.txt_taxi_cancel_messages);
                                btnClose.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                dialog.show();
                            } else if (mainObject.getString("service").equalsIgnoreCase("cant_find_location")) {
                                stopDispatchTimer();
                                SharedPreferenceUtil.putValue("is_visible_retry_button", false);
                                serviceType = service;
                                JSONObject driver_info = mainObject.getJSONObject("driver_info");
                                String driver_id = driver_info.getString("id");
                                String driver_name = driver_info.getString("name");
                                String driver_mobile = driver_info.getString("mobile");
                                String driver_profile_photo = driver_info.getString("profie_photo");
                                String driver_latitude = driver_info.getString("latitude");
                                String driver_longitude = driver_info.getString("longitude");
                                String driver_model = driver_info.getString("model");
                                String driver_number_plate = driver_info.getString("number_plate");

                                setPrefString(WhereToGoActivity.this, "driver_id", driver_id);
                                setPrefString(WhereToGoActivity.this, "driver_name", driver_name);
                                setPrefString(WhereToGoActivity.this, "driver_mobile", driver_mobile);
                                setPrefString(WhereToGoActivity.this, "driver_rofie_photo", driver_profile_photo);
                                SharedPreferenceUtil.putValue(IS_JOB_IS_RUNNING, false);
                                SharedPreferenceUtil.putValue("driver_latitude", driver_latitude);
                                SharedPreferenceUtil.putValue("driver_longitude", driver_longitude);
                                setPrefString(WhereToGoActivity.this, "driver_car_model", driver_model);
                                setPrefString(WhereToGoActivity.this, "driver_car_number_plate", driver_number_plate);
                                setPrefString(WhereToGoActivity.this, "driver_rating", driver_info.getString("driver_rating"));

                                SharedPreferenceUtil.putValue("is_booking_taxi_success", false);
                                SharedPreferenceUtil.putValue("is_on_job", true);

                                if (getSupportFragmentManager().findFragmentByTag(CompleteRideInfoFragment.class.getName()) == null) {
                                    addFragment(new CompleteRideInfoFragment(), true, false);
                                }

                            } else if (mainObject.getString("service").equalsIgnoreCase("onway")) {
                                stopDispatchTimer();
                                SharedPreferenceUtil.putValue("is_visible_retry_button", false);
                                llDestination.setVisibility(View.GONE);
                                if (card_viewWhereTo.getVisibility() == View.VISIBLE) {
                                    card_viewWhereTo.setVisibility(View.GONE);
                                    btn_nav_back.setVisibility(View.GONE);
                                    btn_nav_bar.setVisibility(View.VISIBLE);
                                }
                                SharedPreferenceUtil.putValue(IS_JOB_IS_RUNNING, true);

                                JSONObject driver_info = mainObject.getJSONObject("driver_info");
                                String driver_id = driver_info.getString("id");
                                String driver_name = driver_info.getString("name");
                                String driver_mobile = driver_info.getString("mobile");
                                String driver_profile_photo = driver_info.getString("profie_photo");
                                String driver_latitude = driver_info.getString("latitude");
                                String driver_longitude = driver_info.getString("longitude");
                                String driver_model = driver_info.getString("model");
                                String driver_number_plate = driver_info.getString("number_plate");
                                String driver_rating = driver_info.getString("driver_rating");

                                Log.e(TAG, "onPostExecute: " + service);

                                // Compared before driver_id is overwritten just below; reversing
                                // the two would always make it look like the same driver.
                                boolean isSameDriver = driver_id.equals(getPrefString(WhereToGoActivity.this, "driver_id", ""));
                                SharedPreferenceUtil.putValue("taxi_is_onway_searching_cab_cancel", true);

                                setPrefString(WhereToGoActivity.this, "driver_id", driver_id);
                                setPrefString(WhereToGoActivity.this, "driver_name", driver_name);
                                setPrefString(WhereToGoActivity.this, "driver_mobile", driver_mobile);
                                setPrefString(WhereToGoActivity.this, "driver_rofie_photo", driver_profile_photo);
                                setPrefString(WhereToGoActivity.this, "driver_car_model", driver_model);
                                setPrefString(WhereToGoActivity.this, "driver_car_number_plate", driver_number_plate);
                                setPrefString(WhereToGoActivity.this, "driver_rating", driver_rating);
                                SharedPreferenceUtil.putValue("driver_latitude", driver_latitude);
                                SharedPreferenceUtil.putValue("driver_longitude", driver_longitude);
                                llPickup.setVisibility(View.GONE);
                                llDestination.setVisibility(View.GONE);

                                SharedPreferenceUtil.putValue("is_booking_taxi_success", false);
                                SharedPreferenceUtil.putValue("is_on_job", true);

                                if (!serviceType.equalsIgnoreCase(mainObject.getString("service"))) {
                                    serviceType = mainObject.getString("service");
                                }

                                addDriverTaxiPosition(Double.parseDouble(driver_latitude), Double.parseDouble(driver_longitude), "onway");

                                if (getSupportFragmentManager().findFragmentByTag(CompleteRideInfoFragment.class.getName()) == null) {
                                    addFragment(new CompleteRideInfoFragment(), true, false);
                                } else if (!isSameDriver) {
                                    getSupportFragmentManager().popBackStack();
                                    if (getSupportFragmentManager().findFragmentByTag(CompleteRideInfoFragment.class.getName()) == null) {
                                        addFragment(new CompleteRideInfoFragment(), true, false);
                                    }
                                }
                            } else if (mainObject.getString("service").equalsIgnoreCase("onjob")) {
                                stopDispatchTimer();
                                JSONObject driver_info = mainObject.getJSONObject("driver_info");
                                String driver_id = driver_info.getString("id");
                                String driver_name = driver_info.getString("name");
                                String driver_mobile = driver_info.getString("mobile");
                                String driver_profile_photo = driver_info.getString("profie_photo");
                                String driver_latitude = driver_info.getString("latitude");
                                String driver_longitude = driver_info.getString("longitude");
                                String driver_model = driver_info.getString("model");
                                String driver_number_plate = driver_info.getString("number_plate");
                                String driver_rating = driver_info.getString("driver_rating");

                                SharedPreferenceUtil.putValue("is_visible_retry_button", false);
                                setPrefString(WhereToGoActivity.this, "driver_id", driver_id);
                                setPrefString(WhereToGoActivity.this, "driver_name", driver_name);
                                setPrefString(WhereToGoActivity.this, "driver_mobile", driver_mobile);
                                setPrefString(WhereToGoActivity.this, "driver_rofie_photo", driver_profile_photo);
                                setPrefString(WhereToGoActivity.this, "driver_car_model", driver_model);
                                setPrefString(WhereToGoActivity.this, "driver_car_number_plate", driver_number_plate);
                                setPrefString(WhereToGoActivity.this, "driver_rating", driver_rating);
                                SharedPreferenceUtil.putValue("onjob_driver_latitude", driver_latitude);
                                SharedPreferenceUtil.putValue("onjob_driver_longitude", driver_longitude);
                                SharedPreferenceUtil.putValue("driver_latitude", driver_latitude);
                                SharedPreferenceUtil.putValue("driver_longitude", driver_longitude);
                                llPickup.setVisibility(View.GONE);
                                llDestination.setVisibility(View.GONE);
                                mMapIsTouched = true;

                                SharedPreferenceUtil.putValue(IS_JOB_IS_RUNNING, true);
                                SharedPreferenceUtil.putValue("is_booking_taxi_success", false);
                                SharedPreferenceUtil.putValue("is_on_job", true);

                                if (!serviceType.equalsIgnoreCase(mainObject.getString("service"))) {
                                    serviceType = mainObject.getString("service");
                                }
                                addDriverTaxiPosition(Double.parseDouble(driver_latitude), Double.parseDouble(driver_longitude), "onjob");

                                if (getSupportFragmentManager().findFragmentByTag(CompleteRideInfoFragment.class.getName()) == null) {
                                    addFragment(new CompleteRideInfoFragment(), true, false);
                                }

                            } else {
                                if (isCloseWaitProgrss == true) {
                                    SharedPreferenceUtil.getBoolean("is_booking_taxi_success", false);
                                    isCloseWaitProgrss = false;
                                    Toast.makeText(WhereToGoActivity.this, mainObject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Ticks every 5000 ms, starting at once. Each tick is posted to the main thread and polls only
     * when isBooking is set. "instance" bookings poll every tick; other bookings poll only once
     * the scheduled time has passed. For a pickup 30 s ahead, the ticks at 0 to 25 s skip, and the
     * tick at 30 s, where differTime reaches 0, polls.
     */
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean isBooking = getPrefBoolean(WhereToGoActivity.this, "isBooking", false);
                                String bookingId = getPrefString(WhereToGoActivity.this, "booking_id");
                                if (isBooking) {
                                    if (getPrefString(WhereToGoActivity.this, "booking_type").equals("instance")) {
                                        new getBookedTexiDeriverTask().execute();
                                    } else {
                                        long time = SharedPreferenceUtil.getLong("scDateLong", 0);
                                        Calendar cal = Calendar.getInstance();
                                        long differTime = time - cal.getTimeInMillis();
                                        if (differTime <= 0) {
                                            new getBookedTexiDeriverTask().execute();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            timer.schedule(timerTask, 0, 5000);
        }
    }


    /**
     * Posts user_id and coordinates to the nearest-driver service and draws a car marker for each
     * taxi returned. The map is cleared first only when there is neither a booking id nor a
     * pending taxi request, so booking markers and routes are not wiped.
     */
    public void getAllDriver(Context context, double latitude, double longitude) {
        String userId = getPrefString(context, "id");
        String finalData = "";
        try {

            String data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
            data += "&" + URLEncoder.encode("latitude", "UTF-8") + "=" + URLEncoder.encode(latitude + "", "UTF-8");
            data += "&" + URLEncoder.encode("longitude", "UTF-8") + "=" + URLEncoder.encode(longitude + "", "UTF-8");
            finalData = data;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean isConnected = new ConnectionCheck().isNetworkConnected(context);

        if (finalData != null && isConnected) {
            String message = getResources().getString(R.string.searching_nearest_taxi);
            UniversalPostAsyncTask nearestDriverTask = new UniversalPostAsyncTask(false, context, WEBSERVICE_GET_NEAREST_DRIVER, finalData, message, new OnAsyncResult() {
                @Override
                public void onAsynResult(String result, Dialog progresDialog) {
                    Log.e("nearest: ", result);
                    if (result.equalsIgnoreCase("error")) {
                    } else {
                        try {
                            JSONObject mainObject = new JSONObject(result);
                            if (mainObject.getString("status").equalsIgnoreCase("success")) {
                                JSONArray taxiLocation = mainObject.getJSONArray("taxi_location");
                                boolean isEmpty = getPrefString(context, "booking_id").isEmpty();
                                if (isEmpty) {
                                    boolean isRequested = SharedPreferenceUtil.getBoolean("request_taxi", false);
                                    if (isRequested) {
                                        Log.e("DashboardFragment", "Booking Id is Empty Google Map not clear");
                                    } else {
                                        Log.e("DashboardFragment", "Booking Id is Empty Google Map gets clear");
                                        google_map.clear();
                                    }
                                } else {
                                    Log.e("DashboardFragment", "Booking Id is Empty Google Map not clear");
                                }

                                if (arlstNearestTaxi.size() > 0) {
                                    arlstNearestTaxi.clear();
                                    maekerDriver.remove();
                                }
                                // Rebuilds the list from this response alone, one TaxiBean per
                                // returned entry.
                                for (int i = 0; i < taxiLocation.length(); i++) {
                                    JSONObject taxi_locations = taxiLocation.getJSONObject(i);
                                    String taxi_id = taxi_locations.getString("taxi_id");
                                    String driver_latitude = taxi_locations.getString("latitude");
                                    String driver_longitude = taxi_locations.getString("longitude");
                                    String taxi_type = taxi_locations.getString("taxi_type");

                                    TaxiBean taxiBean = new TaxiBean();
                                    taxiBean.setTaxi_id(taxi_id);
                                    taxiBean.setLatitude(driver_latitude);
                                    taxiBean.setLongitude(driver_longitude);
                                    taxiBean.setTaxi_type(taxi_type);
                                    arlstNearestTaxi.add(taxiBean);
                                }
                                if (arlstNearestTaxi.size() > 0) {
                                    addNearestTaxi();
                                }
                            }

                        } catch (Exception ex) {
                        }
                    }
                    if (progresDialog.isShowing()) {
                        progresDialog.dismiss();
                    }
                }
            });
            nearestDriverTask.execute();
        } else {
            new ConnectionCheck().showconnectiondialog(context).show();
        }
    }

    /**
     * Adds one car marker per listed taxi; maekerDriver ends up holding only the last marker
     * added.
     */
    public void addNearestTaxi() {
        for (int i = 0; i < arlstNearestTaxi.size(); i++) {
            double driver_latitude = Double.parseDouble(arlstNearestTaxi.get(i).getLatitude());
            double driver_longitude = Double.parseDouble(arlstNearestTaxi.get(i).getLongitude());

            driverMarkerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_top))
                    .position(new LatLng(driver_latitude, driver_longitude))
                    .snippet("Driver Location");
            maekerDriver = google_map.addMarker(driverMarkerOption);
        }
    }

    /**
     * Blanks the stored booking and driver fields so no later screen shows the finished or
     * cancelled driver.
     */
    public void clearDriverPrefsData() {
        setPrefString(this, "booking_id", "");
        setPrefString(this, "taxi_id", "");
        setPrefString(this, "driver_id", "");
        setPrefString(this, "driver_company_id", "");
        setPrefString(this, "driver_name", "");
        setPrefString(this, "driver_mobile", "");
        setPrefString(this, "driver_rofie_photo", "");
        setPrefString(this, "driver_car_number_plate", "");
        setPrefString(this, "driver_car_model", "");
        SharedPreferenceUtil.putValue("taxi_is_onway_searching_cab_cancel", false);
    }

    /**
     * Removes any pending mTimerRunnable post from handler2 and resets progress to 0.
     */
    public void stopDispatchTimer() {
        if (handler2 != null) {
            handler2.removeCallbacks(mTimerRunnable);
            progress = 0;
        }
    }

    /**
     * Last driver status acted on; comparing new statuses against it keeps one-time actions to the
     * tick where the status changes.
     */
    private String serviceType = "";

    /**
     * Redraws the map for the driver's current position. "onjob" draws the car and a route from
     * driver to drop point, taken from the lineOptionsCahce cache or downloaded, and centres on
     * the route's middle point or the device. "onway" and "arrived" clear the map, re-add the
     * pickup and destination markers, then draw the car and a route to the pickup from
     * lineOptionsOnWayCache, or download it, and zoom to 16 on the device.
     */
    public void addDriverTaxiPosition(double driver_latitude, double driver_longitude, String status) {

        LatLng latLng = new LatLng(driver_latitude, driver_longitude);
        PolylineOptions inCache = SharedPreferenceUtil.getObject("lineOptionsCahce", PolylineOptions.class);
        if (inCache == null) {
            inCache = new PolylineOptions();
        }

        if (status.equalsIgnoreCase("onjob")) {
            if (driverMarkerOption != null) {
                // Clears earlier markers and polylines only when a driver marker was drawn before,
                // so the first "onjob" tick keeps the current map.
                google_map.clear();
            }
            driverMarkerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_top))
                    .position(new LatLng(driver_latitude, driver_longitude))
                    .snippet("Driver Location");
            maekerDriver = google_map.addMarker(driverMarkerOption);
            // The drop point comes from preferences saved by ParserTask when the trip was
            // requested; without drop_address no route or destination marker is drawn.
            if (!getPrefString(this, "drop_address", "").isEmpty()) {
                LatLng destLatlng = new LatLng(Double.parseDouble(getPrefString(this, "drop_lat")), Double.parseDouble(getPrefString(this, "drop_long")));
                if (inCache.getPoints().isEmpty()) {
                    String url = DirectionsUtils.getDirectionsUrl(new LatLng(driver_latitude, driver_longitude), destLatlng, getString(R.string.google_maps_routes));
                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.execute(url, "request");
                } else {
                    traceRouteInCache(latLng, inCache, "onJob");
                }
                MarkerOptions destMarkerOption = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.destino_black))
                        .position(destLatlng)
                        .title(destination_info.getName());
                markerDest = google_map.addMarker(destMarkerOption);
                markerDest.showInfoWindow();
            }
            mMapIsTouched = true;
            startLocationUpdates();
            // Centres on the middle cached point, for example index 20 of a 41-point route. With
            // no cached points it uses my_location, which must not be null at this point.
            LatLng latlog = inCache.getPoints().isEmpty() == true ? new LatLng(my_location.getLatitude(), my_location.getLongitude()) : inCache.getPoints().get(inCache.getPoints().size() / 2);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlog, 13);
            google_map.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                }
            });
        } else if (status.equalsIgnoreCase("onway") || status.equalsIgnoreCase("arrived")) {
            // Wipes everything, including any route, before the markers are rebuilt from the
            // stored MarkerOptions.
            google_map.clear();

            if (pickupMarkerOption != null && destMarkerOption == null) {
                markerPickup = google_map.addMarker(pickupMarkerOption);
            } else if (pickupMarkerOption != null && destMarkerOption != null) {
                markerPickup = google_map.addMarker(pickupMarkerOption);
                markerDest = google_map.addMarker(destMarkerOption);
            }
            driverMarkerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_top))
                    .position(new LatLng(driver_latitude, driver_longitude))
                    .snippet("Driver Location");

            maekerDriver = google_map.addMarker(driverMarkerOption);

            mMapIsTouched = false;
            // ParserTask saves an empty on-way cache whenever a new request route is parsed, so
            // the first "onway" tick after a request always downloads the route to the pickup.
            inCache = SharedPreferenceUtil.getObject("lineOptionsOnWayCache", PolylineOptions.class);
            if (inCache == null) {
                inCache = new PolylineOptions();
            }

            if (!getPrefString(this, "pickup_address", "").isEmpty()) {
                LatLng picupLatLng = new LatLng(Double.parseDouble(getPrefString(this, "pickup_lat")), Double.parseDouble(getPrefString(this, "pickup_long")));
                if (inCache.getPoints().isEmpty()) {
                    String url = DirectionsUtils.getDirectionsUrl(new LatLng(driver_latitude, driver_longitude), picupLatLng, getString(R.string.google_maps_routes));
                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.execute(url, "onWay");
                } else {
                    traceRouteInCache(latLng, inCache, "onWay");
                }
                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.destino_black))
                        .position(picupLatLng);
                markerDest = google_map.addMarker(markerOptions);

                startLocationUpdates();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(my_location.getLatitude(), my_location.getLongitude()), 16);
                google_map.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            }
        }
    }

    /**
     * Draws the given cached polyline in place of the current route and moves the camera to the
     * route's middle point. For "onJob", the minimum zoom follows the stored oficial_distance:
     * 12.3 km is above 8 and gives 10, while 5.0 km gives 12. Any exception while drawing or
     * moving the camera is swallowed.
     */
    public void traceRouteInCache(LatLng driverLatLng, PolylineOptions inCache, String routeType) {
        List<LatLng> points = new ArrayList<>();
        if (!points.isEmpty()) {
            inCache = new PolylineOptions();
            inCache.addAll(points);
            inCache.width(10);
            inCache.color(Color.BLACK);
            inCache.geodesic(true);

            SharedPreferenceUtil.saveObject("lineOptionsCahce", points);
        }

        try {
            // Drawing the cached route polyline in the Google Map
            if (myroute != null) {
                // Only one route polyline is kept on the map; the old one is removed before the
                // new one is added.
                myroute.remove();
                myroute = null;
            }
            myroute = google_map.addPolyline(inCache);
            if (routeType.equals("onWay")) {
                google_map.setMinZoomPreference(12.0f);
                google_map.moveCamera(CameraUpdateFactory.newLatLngZoom(inCache.getPoints().get((inCache.getPoints().size() / 2)), 5));
            } else {
                if (routeType.equals("onJob")) {
                    double oficinalDistance = Double.valueOf(getPrefString(this, "oficial_distance"));
                    if (oficinalDistance > 8) {
                        google_map.setMinZoomPreference(10f);
                        google_map.moveCamera(CameraUpdateFactory.newLatLngZoom(inCache.getPoints().get((inCache.getPoints().size() / 2)), 5));
                    } else {
                        google_map.setMinZoomPreference(12f);
                        google_map.moveCamera(CameraUpdateFactory.newLatLngZoom(inCache.getPoints().get((inCache.getPoints().size() / 2)), 5));
                    }
                }
            }
        } catch (Exception ex) {

        }

    }

    /**
     * timer
     */
    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Clearing the map removes all markers and polylines, not just the driver car.
     */
    public void hideDrivermarker() {
        google_map.clear();
        currentMarker = null;
        driverMarkerOption = null;
    }

    /**
     * Resets the destination state and the map. It also nulls google_api_client so that the
     * rebuild below goes through initilizegoogleClient's builder, which attaches the connection
     * callbacks.
     */
    private void clearMap() {
        destinationPlace = null;
        destMarkerOption = null;
        strdestinationAddress = null;
        llPickup.setVisibility(View.VISIBLE);
        llDestination.setVisibility(View.GONE);
        google_map.clear();
        google_api_client = null;
        CheckLocationPermissionAndInitGoogleClient();
    }

    /**
     * With both GPS and network providers off, the settings dialog is shown instead of connecting.
     */
    private void CheckLocationPermissionAndInitGoogleClient() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            showAllowLocationPermissionDialog();
        } else {
            initilizegoogleClient();
        }
    }

    /**
     * Returns the screen to its idle search state after a cancellation by blanking the pickup,
     * destination, retry and job preferences, the booking id and driver data, and the map and
     * selection fields.
     */
    private void cancelProcess() {
        SharedPreferenceUtil.putValue("pickup_latitude", "");
        SharedPreferenceUtil.putValue("pickup_longitude", "");
        SharedPreferenceUtil.putValue("destinationpoint_latitude", "");
        SharedPreferenceUtil.putValue("destinationpoint_longitude", "");
        SharedPreferenceUtil.putValue("is_on_job", false);
        SharedPreferenceUtil.putValue("is_from_retry", false);
        SharedPreferenceUtil.putValue("is_retry_taxi_cancel", false);
        llPickup.setVisibility(View.VISIBLE);
        DestinationSelected = false;
        PickUpSelected = false;
        clearMap();
        PicklatLng = null;
        DestLatLng = null;
        google_map.clear();
        currentMarker = null;
        setPrefString(this, "booking_id", "");
        clearDriverPrefsData();
        SharedPreferenceUtil.putValue(IS_JOB_IS_RUNNING, false);
        if (SharedPreferenceUtil.getBoolean("is_destination_visible", false)) {
            llDestination.setVisibility(View.GONE);
            SharedPreferenceUtil.putValue("is_destination_visible", false);
        }

        google_api_client = null;
        CheckLocationPermissionAndInitGoogleClient();
        SharedPreferenceUtil.putValue("is_booking_taxi_success", false);
    }

    /**
     * Takes the directions URL and a route kind. The kind goes into lineType before the download,
     * and the body is handed to ParserTask from the main thread.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String data = "";
            lineType = strings[1];
            try {
                data = downloadUrl(strings[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    /**
     * Parses the directions JSON in the background into routes, each a list of point maps keyed
     * "lat" and "lng", together with infoRide. onPostExecute builds one black 10-pixel geodesic
     * polyline per route, caches it by lineType and draws the last one. For a request route it
     * also stores the trip in preferences.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                jObject = new JSONObject(jsonData[0]);

                // Starts parsing data
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
                infoRide = parser.getinfoRide(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {// Traversing through all the routes
            // A null result means the JSON did not parse, for example the empty string from a
            // failed download; nothing is drawn.
            if (result == null) {
                return;
            }
            PolylineOptions lineOptions = null;
            for (int i = 0; i < result.size(); i++) {

                List<LatLng> points = new ArrayList<>();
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
                lineOptions.width(10);
                lineOptions.color(Color.BLACK);
                lineOptions.geodesic(true);

                // A new request route replaces the drop route cache and empties the on-way cache,
                // so the next pickup route is downloaded fresh.
                if (lineType.equals("request")) {
                    SharedPreferenceUtil.saveObject("lineOptionsCahce", lineOptions);
                    SharedPreferenceUtil.saveObject("lineOptionsOnWayCache", new PolylineOptions());
                } else if (lineType.equals("onWay")) {
                    SharedPreferenceUtil.saveObject("lineOptionsOnWayCache", lineOptions);
                }

            }
            // Drawing polyline in the Google Map for the i-th route
            try {
                if (myroute != null) {
                    myroute.remove();
                    myroute = null;
                }
                // Each loop pass overwrites lineOptions, so the polyline drawn is the last route
                // in the result.
                myroute = google_map.addPolyline(lineOptions);

                // fromRequest is set only by setDrawAndMarkers and cleared at the end of this
                // block. Only the route drawn for a new destination therefore stores trip data and
                // opens ChooseCabFragment, while driver-tracking routes skip this.
                if (getPrefBoolean(WhereToGoActivity.this, "fromRequest", false)) {
                    SharedPreferenceUtil.saveObject("lineOptionsCahce", lineOptions);
                    // Metres to kilometres rounded to one decimal: 12345 m becomes 12.345, times
                    // 10 is 123.45, rounded to 123, divided by 10 is 12.3 km. That is above 8, so
                    // the minimum zoom below is 11.
                    oficcialDistancekm = Double.valueOf(infoRide.distanceValue) / 1000.0;
                    oficcialDistancekm = (double) Math.round(oficcialDistancekm * 10) / 10;

                    if (oficcialDistancekm > 8) {
                        google_map.setMinZoomPreference(11.0f);
                        google_map.moveCamera(CameraUpdateFactory.newLatLngZoom(destination_info.getLatlng(), 5));
                    } else {
                        google_map.setMinZoomPreference(12.0f);
                        google_map.moveCamera(CameraUpdateFactory.newLatLngZoom(destination_info.getLatlng(), 5));

                    }

                    // These keys are read back later: drop_lat, drop_long and drop_address by the
                    // on-the-job route, pickup_lat, pickup_long and pickup_address by the
                    // on-the-way route, and oficial_distance by traceRouteInCache.
                    setPrefString(WhereToGoActivity.this, "oficial_distance", String.valueOf(oficcialDistancekm));
                    setPrefString(WhereToGoActivity.this, "time_ride", infoRide.getDurationText());
                    setPrefString(WhereToGoActivity.this, "pickup_lat", String.valueOf(source_info.getLatlng().latitude));
                    setPrefString(WhereToGoActivity.this, "pickup_long", String.valueOf(source_info.getLatlng().longitude));
                    setPrefString(WhereToGoActivity.this, "drop_lat", String.valueOf(destination_info.getLatlng().latitude));
                    setPrefString(WhereToGoActivity.this, "drop_long", String.valueOf(destination_info.getLatlng().longitude));
                    setPrefString(WhereToGoActivity.this, "country", strPickupCounry);
                    setPrefString(WhereToGoActivity.this, "city", strCity);
                    setPrefString(WhereToGoActivity.this, "state", strState);
                    setPrefString(WhereToGoActivity.this, "pickup_address", strPickupAddress);
                    setPrefString(WhereToGoActivity.this, "drop_address", strdestinationAddress);
                    setPrefString(WhereToGoActivity.this, "full_dropoff_address", destination_info.getAddress());

                    if (getSupportFragmentManager().findFragmentByTag(ChooseCabFragment.class.getName()) == null) {
                        addFragment(new ChooseCabFragment(), true, false);
                    }
                    setPrefBoolean(WhereToGoActivity.this, "fromRequest", false);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ABOVE, R.id.card_viewChoseCab);
                }


            } catch (Exception e) {

            }
        }
    }

    /**
     * Replaces the text that ParserTask next saves as drop_address.
     */
    public void setStrdestinationAddress(String strdestinationAddress) {
        this.strdestinationAddress = strdestinationAddress;
    }

    /**
     * Swaps the destination object itself, so later marker calls and ParserTask read the new
     * instance.
     */
    public void setPlaceInfo(PlaceInfo info) {
        this.destination_info = info;
    }

    /**
     * Same premium switch as in onActivityResult: true marks "Airport" and copies its price from
     * premiumPlaces if loaded, and false blanks all three premium preferences.
     */
    public void setPremiumConfig(Boolean flag) {
        if (flag) {
            setPrefBoolean(context, "premium", true);
            setPrefString(context, "premium_name", "Airport");
            for (PremiumPlace value : premiumPlaces) {
                if (value.getPlaceName().equals("Airport")) {
                    setPrefString(context, "premium_price", value.getPrice());
                    break;
                }
            }
        } else {
            setPrefBoolean(context, "premium", false);
            setPrefString(context, "premium_name", "");
            setPrefString(context, "premium_price", "");
        }
    }

    /**
     * Confirm dialog for logout. Yes clears the login and language flags. It wipes all
     * SharedPreferenceUtil data only when no booking is active, so a running booking's data
     * survives. It then opens the login screen with is_from_logout and finishes this activity.
     */
    public void btnLogout(Context context) {
        final Dialog passengerMessagedialog = new Dialog(context, R.style.dialog_theme);
        passengerMessagedialog.setContentView(R.layout.pop_up_logout);
        passengerMessagedialog.setCancelable(true);
        passengerMessagedialog.setCanceledOnTouchOutside(true);
        LinearLayout llDialogLogout = (LinearLayout) passengerMessagedialog.findViewById(R.id.llDialogLogout);

        Button btnYes = (Button) passengerMessagedialog.findViewById(R.id.btnYes);
        Button btnNo = (Button) passengerMessagedialog.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passengerMessagedialog.dismiss();

                setPrefBoolean(WhereToGoActivity.this, "islogin", false);
                /*Allow user to select the language again after logout*/
                setPrefBoolean(WhereToGoActivity.this, "isLanguageSelectedOrNot", false);
                if (getPrefString(WhereToGoActivity.this, "booking_id").isEmpty()) {
                    SharedPreferenceUtil.clear();
                    Log.e("DashboardActivity", "Job is Not Running in Logout");
                } else {
                    Log.e("DashboardActivity", "Job is Running in Logout");
                }
                Intent intent = new Intent(WhereToGoActivity.this, NewLoginActivity.class);
                intent.putExtra("is_from_logout", true);
                startActivity(intent);
                finish();

            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passengerMessagedialog.dismiss();
            }
        });
        passengerMessagedialog.show();
    }

    /**
     * Posts user_id, the action name and the local time as "yyyy-MM-dd HH:mm:ss", formatted with
     * the US locale so the digits stay ASCII.
     */
    public void setLog(Context context, String actionUser) {
        //date form
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        Date instance = Calendar.getInstance().getTime();

        String userId = getPrefString(context, "id");
        String finalData = "";
        try {
            String data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
            data += "&" + URLEncoder.encode("user_action", "UTF-8") + "=" + URLEncoder.encode(actionUser, "UTF-8");
            data += "&" + URLEncoder.encode("date", "UTF-8") + "=" + URLEncoder.encode(dateFormat.format(instance), "UTF-8");
            finalData = data;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean isConnected = new ConnectionCheck().isNetworkConnected(context);
        if (finalData != null && isConnected) {
            String message = getResources().getString(R.string.searching_nearest_taxi);
            UniversalPostAsyncTask userLogTask = new UniversalPostAsyncTask(false, context, WEBSERVICE_USER_LOG, finalData, message, new OnAsyncResult() {
                @Override
                public void onAsynResult(String result, Dialog progresDialog) {
                    Log.e("messageHistoryResult", "" + result);
                    if (result.equalsIgnoreCase("error")) {
                    } else {
                        if (progresDialog.isShowing()) {
                            progresDialog.dismiss();
                        }
                    }
                }
            });
            userLogTask.execute();
        } else {
            new ConnectionCheck().showconnectiondialog(context).show();
        }
    }

    /**
     * Posts an empty body and appends each returned place as a PremiumPlace of id, name and price.
     */
    public void gerPremiumPlaces(Context context) {
        boolean isConnected = new ConnectionCheck().isNetworkConnected(context);
        if (isConnected) {
            String message = getResources().getString(R.string.searching_nearest_taxi);
            UniversalPostAsyncTask premiumPlacesTask = new UniversalPostAsyncTask(false, context, WEBSERVICE_PREMIUM_PLACES, "", message, new OnAsyncResult() {
                @Override
                public void onAsynResult(String result, Dialog progresDialog) {
                    Log.e("messageHistoryResult", "" + result);
                    if (result.equalsIgnoreCase("error")) {

                    } else {
                        JSONObject mainObject = null;
                        try {
                            mainObject = new JSONObject(result);
                            String status = mainObject.getString("status");
                            String message = mainObject.getString("message");
                            if (status.equalsIgnoreCase("fail")) {
                                Toast.makeText(WhereToGoActivity.this, message, Toast.LENGTH_LONG).show();
                            } else if (status.equalsIgnoreCase("success")) {
                                JSONArray data = mainObject.getJSONArray("data");
                                if (data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject object = data.getJSONObject(i);
                                        String id = object.getString("id");
                                        String placeName = object.getString("place_name");
                                        String price = object.getString("price");
                                        PremiumPlace premiumPlace = new PremiumPlace(id, placeName, price);
                                        premiumPlaces.add(premiumPlace);
                                    }
                                    if (progresDialog.isShowing()) {
                                        progresDialog.dismiss();
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            premiumPlacesTask.execute();
        } else {
            new ConnectionCheck().showconnectiondialog(context).show();
        }
    }

    /**
     * Only my_location follows updates; my_location_latlng keeps the position set in onMapReady.
     */
    private class MyLocation implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            my_location = location;
        }
    }

    // Forwards item clicks with the wrapped AutoCompleteTextView as the clicked view
    public class AutoCompleteTextViewClickListener implements AdapterView.OnItemClickListener {
        AutoCompleteTextView mAutoComplete;
        AdapterView.OnItemClickListener mOriginalListener;

        public AutoCompleteTextViewClickListener(AutoCompleteTextView mAutoComplete, AdapterView.OnItemClickListener mOriginalListener) {
            this.mAutoComplete = mAutoComplete;
            this.mOriginalListener = mOriginalListener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the wrapped text view in place of the row view, so the original listener can
            // tell which field was used by its id.
            mOriginalListener.onItemClick(parent, mAutoComplete, position, id);
        }
    }

}
