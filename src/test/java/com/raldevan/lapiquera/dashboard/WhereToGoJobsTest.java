/*
 * Robolectric tests drive WhereToGoActivity as a rider reaches it after logging in, against a stub
 * server that every test resets first. finishedTrip books rides through the real booking web
 * service and has the stub driver carry each one to the end, so the home has past trips and moved
 * taxis to show. The other helpers open the home and wait for its taxi markers, pick a destination
 * through the places search, and read the map, views and shared preferences that the app writes as
 * its state. Tests that change the default time zone depend on tearDown to undo it.
 */
package com.raldevan.lapiquera.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.material.navigation.NavigationView;
import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.StubServer;
import com.raldevan.lapiquera.TestGeocoder;
import com.raldevan.lapiquera.TestSupport;
import com.raldevan.lapiquera.asynctask.GetPostResponse;
import com.raldevan.lapiquera.base.WebservicesCommon;
import com.raldevan.lapiquera.fragments.ChooseCabFragment;
import com.raldevan.lapiquera.login.NewLoginActivity;
import com.raldevan.lapiquera.payment.PaymentFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The "where to" home after a login on NewLoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class WhereToGoJobsTest {

    /**
     * RIDER is the pickup of every finished trip and the point the opened map must centre on. The
     * drop_lat preferences expect the AIRPORT and CAPITOLIO coordinates back as stored.
     */
    static final LatLng RIDER = new LatLng(23.1367, -82.388), AIRPORT = new LatLng(22.9977, -82.4005),
            CAPITOLIO = new LatLng(23.1352, -82.3597);

    @Before
    public void setUp() {
        // Bookings and driver states left by another test would otherwise change the trip counts
        // and taxi positions asserted here.
        StubServer.reset();
    }

    @After
    public void tearDown() {
        // Passing null restores the JVM's own default zone after
        // searchedDestinationGetsRouteAndOpensCabs shifts it, so later tests see the real clock.
        TimeZone.setDefault(null);
    }

    /** A finished ride of the rider from home to this place: booked as the app books, then driven by the driver. */
    static void finishedTrip(String dropPoint, LatLng drop, String premium) throws Exception {
        // Place names are URL-encoded because they can hold spaces. The full drop-off address is
        // the name plus ", Havana", which the last-trips list shows back as its second line.
        // premium is sent as given, "0" or "1".
        String data = "user_id=101&booking_type=instance&pickup_lat=" + RIDER.latitude + "&pickup_long=" + RIDER.longitude
                + "&drop_lat=" + drop.latitude + "&drop_long=" + drop.longitude + "&pickup_point=Home&drop_point="
                + URLEncoder.encode(dropPoint, "UTF-8") + "&full_dropoff_address=" + URLEncoder.encode(dropPoint + ", Havana", "UTF-8")
                + "&is_premium=" + premium + "&pickup_date=2026-01-05&pickup_time=10:30:00";
        // The booking_id from the booking answer is the id that every driver action below refers
        // to.
        String id = new JSONObject(new GetPostResponse().GetResponse(WebservicesCommon.WEBSERVICE_BOOKING_V2, data)).getString("booking_id");
        // The actions run in the order a ride goes through, from accepting to finishing. Only
        // after finish does the trip count as finished for the home's lists.
        for (String action : new String[]{"accept", "arrived", "onjob", "finish"}) {
            StubServer.driver(id, action);
        }
    }

    /** The home as the app opens it after the login, once the map shows the nearby taxis. */
    static WhereToGoActivity home() {
        // The taxis arrive asynchronously after the screen starts, so a test reading the map
        // straight away would find no markers.
        WhereToGoActivity home = TestSupport.start(TestSupport.logInNew());
        TestSupport.waitFor("the nearby taxis", () -> !taxis(home).isEmpty());
        return home;
    }

    static GoogleMap map(WhereToGoActivity home) {
        return ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_to_go)).getMap();
    }

    static List<LatLng> taxis(WhereToGoActivity home) {
        List<LatLng> taxis = new ArrayList<>();
        // Only markers with the snippet "Driver Location" count as taxis, so rider and destination
        // markers are left out.
        for (Marker marker : map(home).getMarkers()) {
            if ("Driver Location".equals(marker.getSnippet())) {
                taxis.add(marker.getPosition());
            }
        }
        return taxis;
    }

    static boolean cabsShown(WhereToGoActivity home) {
        // ChooseCabFragment is looked up by its class name as tag; null means the cab list is not
        // shown.
        return home.getSupportFragmentManager().findFragmentByTag(ChooseCabFragment.class.getName()) != null;
    }

    static String pref(Activity activity, String key) {
        // getAll and String.valueOf make any stored type comparable as text: booleans read as
        // "true" or "false", and a missing key reads as "null".
        return String.valueOf(activity.getSharedPreferences("com.raldevan.lapiquera", Activity.MODE_PRIVATE).getAll().get(key));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The place search the home starts for a result, answered with the rider's pick. */
    static void pick(WhereToGoActivity home, String name, LatLng latLng) {
        // The click must start the places autocomplete for a result; the test checks its action
        // and then answers it with RESULT_OK and a place built from name and latLng, as if the
        // rider had picked it.
        home.findViewById(R.id.chose_where_to).performClick();
        Intent search = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Autocomplete.ACTION_AUTOCOMPLETE, search.getAction());
        shadowOf(home).receiveResult(search, Activity.RESULT_OK, Autocomplete.resultIntent("id-" + name, name, latLng));
        // The cab list opens only after the route for the picked place comes back, so the helper
        // waits for it.
        TestSupport.waitFor("the cabs to choose from", () -> cabsShown(home));
    }

    @Test
    public void homeShowsGreetingRiderLastTripsAndNearbyTaxis() throws Exception {
        // Three finished trips are made, but only two are expected in last trips below, newest
        // first.
        finishedTrip("Vedado", RIDER, "0");
        finishedTrip("Old Havana", new LatLng(23.14, -82.35), "0");
        finishedTrip("Capitolio", CAPITOLIO, "0");
        WhereToGoActivity home = home();

        // The greeting must end with a space and the logged-in rider's name.
        assertTrue(text(home.getWindow().getDecorView(), R.id.layout_say_hello).endsWith(" Ana"));
        // The pickup field is filled from the geocoder's address for the rider's place.
        assertEquals("Calle 36, Havana, Cuba", text(home.getWindow().getDecorView(), R.id.from_tv_autocomplete));
        assertEquals(RIDER, map(home).getCameraPosition().target);
        List<LatLng> taxis = taxis(home);
        // Four taxi markers are expected around RIDER, one of them at the position checked next.
        assertEquals(4, taxis.size());
        assertTrue(taxis.contains(new LatLng(23.119, -82.42)));

        RecyclerView lastTrips = home.findViewById(R.id.recycler_view_lastTrips);
        TestSupport.waitFor("the last trips", () -> lastTrips.getAdapter() != null);
        assertEquals(2, lastTrips.getAdapter().getItemCount());
        // RecyclerView creates its row views only on layout, so it is measured and laid out by
        // hand; without this getChildAt returns null.
        lastTrips.measure(0, 0);
        lastTrips.layout(0, 0, 1000, 1000);
        assertEquals("Capitolio", text(lastTrips.getChildAt(0), R.id.tvLastTripAddress));
        assertEquals("Capitolio, Havana", text(lastTrips.getChildAt(0), R.id.tvLastTripAddressInfo));
        assertEquals("Old Havana", text(lastTrips.getChildAt(1), R.id.tvLastTripAddress));

        // a taxi that has moved since shows at its new place when the taxis are looked up again
        LatLng plaza = new LatLng(23.12, -82.38);
        finishedTrip("Plaza", plaza, "0");
        // getAllDriver is called directly to ask again for the taxis around RIDER; the answer is
        // asynchronous, so the test waits for the marker at plaza.
        home.getAllDriver(home, RIDER.latitude, RIDER.longitude);
        TestSupport.waitFor("the moved taxi", () -> taxis(home).contains(plaza));
    }

    @Test
    public void searchedDestinationGetsRouteAndOpensCabs() throws Exception {
        WhereToGoActivity home = home();
        // the rider's clock at 3 pm, which a 12-hour clock would log wrongly
        int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Worked example: with the UTC hour at 9, offset is 6 and the zone GMT+6 shows 15:00. With
        // the UTC hour at 0, offset 15 is beyond +14, the largest GMT offset, so GMT-9 is used,
        // which also gives 15:00 on the previous day. Minutes stay as they are.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", offset > 14 ? offset - 24 : offset)));

        pick(home, "Airport", AIRPORT);

        assertEquals("Airport", ((TextView) home.findViewById(R.id.to_tv_autocomplete)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.card_viewWhereTo).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_nav_back).getVisibility());
        assertEquals(1, map(home).getPolylines().size());
        // The airport is stored as a premium drop with a price of 25.00.
        assertEquals("true", pref(home, "premium"));
        assertEquals("25.00", pref(home, "premium_price"));
        assertEquals("Airport", pref(home, "drop_address"));
        // The full drop-off address comes from the geocoder for the airport's coordinates, not
        // from the picked name.
        assertEquals("Calle 97, Havana, Cuba", pref(home, "full_dropoff_address"));
        assertEquals("Calle 36, Havana, Cuba", pref(home, "pickup_address"));
        assertEquals("22.9977", pref(home, "drop_lat"));
        // The route distance stored for the airport must be over 15 km.
        assertTrue(Double.parseDouble(pref(home, "oficial_distance")) > 15);
        assertTrue(pref(home, "time_ride").endsWith("mins"));

        // Built with the shifted default zone in 24-hour form, so the expected hour is "15"; a
        // 12-hour log would show "03" and not match.
        String hour = new SimpleDateFormat("yyyy-MM-dd HH:", Locale.US).format(new Date());
        String logged = "";
        // Keeps the last line holding "USER LOG", which is the most recent logged action. The log
        // path is relative to the working directory.
        for (String line : Files.readAllLines(new File("stubs/server/run/server.log").toPath())) {
            logged = line.contains("USER LOG") ? line : logged;
        }
        // The logged line is passed as the failure message, so a mismatch shows what was actually
        // logged.
        assertTrue(logged, logged.contains("USER LOG user_id=101 user_action=search date=" + hour));
    }

    @Test
    public void lastTripBecomesDestination() throws Exception {
        // The Airport trip is premium and the Capitolio trip is not. Capitolio is the newer trip
        // and is expected at the top of the list, so tapping the first row must store premium as
        // "false".
        finishedTrip("Airport", AIRPORT, "1");
        finishedTrip("Capitolio", CAPITOLIO, "0");
        WhereToGoActivity home = home();
        RecyclerView lastTrips = home.findViewById(R.id.recycler_view_lastTrips);
        TestSupport.waitFor("the last trips", () -> lastTrips.getAdapter() != null);
        lastTrips.measure(0, 0);
        lastTrips.layout(0, 0, 1000, 1000);

        // Tapping a last trip takes it as the destination without the places search and opens the
        // cabs in the same way.
        lastTrips.getChildAt(0).performClick();
        TestSupport.waitFor("the cabs to choose from", () -> cabsShown(home));

        assertEquals(1, map(home).getPolylines().size());
        assertEquals("false", pref(home, "premium"));
        assertEquals("Capitolio", pref(home, "drop_address"));
        assertEquals("Capitolio, Havana", pref(home, "full_dropoff_address"));
        assertEquals("23.1352", pref(home, "drop_lat"));
    }

    @Test
    public void backArrowClearsDestinationAndMyLocationCentresMap() {
        WhereToGoActivity home = home();
        pick(home, "Capitolio", CAPITOLIO);

        // The back arrow must close the cabs, bring back the where-to, from and menu views, hide
        // itself, and clear both the route and every marker, taxis included.
        home.findViewById(R.id.btn_nav_back).performClick();
        TestSupport.waitFor("the cabs to close", () -> !cabsShown(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.card_viewWhereTo).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.linear_layout_from).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_nav_bar).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_nav_back).getVisibility());
        assertTrue(map(home).getPolylines().isEmpty());
        assertTrue(map(home).getMarkers().isEmpty());

        // With a location fix, my-location moves the camera to RIDER and puts one marker there.
        home.findViewById(R.id.img_my_location).performClick();
        assertEquals(RIDER, map(home).getCameraPosition().target);
        assertEquals(RIDER, map(home).getMarkers().get(0).getPosition());
    }

    @Test
    public void homeStandsWithNoAddressForTheRiderOrNoLocationFix() {
        Intent intent = TestSupport.logInNew();
        // the geocoder finds no address for where the rider is
        TestGeocoder.found = false;
        try {
            WhereToGoActivity home = TestSupport.start(intent);
            // With no address the pickup field never fills, so the test waits for the camera to
            // reach RIDER. It also checks for null because the camera position can be missing
            // right after start.
            TestSupport.waitFor("the rider's place", () -> map(home).getCameraPosition() != null
                    && RIDER.equals(map(home).getCameraPosition().target));
            assertEquals("", text(home.getWindow().getDecorView(), R.id.from_tv_autocomplete));
        } finally {
            TestGeocoder.found = true;
        }

        // no location fix yet: the my-location button leaves the map as it is
        LocationManager locations = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are cleared, so the app has no last known location to centre on.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        // The same login intent is reused; only the location state differs from the first part.
        WhereToGoActivity home = TestSupport.start(intent);
        home.findViewById(R.id.img_my_location).performClick();
        assertTrue(map(home).getMarkers().isEmpty());
    }

    @Test
    public void drawerOpensItsScreens() throws Exception {
        // Eleven finished trips are made, one more than the ten My Trips is expected to list.
        for (int i = 0; i < 11; i++) {
            finishedTrip("Capitolio", CAPITOLIO, "0");
        }
        WhereToGoActivity home = home();
        NavigationView drawer = home.findViewById(R.id.navigation_view);

        // performIdentifierAction runs the drawer item's handler as a tap would; the activity it
        // starts is then brought up by TestSupport.start.
        drawer.getMenu().performIdentifierAction(R.id.payment, 0);
        PaymentsActivity payments = TestSupport.start(TestSupport.nextStartedActivity());
        TestSupport.waitFor("the payment screen", () -> payments.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof PaymentFragment);
        assertEquals(payments.getString(R.string.txt_header_payment), ((Toolbar) payments.findViewById(R.id.toolbar)).getTitle().toString());

        drawer.getMenu().performIdentifierAction(R.id.trips, 0);
        MyTripsActivity trips = TestSupport.start(TestSupport.nextStartedActivity());
        RecyclerView pastTrips = trips.findViewById(R.id.recycler_view_past_trips);
        TestSupport.waitFor("the past trips", () -> pastTrips.getAdapter() != null);
        assertEquals(10, pastTrips.getAdapter().getItemCount());

        drawer.getMenu().performIdentifierAction(R.id.refer, 0);
        ReferNowActivity refer = TestSupport.start(TestSupport.nextStartedActivity());
        // Answering yes on the refer screen must finish it.
        refer.findViewById(R.id.code_yes).performClick();
        assertTrue(refer.isFinishing());

        // The profile opens from the action in the drawer's header, not from a menu item.
        drawer.getHeaderView(0).findViewById(R.id.actionProfile).performClick();
        ProfileActivity profile = TestSupport.start(TestSupport.nextStartedActivity());
        assertEquals("Ana Perez", text(profile.getWindow().getDecorView(), R.id.tvProfileName));
        assertEquals(TestSupport.MOBILE, text(profile.getWindow().getDecorView(), R.id.tvProfileMobile));
    }

    @Test
    public void logoutAsksThenOpensLogin() {
        WhereToGoActivity home = home();
        NavigationView drawer = home.findViewById(R.id.navigation_view);

        drawer.getMenu().performIdentifierAction(R.id.logout, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No must dismiss the dialog and leave the home running.
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        drawer.getMenu().performIdentifierAction(R.id.logout, 0);
        // Yes must start the login with is_from_logout set, store islogin as "false", and finish
        // the home.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        Intent login = TestSupport.nextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("is_from_logout", false));
        assertEquals("false", pref(home, "islogin"));
        assertTrue(home.isFinishing());
    }
}
