/*
 * Runs the passenger dashboard: it keeps a fragment back stack rooted at DashboardFragment, a
 * sliding-up panel that shows the user's details and trip counts, and click handlers for menu
 * entries, sharing, exit and logout. Expanding the panel is what triggers the trip-count request,
 * and the back key is routed through onKeyDown so each fragment on top decides whether it may be
 * popped. The customer-care lookup is a chain: getLocationForCUstomerCare waits for one location
 * fix, MyLocationListener turns it into a country name, getCustomerCareNO posts that name, and
 * contactResult opens one of two call dialogs. The fields makeLongtermBookingFlag and
 * strDialogFlow are shared along that chain. The change-password dialog stores its views in fields
 * so isValid and the request callback can reach them.
 */
package com.raldevan.lapiquera.dashboard;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.about.AboutFragment;
import com.raldevan.lapiquera.apiUtils.OnTaskCompleted;
import com.raldevan.lapiquera.apiUtils.PostAsynchTask;
import com.raldevan.lapiquera.apiUtils.Utils;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseActivity;
import com.raldevan.lapiquera.base.WebservicesCommon;
import com.raldevan.lapiquera.contact.ContactFragment;
import com.raldevan.lapiquera.faq.FaqFragment;
import com.raldevan.lapiquera.help.HelpFragment;
import com.raldevan.lapiquera.login.LoginActivity;
import com.raldevan.lapiquera.myfavorite.MyFavoriteFragment;
import com.raldevan.lapiquera.myinbox.MyInboxFragment;
import com.raldevan.lapiquera.mytrip.CancelTripFragment;
import com.raldevan.lapiquera.mytrip.MyTripFragment;
import com.raldevan.lapiquera.setting.SettingActivity;
import com.raldevan.lapiquera.utils.ConnectionCheck;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends BaseActivity implements WebservicesCommon {

    private View viewMain,app_toolbar;
    /**
     * Stays null unless assigned elsewhere; closeMenu checks for null before using it.
     */
    DrawerLayout drawer;
    private TextView txtMyTrip, txtLongTerm, txtReqSpecialCar, txtFavAddress, txtBookingTexiLetter, txtPaymentOption, txtSettings, txtMyInbox;
    ImageButton ibDrawerToggle;
    Toolbar toolbar;
    TextView txtToolBarTitle;
    /**
     * Root fragment added in onCreate; onKeyDown asks its goBack() before offering to exit when
     * nothing else is stacked.
     */
    DashboardFragment dashboardFragment;


    private SlidingUpPanelLayout sliding_layout;
    private RelativeLayout rlLogout, rlSlidingPanel;
    private LinearLayout llUserDetails;
    private ImageView imgLogout, ic_panel_arrow;
    private TextView tvOnlineDrivers, tvTrips, tvProcessTrips, tvCompletedTrips,tvUserName,tvUserPhoneNumber;


    /**
     * Progress dialog shown while waiting for a location fix; it is dismissed by the listener on
     * the first fix, or at once when location permission is missing.
     */
    private Dialog pd = null;
    Button btnChangePasswordMenu, btnChangeDialogCancel, btnChangeDialogSubmit;
    /**
     * Kept as a field so the change-password request callback can close it on success.
     */
    Dialog dialog;
    EditText etOldPassword, etNewPassword, etConfirmNewPassword;
    Context context;

    /**
     * Gates the customer-care lookup: a location fix only leads to a request while this is true,
     * and the listener clears it after one successful geocode.
     */
    boolean makeLongtermBookingFlag = false;
    /**
     * "longBooking" (any case) makes contactResult open the long-term booking dialog; any other
     * value, including the empty default, opens the special-car dialog.
     */
    String strDialogFlow = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Assigned before anything else, because setRequestForGettingTripsCounts and btnLogout
        // read this field.
        context = DashboardActivity.this;
        initNewSliderMenu();


        sliding_layout = findViewById(R.id.sliding_layout);
        llUserDetails = findViewById(R.id.llUserDetails);
        tvUserPhoneNumber = findViewById(R.id.tvUserPhoneNumber);
        tvUserName = findViewById(R.id.tvUserName);
        imgLogout = findViewById(R.id.imgLogout);
        ic_panel_arrow = findViewById(R.id.ic_panel_arrow);

        tvOnlineDrivers = findViewById(R.id.tvOnlineDrivers);
        tvTrips = findViewById(R.id.tvTrips);
        tvProcessTrips = findViewById(R.id.tvProcessTrips);
        tvCompletedTrips = findViewById(R.id.tvCompletedTrips);

        // Each counter reads "<label> 0" until the panel is expanded and the server answers.
        tvOnlineDrivers.setText(context.getResources().getString(R.string.online_drivers) + " " + "0");
        tvTrips.setText(context.getResources().getString(R.string.trips) + " " + "0");
        tvProcessTrips.setText(context.getResources().getString(R.string.process_trips) + " " + "0");
        tvCompletedTrips.setText(context.getResources().getString(R.string.completed_trips) + " " + "0");

        tvUserName.setText(getPrefString(DashboardActivity.this, "firstname") + " " + getPrefString(DashboardActivity.this, "lastname"));
        tvUserPhoneNumber.setText(getPrefString(DashboardActivity.this, "mobileno"));

        // Starts in the collapsed look: details and logout hidden, down arrow shown.
        imgLogout.setVisibility(View.GONE);
        llUserDetails.setVisibility(View.GONE);
        ic_panel_arrow.setImageResource(R.drawable.new_icon_down_arrow_black);


        sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("TAG", "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i("TAG", "onPanelStateChanged " + newState);

                // States are matched by their enum names as text; ANCHORED and COLLAPSED hide the
                // details, EXPANDED shows them, and any other state (for example while dragging)
                // leaves the views as they are.
                if (newState.toString().equalsIgnoreCase("ANCHORED") == true) {
                    imgLogout.setVisibility(View.GONE);
                    llUserDetails.setVisibility(View.GONE);
                    ic_panel_arrow.setImageResource(R.drawable.new_icon_down_arrow_black);
                } else if (newState.toString().equalsIgnoreCase("COLLAPSED") == true) {
                    imgLogout.setVisibility(View.GONE);
                    llUserDetails.setVisibility(View.GONE);
                    ic_panel_arrow.setImageResource(R.drawable.new_icon_down_arrow_black);
                } else if (newState.toString().equalsIgnoreCase("EXPANDED") == true) {
                    imgLogout.setVisibility(View.VISIBLE);
                    llUserDetails.setVisibility(View.VISIBLE);

                    // A new request goes out on every expansion, so the counts are refreshed each
                    // time the panel opens.
                    setRequestForGettingTripsCounts();

                    ic_panel_arrow.setImageResource(R.drawable.new_icon_up_arrow_black);
                    // The mirror rotation stays set afterwards, since the other branches only swap
                    // the image.
                    ic_panel_arrow.setRotationY(180);

                }
            }
        });
        // Tapping the faded area outside the panel collapses it.
        sliding_layout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // Cleared on every creation of the dashboard.
        setPrefBoolean(DashboardActivity.this, "isBooking", false);


        dashboardFragment = new DashboardFragment();
        // The back stack is empty here, so addFragment always adds it, making it the bottom entry
        // that onKeyDown relies on.
        addFragment(dashboardFragment);

        imgLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLogout();
            }
        });
    }


    /**
     * Posts the user id and country id from preferences and fills the four counters from the
     * "data" object, each as "<label> <value>". For example, "drivers":"3" shows "<online drivers
     * label> 3". A non-success status shows the server's message; a JSON error is only printed and
     * leaves earlier values. When offline, a connection dialog is shown and no request is sent.
     */
    public void setRequestForGettingTripsCounts() {
        if (Utils.isOnline(context)) {
            HashMap<String, String> paramsap = new HashMap<String, String>();
            paramsap.put("user_id", getPrefString(context, "id"));
            paramsap.put("country_id", getPrefString(DashboardActivity.this, "country_id"));
            PostAsynchTask tripCountsTask = new PostAsynchTask(paramsap, WEBSERVICE_GET_ALL_COUNT, new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            // getString throws when a key is missing, so the labels set before the
                            // missing key keep their new values and the rest stay unchanged.
                            tvOnlineDrivers.setText(context.getResources().getString(R.string.online_drivers) + " " + object.getString("drivers"));
                            tvTrips.setText(context.getResources().getString(R.string.trips) + " " + object.getString("trips"));
                            tvProcessTrips.setText(context.getResources().getString(R.string.process_trips) + " " + object.getString("process_trips"));
                            tvCompletedTrips.setText(context.getResources().getString(R.string.completed_trips) + " " + object.getString("completed_trips"));
                        } else {
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            tripCountsTask.execute();
        } else {
            Utils.showconnectiondialog(context, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }

    /**
     * Must run after setContentView, since it looks the menu views up in the inflated layout.
     */
    private void initNewSliderMenu() {
        txtMyTrip = findViewById(R.id.txtMyTrip);
        txtLongTerm = findViewById(R.id.txtLongTerm);
        txtReqSpecialCar = findViewById(R.id.txtReqSpecialCar);
        txtFavAddress = findViewById(R.id.txtFavAddress);
        txtBookingTexiLetter = findViewById(R.id.txtBookingTexiLetter);
        txtPaymentOption = findViewById(R.id.txtPaymentOption);
        txtSettings = findViewById(R.id.txtSettings);
        txtMyInbox = findViewById(R.id.txtMyInbox);
    }

    /**
     * Handles the back key itself and always consumes it. With more than one stacked entry, the
     * top entry's name is used as a tag lookup; this works because addFragment uses the same
     * string for both.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // More than one entry means something sits above the root DashboardFragment.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    String fragmentTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                    // A DashboardFragment on top is never popped, so the root entry stays.
                    if (getSupportFragmentManager().findFragmentByTag(fragmentTag) instanceof DashboardFragment) {
                        Log.e("DashboardActivity", "1 KeyDown");
                    } else if (getSupportFragmentManager().findFragmentByTag(fragmentTag) instanceof BookTaxiForLaterFragment_New) {
                        // The booking fragment vetoes the pop by returning false from goBack().
                        if (((BookTaxiForLaterFragment_New) getSupportFragmentManager().findFragmentByTag(fragmentTag)).goBack()) {
                            getSupportFragmentManager().popBackStack();
                            Log.e("DashboardActivity", "2 KeyDown");
                        }
                    } else {
                        getSupportFragmentManager().popBackStack();
                        Log.e("DashboardActivity", "3 KeyDown");
                    }
                    return true;
                } else {
                    // Only the root remains; the exit prompt appears only when the dashboard
                    // fragment agrees via goBack().
                    if (dashboardFragment.goBack()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.txt_dialog_exit));
                        builder.setMessage(getString(R.string.txt_dialog_exit_message));
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                        // The buttons are recolored after show(), because AlertDialog creates its
                        // buttons only once the dialog is shown.
                        alert11.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                    return true;
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Click Listener for the MyTrip
     *
     * @param view
     */
    public void btnMyTrip(View view) {
        // Collapses the panel first so it is closed on return to the dashboard.
        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        Intent intent = new Intent(DashboardActivity.this, MyTripFragment.class);
        startActivity(intent);
    }

    /**
     * Click Listener for the MyInbox
     *
     * @param view
     */
    public void btnMyInbox(View view) {
        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        Intent intent = new Intent(DashboardActivity.this, MyInboxFragment.class);
        startActivity(intent);
    }

    /**
     * Click Listener for the Setting
     *
     * @param view
     */
    public void btnOpenSetting(View view) {
        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        Intent intent = new Intent(DashboardActivity.this, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Click Listener for the PaymentOptions
     *
     * @param view
     */
    public void btnPaymentOptions(View view) {
        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        // Shows a notice only; nothing else happens.
        Toast.makeText(DashboardActivity.this, "Comming soon.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds the fragment to the back stack unless the top entry already
     * starts with the same name prefix
     *
     * @param fragmentChecked
     */
    void addFragment(Fragment fragmentChecked) {
        // the entry's name is also the fragment's tag: onKeyDown finds the top fragment by it
        String name = fragmentChecked.toString();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The check looks only at the top entry. It compares that entry's name with the first
            // five characters of the new fragment's toString(), which begins with the class's
            // simple name. Example: with top "DashboardFragment{...}", a MyFavoriteFragment
            // (prefix "MyFav") is added; tapping it again finds top "MyFavoriteFragment{...}" and
            // adds nothing. Any class whose name shares the first five letters is blocked the same
            // way.
            if (!(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().startsWith(fragmentChecked.toString().substring(0, 5)))) {
                // Fragments are added, not replaced, so earlier fragments stay underneath and
                // reappear when this entry is popped.
                getSupportFragmentManager().beginTransaction().add(R.id.mainfragment, fragmentChecked, name).addToBackStack(name).commit();
            }
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.mainfragment, fragmentChecked, name).addToBackStack(name).commit();
        }
    }

    /**
     * Click Listener for the MyFav
     *
     * @param view
     */
    public void btnMyFav(View view) {
        // Hides the keyboard before the new fragment covers the current screen.
        hideKeyboard();
        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        addFragment(new MyFavoriteFragment());
    }

    /**
     * Click Listener for the MakeLongTerm
     *
     * @param view
     */
    public void btnMakeLongTerm(View view) {

        Toast.makeText(DashboardActivity.this, "Comming soon.", Toast.LENGTH_SHORT).show();

    }

    /**
     * Click Listener for the RequestSpecialCar
     *
     * @param view
     */
    public void btnRequestSpecialCar(View view) {
        Toast.makeText(DashboardActivity.this, "Comming soon.", Toast.LENGTH_SHORT).show();

    }

    /**
     * Click Listener for the Book Taxi For Later
     *
     * @param view
     */
    public void btnBookTaxiForLater(View view) {
        // The flag is stored in shared preferences before the fragment is created and added.
        SharedPreferenceUtil.putValue("booktaxi_forlater", true);
        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);


        // addFragment skips this if a booking fragment is already on top, so repeated taps don't
        // stack copies.
        addFragment(new BookTaxiForLaterFragment_New().setToolbar(toolbar));
    }

    /**
     * Click Listener for the Twitter
     *
     * @param view
     */
    public void btnTwitter(View view) {
        shareApp("com.twitter.android");
    }

    /**
     * Shares the app text through the given package
     *
     * @param packageName
     */
    public void shareApp(String packageName) {
        // Sends plain text limited to one package. If that app is not installed, startActivity
        // throws ActivityNotFoundException, which is caught to show a "not installed" toast
        // instead of crashing.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_share_text));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(DashboardActivity.this, getString(R.string.lbl_appnot_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click Listener for the Whatsapp
     *
     * @param view
     */
    public void btnWhatsApp(View view) {
        shareApp("com.whatsapp");
    }

    /**
     * Click Listener for the GooglePlus
     *
     * @param view
     */
    public void btnGooglePlus(View view) {
        shareApp("com.google.android.apps.plus");
    }

    /**
     * Click Listener for the Instagram
     *
     * @param view
     */
    public void btnInsta(View view) {
        // Same pattern as shareApp, but typed as an image share carrying a resource URI stream
        // along with the share text.
        Intent shareInsta = new Intent(android.content.Intent.ACTION_SEND);
        shareInsta.setType("image/*");
        shareInsta.setPackage("com.instagram.android");
        shareInsta.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://com.cab.com.ais.cuberpassenger/drawable/icon_flag5"));
        shareInsta.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.txt_share_text));

        try {
            startActivity(shareInsta);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(DashboardActivity.this, getString(R.string.lbl_appnot_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click Listener for the Facebook
     *
     * @param view
     */
    public void btnFacebook(View view) {
        shareApp("com.facebook.katana");
    }

    /**
     * Click Listener for the About
     *
     * @param view
     */
    public void btnAbout(View view) {
        startActivity(new Intent(DashboardActivity.this, AboutFragment.class));
    }

    /**
     * Click Listener for the FAQ
     *
     * @param view
     */
    public void btnFaq(View view) {
        startActivity(new Intent(DashboardActivity.this, FaqFragment.class));
    }

    /**
     * Click Listener for the ContactUs
     *
     * @param view
     */
    public void btnContactUs(View view) {
        startActivity(new Intent(DashboardActivity.this, ContactFragment.class));
    }

    /**
     * Click Listener for the Help
     *
     * @param view
     */
    public void btnHelp(View view) {
        startActivity(new Intent(DashboardActivity.this, HelpFragment.class));
    }

    /**
     * Click Listener for the CancelTaxi
     *
     * @param view
     */
    public void btnCancelTaxi(View view) {
        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        Intent intent = new Intent(DashboardActivity.this, CancelTripFragment.class);
        startActivity(intent);
    }


    public void setToolbartitle(String toolbartitle) {
    }

    /**
     * Click Listener for the BtnExit
     *
     * @param view
     */
    public void btnExit(View view) {
        // The positive button finishes the activity; the empty negative handler is enough because
        // AlertDialog buttons dismiss the dialog themselves.
        new AlertDialog.Builder(this).setTitle(getString(R.string.txt_dialog_exit)).setMessage(getString(R.string.txt_dialog_exit_message))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Shows the logout confirmation dialog
     */
    public void btnLogout() {
        // Collapses the panel, then asks for confirmation in a custom dialog that can be dismissed
        // by back or an outside tap.
        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        final Dialog passengerMessagedialog = new Dialog(context, R.style.dialog_theme);
        passengerMessagedialog.setContentView(R.layout.pop_up_logout);
        passengerMessagedialog.setCancelable(true);
        passengerMessagedialog.setCanceledOnTouchOutside(true);
        LinearLayout llDialogLogout = passengerMessagedialog.findViewById(R.id.llDialogLogout);
        Button btnYes = passengerMessagedialog.findViewById(R.id.btnYes);

        Button btnNo = passengerMessagedialog.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passengerMessagedialog.dismiss();
                // These two flags are written before any clearing, so they stay false when the
                // preferences are kept.
                setPrefBoolean(DashboardActivity.this, "islogin", false);
                setPrefBoolean(DashboardActivity.this, "isLanguageSelectedOrNot", false);
                // All preferences are wiped only when no booking id is stored; with a booking in
                // progress, its stored data survives logout.
                if (getPrefString(DashboardActivity.this, "booking_id").isEmpty()) {
                    SharedPreferenceUtil.clear();
                    Log.e("DashboardActivity", "Job is Not Running in Logout");
                } else {
                    Log.e("DashboardActivity", "Job is Running in Logout");
                }
                // The extra tells LoginActivity it was opened by logout; finish() removes the
                // dashboard so back does not return to it.
                Intent intent = new Intent(DashboardActivity.this, LoginActivity.class);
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
     * Click Listener for the Username
     *
     * @param view
     */
    public void tvUsername(View view) {
        Toast.makeText(DashboardActivity.this, "Username", Toast.LENGTH_SHORT).show();
    }

    /**
     * One-shot listener: it acts on the first fix and unregisters itself.
     */
    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // one fix is enough
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);

            // Closes the wait dialog opened by getLocationForCUstomerCare.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Locale.US makes the country name come back in English, and the request asks for at
            // most one address.
            Geocoder gcd = new Geocoder(getApplicationContext(), Locale.US);
            try {
                List<Address> addresses;
                addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (makeLongtermBookingFlag) {
                    // An empty address list or a null country name throws here; the catch below
                    // swallows it, so no request is made and the flag stays set.
                    String CountryName = addresses.get(0).getCountryName();
                    if (CountryName.length() > 0) {
                        getCustomerCareNO(DashboardActivity.this, CountryName);
                    } else {
                        Toast.makeText(DashboardActivity.this, R.string.lbl_your_location_is_not_valid, Toast.LENGTH_LONG).show();
                    }
                    makeLongtermBookingFlag = false;
                }
            } catch (Exception ex) {

            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Shows the wait dialog, then checks permissions; if neither fine nor coarse location is
     * granted, it dismisses the dialog and returns without asking for updates.
     */
    public void getLocationForCUstomerCare() {
        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        pd = BaseActivity.creatDialog(this, false);
        pd.show();
        MyLocationListener mlocListener = new MyLocationListener();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            pd.dismiss();
            return;
        }
        // Network-provider updates with no minimum time and a 1 m minimum distance; the listener
        // removes itself after the first callback.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1, mlocListener);
    }

    /**
     * Builds a form-encoded body. For example, "United States" becomes
     * "country_name=United+States", because URLEncoder turns spaces into '+'. When there is no
     * network, nothing is sent and nothing is shown.
     */
    public void getCustomerCareNO(Context context, String CountryName) {
        String param = "";

        try {
            // UTF-8 is always supported, so the catch is not expected to run; if it did, param
            // would stay empty and be sent as is.
            param = URLEncoder.encode("country_name", "UTF-8") + "=" + URLEncoder.encode(CountryName, "UTF-8");
            Log.e("DashbordActivity", "CountryName" + param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        boolean ckNet = new ConnectionCheck().isNetworkConnected(DashboardActivity.this);

        if (param != null && ckNet) {
            String msg = getResources().getString(R.string.please_wait);
            UniversalPostAsyncTask task = new UniversalPostAsyncTask(context, contactResult, WEBSERVICE_CUSTOMER_CARE_NUMBER, param, msg, false);
            task.execute();
        }
    }


    /**
     * Handles the customer-care response. The text "error" skips parsing. A success status yields
     * the number and opens the dialog chosen by strDialogFlow; any other status or a parse failure
     * shows nothing. The progress dialog is dismissed at the end on every path.
     */
    OnAsyncResult contactResult = new OnAsyncResult() {

        @Override
        public void onAsynResult(String result, Dialog progressDialog) {
            if (!result.equalsIgnoreCase("error")) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // The value is discarded, but a missing "message" key still throws and ends in
                    // the silent catch.
                    jsonObject.getString("message");
                    if (status.equalsIgnoreCase("success")) {

                        String customerPhoneNumber = jsonObject.getString("customer_care_number");

                        // Dismissed before the call dialog opens, so the two never overlap.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (strDialogFlow.equalsIgnoreCase("longBooking")) {
                            showMakeLongTermDialog(customerPhoneNumber);
                        } else {
                            showRequestSpecialCarDialog(customerPhoneNumber);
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
     * Appends the number directly to the message text; the call button passes it to CallTOPhone
     * and then closes the dialog. It shares its layout with showRequestSpecialCarDialog, and only
     * the message string differs.
     */
    public void showMakeLongTermDialog(final String number) {

        final Dialog passengerMessagedialog = new Dialog(this, R.style.dialog_theme);
        passengerMessagedialog.setContentView(R.layout.popup_longtermbooking);
        passengerMessagedialog.setCancelable(true);
        passengerMessagedialog.setCanceledOnTouchOutside(true);
        TextView txtDriverContactDetails = passengerMessagedialog.findViewById(R.id.txtDriverContactDetails);
        txtDriverContactDetails.setText(getString(R.string.make_a_long_term_booking_message) + number);
        Button btnCall = passengerMessagedialog.findViewById(R.id.btnCall);

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallTOPhone(number);

                passengerMessagedialog.dismiss();
            }
        });
        passengerMessagedialog.show();
    }

    /**
     * Same layout and call flow as showMakeLongTermDialog, with the special-car message in front
     * of the number.
     */
    public void showRequestSpecialCarDialog(final String number) {

        final Dialog passengerMessagedialog = new Dialog(this, R.style.dialog_theme);
        passengerMessagedialog.setContentView(R.layout.popup_longtermbooking);
        passengerMessagedialog.setCancelable(true);
        passengerMessagedialog.setCanceledOnTouchOutside(true);
        TextView txtDriverContactDetails = passengerMessagedialog.findViewById(R.id.txtDriverContactDetails);
        txtDriverContactDetails.setText(getString(R.string.request_a_special_car_message) + number);
        Button btnCall = passengerMessagedialog.findViewById(R.id.btnCall);

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallTOPhone(number);

                passengerMessagedialog.dismiss();
            }
        });
        passengerMessagedialog.show();
    }

    /**
     * Builds a new dialog on each call and stores its fields for isValid and the request callback.
     * Submit sends trimmed values only when validation passes, so an invalid form stays open with
     * its errors shown.
     */
    private void showChangePasswordDialog() {

        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.layout_change_password);
        etOldPassword = dialog.findViewById(R.id.etOldPassword);
        etNewPassword = dialog.findViewById(R.id.etNewPassword);
        etConfirmNewPassword = dialog.findViewById(R.id.etConfirmNewPassword);

        btnChangeDialogSubmit = dialog.findViewById(R.id.btnChangeDialogSubmit);
        btnChangeDialogSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    setRequestForChangePassword(etOldPassword.getText().toString().trim(), etNewPassword.getText().toString().trim());
                }
            }
        });
        dialog.show();
    }


    /**
     * Shows a progress dialog and posts the user id with the old and new passwords. The callback
     * dismisses the progress dialog first. On success it shows the server's message and closes the
     * change-password dialog; on failure it shows the message and leaves the form open for another
     * try. A parse error shows the error_login string.
     */
    public void setRequestForChangePassword(String oldPassword, String newPassword) {
        if (Utils.isOnline(DashboardActivity.this)) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();

            HashMap<String, String> paramsap = new HashMap<String, String>();
            paramsap.put("user_id", getPrefString(DashboardActivity.this, "id"));
            paramsap.put("old_password", oldPassword);
            paramsap.put("new_password", newPassword);

            PostAsynchTask changePasswordTask = new PostAsynchTask(paramsap, WEBSERVICE_CHANGE_PASSWORD, new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(DashboardActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(DashboardActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(DashboardActivity.this, R.string.error_login, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            changePasswordTask.execute();
        } else {
            Utils.showconnectiondialog(DashboardActivity.this, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }

    /**
     * Clears old errors first so a corrected field doesn't keep a stale message. Checks run in
     * order and stop at the first failure, which gets the focus and an error. The old password
     * only has to be non-empty. The trimmed new password needs 8 or more characters: "abc1234" (7)
     * fails, while "abcd1234" typed in both new fields passes. The confirmation must match
     * exactly, case-sensitively.
     */
    private boolean isValid() {

        etOldPassword.setError(null);
        etNewPassword.setError(null);
        etConfirmNewPassword.setError(null);

        // trimmed, as they are sent
        String strOldPassword = etOldPassword.getText().toString().trim();
        String strNewPassword = etNewPassword.getText().toString().trim();
        String strConfirmPassword = etConfirmNewPassword.getText().toString().trim();

        View focusView = null;
        boolean value = false;

        if (TextUtils.isEmpty(strOldPassword)) {
            etOldPassword.setError(getString(R.string.err_password_old));
            focusView = etOldPassword;
            focusView.requestFocus();

        } else if (TextUtils.isEmpty(strNewPassword)) {
            etNewPassword.setError(getString(R.string.err_password_new));
            focusView = etNewPassword;
            focusView.requestFocus();

        } else if ((strNewPassword.length() < 8)) {
            etNewPassword.requestFocus();
            etNewPassword.setError(getString(R.string.error_password_must_be_8_char));

        } else if (TextUtils.isEmpty(strConfirmPassword)) {
            etConfirmNewPassword.setError(getString(R.string.err_password_confirm));
            focusView = etConfirmNewPassword;
            focusView.requestFocus();

        } else if (!strNewPassword.equals(strConfirmPassword)) {
            etConfirmNewPassword.setError(getString(R.string.password_mismatch));
            focusView = etConfirmNewPassword;
            focusView.requestFocus();

        } else {
            value = true;
        }
        return value;
    }

    @Override
    public void onBackPressed() {
        // An open panel (expanded or anchored) is collapsed instead of leaving the screen.
        if (sliding_layout != null &&
                (sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                        sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    public void closeMenu() {
        // the dashboard's layout has no drawer to close
        if (drawer == null) {
            return;
        }
        // Closes the end drawer when it is open, otherwise the start drawer, so one call covers
        // either side.
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else {
            drawer.closeDrawer(Gravity.START);
        }
    }
}
