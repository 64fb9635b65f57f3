/*
 * Robolectric tests follow a ride from choosing a destination to rating the driver, with
 * StubServer.driver acting for the driver on the stub server. State passes between screens through
 * the app's shared preferences: booking_id, costRide, oficial_distance and similar keys are read
 * back here to drive the next step and to check results. book must run before accepted, because
 * accepted uses the stored booking_id and waits for the WhereToGoActivity the ripple starts. Every
 * screen built by whereTo is recorded in screens so that stopPolling can stop its real-time timers
 * after each test.
 */
package com.raldevan.lapiquera.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.libraries.places.widget.Autocomplete;
import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.StubServer;
import com.raldevan.lapiquera.TestSupport;
import com.raldevan.lapiquera.apiUtils.Utils;
import com.raldevan.lapiquera.asynctask.GetPostResponse;
import com.raldevan.lapiquera.base.WebservicesCommon;
import com.raldevan.lapiquera.dashboard.FareAndRateActivity;
import com.raldevan.lapiquera.dashboard.WhereToGoActivity;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Predicate;

/**
 * The ride jobs from WhereToGoActivity once a destination is chosen: choosing a cab, booking it now or
 * for later, following the driver (StubServer.driver acts for the driver's app), calling and cancelling, rating.
 */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest {

    /** Pickup (TestSupport's location) and a destination about 8 km away by road; the Van driver (not the nearest). */
    static final LatLng PICKUP = new LatLng(23.1367, -82.388), NEAR = new LatLng(23.09, -82.43), VAN = new LatLng(23.135, -82.356);
    /**
     * The driver name expected on both the ride info and the fare screen once the Van is accepted.
     */
    static final String VAN_DRIVER = "Luis Garcia";

    /**
     * Holds every controller built during the test, in order; stopPolling and stopScreensBehind
     * walk it.
     */
    private final List<ActivityController<WhereToGoActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // The stub server starts clean, so booking ids and driver states do not carry over between
        // tests.
        StubServer.reset();
    }

    /** The screens poll with timers the app stops only when a ride ends: stop them so they don't outlive the test. */
    @After
    public void stopPolling() {
        // Each screen and its ripple or countdown fragment has its timer stopped; otherwise the
        // real-time timers would keep polling into the next test.
        for (ActivityController<WhereToGoActivity> controller : screens) {
            WhereToGoActivity screen = controller.get();
            screen.stoptimertask();
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof RippleEffectFragment) {
                    ((RippleEffectFragment) f).stoptimertask();
                } else if (f instanceof ScheduleCountdownRideFragment) {
                    ((ScheduleCountdownRideFragment) f).stoptimertask();
                }
            }
        }
    }

    static String pref(String key) {
        // A missing key reads as "", which is how the tests check that a booking was cleared.
        return TestSupport.app().getSharedPreferences("com.raldevan.lapiquera", Context.MODE_PRIVATE).getString(key, "");
    }

    static <T extends Fragment> T shown(WhereToGoActivity screen, Class<T> cls) {
        // Fragments are found by their class name as tag; when none is shown, cast passes the null
        // through.
        return cls.cast(screen.getSupportFragmentManager().findFragmentByTag(cls.getName()));
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static GoogleMap map(WhereToGoActivity screen) {
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map_to_go)).getMap();
    }

    /**
     * Coordinates are matched within 1e-4 degrees on each axis, so route endpoints and marker
     * positions need not be exactly equal.
     */
    static boolean near(LatLng a, double lat, double lng) {
        return Math.abs(a.latitude - lat) < 1e-4 && Math.abs(a.longitude - lng) < 1e-4;
    }

    static <T extends View> T find(View view, Class<T> cls) {
        // Depth-first search, starting with the view itself, returning the first match in child
        // order, or null if none; it finds the pickers inside the date and time dialogs.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next activity of this class the app starts (skipping others, e.g. the permission request). */
    static Intent started(Class<? extends Activity> cls) {
        // Implicit intents such as the call have no component, so that is checked before the class
        // name is compared.
        return started(cls.getSimpleName(), i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()));
    }

    static Intent started(String what, Predicate<Intent> which) {
        // A one-slot array lets the lambda hand back the intent it found.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(what + " to start", () -> {
            // Drains the app's queue of started activities on each poll and discards those that
            // don't match, so a skipped intent cannot be found by a later call.
            for (Intent i; (i = shadowOf(TestSupport.app()).getNextStartedActivity()) != null; ) {
                if (which.test(i)) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** WhereToGoActivity as the app opens it, once it knows the rider's place. */
    WhereToGoActivity whereTo(Intent intent) {
        // setup takes the activity through create, start and resume. The controller is recorded
        // before waiting, so stopPolling still stops it if the wait fails.
        ActivityController<WhereToGoActivity> controller = Robolectric.buildActivity(WhereToGoActivity.class, intent).setup();
        screens.add(controller);
        WhereToGoActivity screen = controller.get();
        // The pickup address is filled asynchronously from the geocoder, so screens are returned
        // only once it is set.
        TestSupport.waitFor("the pickup address", () -> ((TextView) screen.findViewById(R.id.from_tv_autocomplete)).length() > 0);
        return screen;
    }

    /** As Android does when a screen opens on top of them: the screens behind the newest are paused and stopped. */
    void stopScreensBehind() {
        // Every screen but the newest is paused and stopped; screens already below STARTED are
        // skipped, so a second call leaves them alone.
        for (ActivityController<WhereToGoActivity> behind : screens.subList(0, screens.size() - 1)) {
            if (behind.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                behind.pause().stop();
            }
        }
    }

    /** The rider picks a destination in the places search; returns ChooseCabFragment with its cabs laid out. */
    static ChooseCabFragment chooseDestination(WhereToGoActivity screen, String name, LatLng latLng) {
        screen.findViewById(R.id.chose_where_to).performClick();
        TestSupport.waitFor("the places search", () -> true);
        // The places search is read with getNextStartedActivity, and its result is fed back
        // straight to the screen.
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(Autocomplete.ACTION_AUTOCOMPLETE, search.getAction());
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, Autocomplete.resultIntent("place-" + name, name, latLng));
        return cabs(screen);
    }

    static ChooseCabFragment cabs(WhereToGoActivity screen) {
        // Waits for both the fragment and its list adapter, because the prices arrive after the
        // fragment is shown.
        TestSupport.waitFor("the cabs", () -> shown(screen, ChooseCabFragment.class) != null
                && ((RecyclerView) shown(screen, ChooseCabFragment.class).getView().findViewById(R.id.recycler_view)).getAdapter() != null);
        RecyclerView list = shown(screen, ChooseCabFragment.class).getView().findViewById(R.id.recycler_view);
        // The list is laid out 1080 wide and at most 600 high, so its rows exist for
        // findViewByPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return shown(screen, ChooseCabFragment.class);
    }

    static View row(ChooseCabFragment cabs, int position) {
        // Returns null for a row that has not been laid out, so callers rely on cabs having laid
        // the list out.
        return ((RecyclerView) cabs.getView().findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(position);
    }

    static String price(ChooseCabFragment cabs, int position) {
        return ((TextView) row(cabs, position).findViewById(R.id.tvChooseCabPrice)).getText().toString();
    }

    static boolean isDay() {
        // The price band depends on the current time against the stored day and night bounds, so
        // the tests use the same check to pick the expected prices.
        return Utils.isDay(pref("day_start_time"), pref("day_end_time"), pref("night_start_time"), pref("night_end_time"));
    }

    /** The rider books the Van now to NEAR: RippleEffectFragment waits for a driver. */
    WhereToGoActivity book() {
        // Books from a freshly logged-in screen with Playa at NEAR as the destination.
        return book(whereTo(TestSupport.logInNew()));
    }

    static WhereToGoActivity book(WhereToGoActivity screen) {
        ChooseCabFragment cabs = chooseDestination(screen, "Playa", NEAR);
        // Row 2 is the Van, the third category, which the tapped-cab test stores as "3".
        row(cabs, 2).performClick();
        cabs.getView().findViewById(R.id.btn_request).performClick();
        TestSupport.waitFor("the ripple", () -> shown(screen, RippleEffectFragment.class) != null);
        return screen;
    }

    /** After book(): the driver accepts, RippleEffectFragment opens WhereToGoActivity, which shows the ride. */
    WhereToGoActivity accepted() {
        // Accepting the stored booking makes the ripple's poll start a new WhereToGoActivity,
        // which whereTo then builds and waits on.
        StubServer.driver(pref("booking_id"), "accept");
        WhereToGoActivity ride = whereTo(started(WhereToGoActivity.class));
        TestSupport.waitFor("the ride info", () -> shown(ride, CompleteRideInfoFragment.class) != null);
        return ride;
    }

    @Test
    public void choosingACabShowsEachCategorysPriceForTheRouteAndStoresTheTappedOne() {
        WhereToGoActivity screen = whereTo(TestSupport.logInNew());
        ChooseCabFragment cabs = chooseDestination(screen, "Playa", NEAR);
        // The route's road distance in km must fall between 5.1 and 10, so one known price band
        // applies to every category.
        double km = Double.parseDouble(pref("oficial_distance"));
        assertTrue(km >= 5.1 && km <= 10);
        boolean day = isDay();
        String[] prices = day ? new String[]{"8.00", "11.00", "16.00"} : new String[]{"10.00", "13.00", "19.00"};
        String[] names = {"Economy", "Comfort", "Van"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) row(cabs, i).findViewById(R.id.tvChooseCabName)).getText().toString());
            assertEquals("Price: " + prices[i], price(cabs, i));
        }
        // Nothing is stored until a row is tapped.
        assertEquals("", SharedPreferenceUtil.getString("categoryRide", ""));

        row(cabs, 2).performClick();
        // Tapping row 2 stores its category number and its listed price.
        assertEquals("3", SharedPreferenceUtil.getString("categoryRide", ""));
        assertEquals(prices[2], SharedPreferenceUtil.getString("costRide", ""));
    }

    @Test
    public void cabPricesTakeFiveKmWithoutARouteTheAirportPriceAndTheFlatRateFrom25Km() {
        Intent home = TestSupport.logInNew();
        boolean day = isDay();
        WhereToGoActivity first = whereTo(home);
        // The cab list is added here without a destination, so there is no route; as the test name
        // says, the price then takes 5 km, giving 5.00 by day or 6.00 by night for Economy.
        first.addFragment(new ChooseCabFragment(), true, false);
        assertEquals("Price: " + (day ? "5.00" : "6.00"), price(cabs(first), 0));

        WhereToGoActivity second = whereTo(home);
        // the premium places come before the nearest taxis (AsyncTask runs them in turn)
        TestSupport.waitFor("the nearest taxis", () -> !map(second).getMarkers().isEmpty());
        ChooseCabFragment airport = chooseDestination(second, "Airport", new LatLng(22.9977, -82.4005));
        for (int i = 0; i < 3; i++) {
            // The airport price is 25.00 whichever category is chosen.
            assertEquals("Price: 25.00", price(airport, i));
        }

        ChooseCabFragment far = chooseDestination(whereTo(home), "Santa Cruz", new LatLng(23.155, -81.92));
        double km = Double.parseDouble(pref("oficial_distance"));
        assertTrue(km >= 25.1);
        // from 25.1 km each category's per-km flat rate (Comfort: 1.10 by day, 1.30 by night)
        assertEquals("Price: " + Math.round(km * (day ? 1.10 : 1.30) * 100.0) / 100.0, price(far, 1));
    }

    @Test
    public void requestBooksTheTappedCabAndRippleWaitsForADriver() {
        WhereToGoActivity screen = book();
        // A successful request replaces the cab list with the ripple.
        assertNull(shown(screen, ChooseCabFragment.class));
        assertEquals("instance", pref("booking_type"));
        assertTrue(getPrefBoolean("isBooking"));
        // A reject makes the ripple show a "fail" toast; the ripple stays, but the booking id is
        // cleared.
        StubServer.driver(pref("booking_id"), "reject");
        TestSupport.waitFor("the fail toast", () -> "fail".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(shown(screen, RippleEffectFragment.class));
        // no booking is left, so the home opened next offers "Where to?" again
        assertEquals("", pref("booking_id"));
        // A new home opened with a plain intent must offer the where-to card, because no booking
        // is left.
        assertEquals(View.VISIBLE, whereTo(new Intent(TestSupport.app(), WhereToGoActivity.class)).findViewById(R.id.card_viewWhereTo).getVisibility());
    }

    static boolean getPrefBoolean(String key) {
        return TestSupport.app().getSharedPreferences("com.raldevan.lapiquera", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    @Test
    public void requestAnswersNoTaxiNearAndABookingInProgress() {
        Intent home = TestSupport.logInNew();
        // The rider is moved to a place where the stub server has no taxi near.
        TestSupport.setLocation(20.02, -75.82);
        WhereToGoActivity screen = whereTo(home);
        ChooseCabFragment cabs = chooseDestination(screen, "Siboney", new LatLng(19.96, -75.71));
        row(cabs, 0).performClick();
        cabs.getView().findViewById(R.id.btn_request).performClick();
        // The server's no-taxi answer sets request_taxi to false; the cab list stays the same
        // instance, no ripple opens and no booking is stored.
        TestSupport.waitFor("taxi_fail", () -> !SharedPreferenceUtil.getBoolean("request_taxi", true));
        assertSame(cabs, shown(screen, ChooseCabFragment.class));
        assertNull(shown(screen, RippleEffectFragment.class));
        assertEquals("", pref("booking_id"));

        // a booking the rider made elsewhere, still waiting for a driver
        String other = new GetPostResponse().GetResponse(WebservicesCommon.WEBSERVICE_BOOKING_V2,
                "user_id=101&pickup_lat=23.1367&pickup_long=-82.388&drop_lat=23.09&drop_long=-82.43&booking_type=instance");
        // Pulls the id out of the raw answer text: (?s) lets .* cross line breaks, and the pattern
        // needs a space after the colon. With no match the whole answer is left unchanged and the
        // wait below fails.
        String otherId = other.replaceAll("(?s).*\"booking_id\": \"(\\d+)\".*", "$1");
        cabs.getView().findViewById(R.id.btn_request).performClick();
        // The second request is answered with the booking already in progress, and the app stores
        // that other booking's id.
        TestSupport.waitFor("already_book", () -> otherId.equals(pref("booking_id")));
        assertEquals("Your taxi is reserved", text(ShadowDialog.getLatestDialog(), R.id.textViewMsg));
        assertNull(shown(screen, RippleEffectFragment.class));
    }

    @Test
    public void followingTheRideShowsTheDriverOnTheWayArrivedAndOnTheJob() {
        book();
        WhereToGoActivity screen = accepted();
        CompleteRideInfoFragment info = shown(screen, CompleteRideInfoFragment.class);
        assertEquals(VAN_DRIVER, text(info, R.id.tv_driver_name));
        assertEquals("Hyundai H1", text(info, R.id.tv_driver_car_model));
        assertEquals("P 456 789", text(info, R.id.tv_driver_plate));
        assertEquals("4.9", text(info, R.id.tv_driver_rating));
        // The bar's rating is checked only within 0.5 of the rating shown as text.
        assertEquals(4.9f, ((RatingBar) info.getView().findViewById(R.id.ratingBar)).getRating(), 0.5f);
        assertEquals(SharedPreferenceUtil.getString("costRide", "?"), text(info, R.id.tv_ride_price));
        assertEquals(pref("time_ride"), text(info, R.id.tv_ride_time_info));
        assertEquals("Playa", text(info, R.id.tv_ride_to_info));
        assertTrue(info.getView().findViewById(R.id.btn_contact_driver).isEnabled());
        assertEquals(View.VISIBLE, info.getView().findViewById(R.id.tv_cancel_ride).getVisibility());
        // Glide loads the driver's photo asynchronously; it counts as loaded once the image holds
        // a RoundedBitmapDrawable.
        TestSupport.waitFor("the driver's photo", () -> ((ImageView) info.getView().findViewById(R.id.i_driver_profile))
                .getDrawable() instanceof RoundedBitmapDrawable);
        // One of the polylines must run from the Van driver's position to the pickup, which is the
        // driver's way to the rider.
        TestSupport.waitFor("the driver's route to the pickup", () -> {
            for (Polyline route : map(screen).getPolylines()) {
                List<LatLng> points = route.getPoints();
                if (near(points.get(0), VAN.latitude, VAN.longitude) && near(points.get(points.size() - 1), PICKUP.latitude, PICKUP.longitude)) {
                    return true;
                }
            }
            return false;
        });
        assertTrue(hasDriverAt(screen, VAN.latitude, VAN.longitude));

        StubServer.driver(pref("booking_id"), "arrived");
        // Arrived shows a new ride info fragment instance, so the wait compares against the old
        // one.
        TestSupport.waitFor("the ride info of the arrived driver", () -> shown(screen, CompleteRideInfoFragment.class) != info);
        assertEquals("Your taxi has arrived", text(ShadowDialog.getLatestDialog(), R.id.tvRequestSend));
        CompleteRideInfoFragment arrived = shown(screen, CompleteRideInfoFragment.class);
        assertNotNull(arrived);
        assertFalse(arrived.getView().findViewById(R.id.btn_contact_driver).isEnabled());
        assertEquals(View.GONE, arrived.getView().findViewById(R.id.tv_cancel_ride).getVisibility());
        LocationManager locations = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        // Listener count is taken before onjob, to show that its polls do not add listeners.
        int listeners = shadowOf(locations).getLocationUpdateListeners().size();
        sleepAPoll();
        // After a further poll the same arrived fragment must still be shown, so polls in this
        // state do not rebuild it.
        assertSame(arrived, shown(screen, CompleteRideInfoFragment.class));

        StubServer.driver(pref("booking_id"), "onjob");
        TestSupport.waitFor("onjob", () -> "onjob".equals(pref("service")));
        // each onjob poll asks for the rider's place again, with the same listener
        assertEquals(listeners, shadowOf(locations).getLocationUpdateListeners().size());
        assertNotNull(shown(screen, CompleteRideInfoFragment.class));
        // On the job, the driver marker is expected at the pickup, along with a marker at the
        // destination.
        assertTrue(hasDriverAt(screen, PICKUP.latitude, PICKUP.longitude));
        boolean toDestination = false;
        for (Marker marker : map(screen).getMarkers()) {
            toDestination |= near(marker.getPosition(), NEAR.latitude, NEAR.longitude);
        }
        assertTrue(toDestination);

        // the rider goes back from a ride info whose driver's photo is not in yet (Glide holds the screen's requests):
        // the photo lands on the view left
        Glide.with(screen).pauseRequests();
        // A new ride info is added and its transaction run at once, so its photo view exists
        // before the rider goes back.
        CompleteRideInfoFragment leaving = new CompleteRideInfoFragment();
        screen.addFragment(leaving, true, true);
        screen.getSupportFragmentManager().executePendingTransactions();
        ImageView photo = leaving.getView().findViewById(R.id.i_driver_profile);
        screen.onBackPressed();
        // A null context shows the fragment is detached; resuming Glide afterwards must still set
        // the photo on the view left behind.
        assertNull(leaving.getContext());
        Glide.with(screen).resumeRequests();
        TestSupport.waitFor("the photo", () -> photo.getDrawable() instanceof RoundedBitmapDrawable);
    }

    static boolean hasDriverAt(WhereToGoActivity screen, double lat, double lng) {
        for (Marker marker : map(screen).getMarkers()) {
            if ("Driver Location".equals(marker.getSnippet()) && near(marker.getPosition(), lat, lng)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the screens' 5-second polls (java.util.Timer, real time) come and be answered. */
    static void sleepAPoll() {
        // 5.5 s covers one full 5-second poll with some time to spare for its answer.
        long end = System.currentTimeMillis() + 5500;
        TestSupport.waitFor("a poll", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void aDriverWhoCannotFindThePickupAndThenCancelsIsShown() {
        WhereToGoActivity screen = book();
        // The ripple's first poll sets is_search_cabs_visible; both driver actions then land
        // before its next poll.
        TestSupport.waitFor("the first poll", () -> SharedPreferenceUtil.getBoolean("is_search_cabs_visible", false));
        // the driver accepts and can't find the pickup before RippleEffectFragment polls again; the rider reopens the app
        StubServer.driver(pref("booking_id"), "accept");
        StubServer.driver(pref("booking_id"), "cant_find_location");
        // A new screen started from the first one stands for the rider reopening the app; it must
        // show the ride in its can't-find state with cancel still offered.
        WhereToGoActivity ride = whereTo(new Intent(screen, WhereToGoActivity.class));
        TestSupport.waitFor("the ride info", () -> shown(ride, CompleteRideInfoFragment.class) != null);
        CompleteRideInfoFragment info = shown(ride, CompleteRideInfoFragment.class);
        assertEquals(VAN_DRIVER, text(info, R.id.tv_driver_name));
        assertEquals("4.9", text(info, R.id.tv_driver_rating));
        assertEquals(View.VISIBLE, info.getView().findViewById(R.id.tv_cancel_ride).getVisibility());

        StubServer.driver(pref("booking_id"), "cancel");
        // The driver's cancel must show the cancelled popup, remove the ride info, bring back the
        // where-to card and clear the booking.
        TestSupport.waitFor("the cancelled popup", () -> ShadowDialog.getLatestDialog() != null
                && "Your taxi was cancelled".equals(text(ShadowDialog.getLatestDialog(), R.id.tvRequestSend)));
        assertNull(shown(ride, CompleteRideInfoFragment.class));
        assertEquals(View.VISIBLE, ride.findViewById(R.id.card_viewWhereTo).getVisibility());
        assertEquals("", pref("booking_id"));
        // RippleEffectFragment, still polling on the first screen, offers the cabs again
        TestSupport.waitFor("the cabs again", () -> shown(screen, ChooseCabFragment.class) != null);
    }

    @Test
    public void theRiderCallsAndCancelsTheDriver() {
        book();
        CompleteRideInfoFragment info = shown(accepted(), CompleteRideInfoFragment.class);
        String bookingId = pref("booking_id");

        info.getView().findViewById(R.id.btn_contact_driver).performClick();
        // Without the CALL_PHONE permission the call is refused with a toast; once it is granted
        // the same tap starts an ACTION_CALL to the driver's number.
        assertEquals("Please allow phone calls first", ShadowToast.getTextOfLatestToast());
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        info.getView().findViewById(R.id.btn_contact_driver).performClick();
        Intent call = started("the call", i -> Intent.ACTION_CALL.equals(i.getAction()));
        assertEquals("tel:5352000014", call.getDataString());

        // Counts the logged user actions before cancelling, so the wait below sees the cancel
        // being logged.
        long logs = userLogs();
        info.getView().findViewById(R.id.tv_cancel_ride).performClick();
        // The cancel asks for confirmation first; btnOk sends it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        TestSupport.waitFor("the cancel answer", () -> "Your booking was cancelled".equals(ShadowToast.getTextOfLatestToast()));
        // The rider's cancel starts a new WhereToGoActivity; the older screens are then stopped,
        // as Android would do.
        WhereToGoActivity front = whereTo(started(WhereToGoActivity.class));
        stopScreensBehind();
        TestSupport.waitFor("the cancel log", () -> userLogs() > logs);
        // After the rider's cancel, the stub server refuses further actions on that booking and
        // StubServer.driver throws.
        assertThrows(RuntimeException.class, () -> StubServer.driver(bookingId, "arrived"));

        // booked again from the screen in front, the driver's cancel shows there, not on the stopped screens behind it
        book(front);
        // The second booking's accept opens yet another screen, and everything behind it is
        // stopped before the driver cancels.
        WhereToGoActivity ride = accepted();
        stopScreensBehind();
        StubServer.driver(pref("booking_id"), "cancel");
        TestSupport.waitFor("the cancelled ride", () -> shown(ride, CompleteRideInfoFragment.class) == null);
        assertEquals("Your taxi was cancelled", text(ShadowDialog.getLatestDialog(), R.id.tvRequestSend));
    }

    /** The register_user_log calls the stub server has answered (its log). */
    static long userLogs() {
        try {
            // The log path is resolved from the working directory, and only lines that name the
            // register_user_log API are counted.
            return Files.readAllLines(new File(System.getProperty("user.dir"), "stubs/server/run/server.log").toPath())
                    .stream().filter(l -> l.contains("API register_user_log")).count();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void aFinishedRideOpensTheFareAndTheRatingGoesToTheServer() {
        book();
        String bookingId = pref("booking_id");
        WhereToGoActivity ride = accepted();
        // Drives the accepted ride to its end in one go; the finish opens the fare and rating
        // screen.
        for (String action : new String[]{"arrived", "onjob", "finish"}) {
            StubServer.driver(bookingId, action);
        }
        FareAndRateActivity rate = TestSupport.start(started(FareAndRateActivity.class));
        // Once finished, the ride screen returns to where-to with no ride info and no booking.
        assertEquals(View.VISIBLE, ride.findViewById(R.id.card_viewWhereTo).getVisibility());
        assertNull(shown(ride, CompleteRideInfoFragment.class));
        assertEquals("", pref("booking_id"));
        assertEquals(SharedPreferenceUtil.getString("costRide", "?"), ((TextView) rate.findViewById(R.id.tvFare)).getText().toString());
        assertEquals(VAN_DRIVER, ((TextView) rate.findViewById(R.id.tvDriverName)).getText().toString());

        rate.findViewById(R.id.btnOk).performClick();
        // OK with neither a rating nor feedback is refused with a toast; a 4-star rating is then
        // enough to send.
        assertEquals("Please rate the driver or write your feedback", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.ratingFeedback)).setRating(4);
        rate.findViewById(R.id.btnOk).performClick();
        TestSupport.waitFor("the feedback answer", () -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rate.isFinishing());
        // A second rating for the same job is refused, which shows the first one reached the
        // server.
        String again = new GetPostResponse().GetResponse(WebservicesCommon.WEBSERVICE_FEEDBACK,
                "user_id=101&job_id=" + bookingId + "&rating=5&feedback=x");
        assertTrue(again, again.contains("already rated"));
    }

    @Test
    public void thePickupTimeOfferedAnHourOnShowsItsOwnDateLateAtNight() {
        WhereToGoActivity screen = whereTo(TestSupport.logInNew());
        long now = System.currentTimeMillis();
        // the rider's clock at 23:30
        long offset = Math.floorMod(23 * 3600000L + 30 * 60000L - now % 86400000L, 86400000L);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "rider"));
        try {
            screen.addFragment(new PickupTimeScRideFragment(), true, false);
            TestSupport.waitFor("the pickup time", () -> shown(screen, PickupTimeScRideFragment.class) != null);
            SimpleDateFormat day = new SimpleDateFormat("E, dd MMM", Locale.US);
            Date anHourOn = new Date(now + 3600000L);
            // An hour after 23:30 falls on the next day; this check fails if the clock setup did
            // not take effect.
            assertNotEquals(day.format(new Date(now)), day.format(anHourOn));
            assertEquals(day.format(anHourOn), text(shown(screen, PickupTimeScRideFragment.class), R.id.tv_date));
            assertTrue(pref("schedule_date").startsWith(day.format(anHourOn)));
        } finally {
            TimeZone.setDefault(null);
        }
    }

    @Test
    public void bookingForLaterCountsDownToThePickupUntilNoDriverTakesIt() throws Exception {
        WhereToGoActivity screen = whereTo(TestSupport.logInNew());
        ChooseCabFragment cabs = chooseDestination(screen, "Playa & Miramar", NEAR);
        // Row 1 is Comfort, the category booked for later.
        row(cabs, 1).performClick();
        cabs.getView().findViewById(R.id.btnBookTaxiLater).performClick();
        TestSupport.waitFor("the pickup time", () -> shown(screen, PickupTimeScRideFragment.class) != null);
        PickupTimeScRideFragment time = shown(screen, PickupTimeScRideFragment.class);
        assertNull(shown(screen, ChooseCabFragment.class));

        // The pickup is two hours from now on the default clock, set in the date dialog and then
        // in the time dialog.
        Calendar pickup = Calendar.getInstance();
        pickup.add(Calendar.HOUR_OF_DAY, 2);
        time.getView().findViewById(R.id.tv_date).performClick();
        TestSupport.waitFor("the date picker", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), DatePicker.class)
                .updateDate(pickup.get(Calendar.YEAR), pickup.get(Calendar.MONTH), pickup.get(Calendar.DAY_OF_MONTH));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the picked moment", () -> true);
        time.getView().findViewById(R.id.tv_sc_time).performClick();
        TimePicker clock = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), TimePicker.class);
        clock.setCurrentHour(pickup.get(Calendar.HOUR_OF_DAY));
        clock.setCurrentMinute(pickup.get(Calendar.MINUTE));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the picked moment", () -> true);
        // The picked time is shown on a 12-hour clock with AM/PM, and the summary reuses that same
        // text.
        String at = new SimpleDateFormat("hh:mm a", Locale.US).format(pickup.getTime());
        assertEquals(at, text(time, R.id.tv_sc_time));
        assertEquals(new SimpleDateFormat("E, dd MMM", Locale.US).format(pickup.getTime()), text(time, R.id.tv_date));

        time.getView().findViewById(R.id.btn_confirm_time).performClick();
        TestSupport.waitFor("the summary", () -> shown(screen, ScheduleRideFragment.class) != null);
        ScheduleRideFragment summary = shown(screen, ScheduleRideFragment.class);
        assertEquals("To Playa & Miramar", text(summary, R.id.tv_destinationRide));
        assertEquals(new SimpleDateFormat("E, dd MMM yyyy", Locale.US).format(pickup.getTime()) + ". - " + at,
                text(summary, R.id.tv_dateTime));
        assertEquals("Price: " + SharedPreferenceUtil.getString("costRide", "?"), text(summary, R.id.tv_sc_price));

        // a booking the rider made elsewhere is still open: this one is refused and not taken as made
        String other = new JSONObject(new GetPostResponse().GetResponse(WebservicesCommon.WEBSERVICE_BOOKING_V2,
                "user_id=101&pickup_lat=23.1367&pickup_long=-82.388&drop_lat=23.09&drop_long=-82.43")).getString("booking_id");
        // While another booking is open, continuing is refused with a toast and the booking is not
        // marked as made; rejecting the other booking frees the way.
        summary.getView().findViewById(R.id.btn_continue_ride).performClick();
        TestSupport.waitFor("the refusal", () -> "You already have a booking in progress".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SharedPreferenceUtil.getBoolean("is_booking_taxi_success", false));
        StubServer.driver(other, "reject");

        summary.getView().findViewById(R.id.btn_continue_ride).performClick();
        // A successful booking for later starts a new WhereToGoActivity, stores booking type
        // "pre", and the server's booked list must hold the same destination and pickup address.
        Intent next = started(WhereToGoActivity.class);
        assertEquals("pre", pref("booking_type"));
        assertTrue(SharedPreferenceUtil.getBoolean("is_booking_taxi_success", false));
        String bookingId = pref("booking_id");
        JSONObject booked = new JSONObject(new GetPostResponse().GetResponse(WebservicesCommon.WEBSERVICE_GET_BOOKED_TAXI,
                "user_id=101")).getJSONArray("my_booking").getJSONObject(0);
        assertEquals("Playa & Miramar", booked.getString("destination_address"));
        assertEquals(pref("pickup_address"), booked.getString("source_address"));
        // Built by hand rather than through whereTo; it is still added to screens, so its
        // countdown timer gets stopped.
        ActivityController<WhereToGoActivity> reopened = Robolectric.buildActivity(WhereToGoActivity.class, next).setup();
        WhereToGoActivity waiting = reopened.get();
        screens.add(reopened);
        TestSupport.waitFor("the countdown", () -> shown(waiting, ScheduleCountdownRideFragment.class) != null);
        ScheduleCountdownRideFragment countdown = shown(waiting, ScheduleCountdownRideFragment.class);
        // The pickup is two hours off minus the seconds already spent, so the countdown must read
        // "Pick-up in 1h…".
        assertTrue(text(countdown, R.id.tv_countdown), text(countdown, R.id.tv_countdown).startsWith("Pick-up in 1h"));
        assertEquals("At " + at + ". From " + pref("pickup_address"), text(countdown, R.id.tv_time_from_info));
        // Pausing and resuming must not add a second countdown fragment.
        reopened.pause().resume();
        TestSupport.waitFor("the resume", () -> true);
        assertEquals(1, waiting.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ScheduleCountdownRideFragment).count());

        // the rider leaves the screen: the countdown goes with it, no second ticks on after
        reopened.pause().stop().destroy();
        // After the screen is destroyed, the test idles for 3 s, and reopening must show a fresh
        // countdown.
        TestSupport.idleFor(3000);
        WhereToGoActivity back = whereTo(next);
        TestSupport.waitFor("the countdown again", () -> shown(back, ScheduleCountdownRideFragment.class) != null);

        // The driver rejecting the booking for later clears booking_id and booking_type, and
        // another WhereToGoActivity is started.
        StubServer.driver(bookingId, "reject");
        TestSupport.waitFor("the reset", () -> pref("booking_id").isEmpty());
        assertEquals("", pref("booking_type"));
        assertNotNull(started(WhereToGoActivity.class));
    }
}
