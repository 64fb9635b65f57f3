/*
 * Robolectric tests that log in through LoginActivity and then drive DashboardActivity and the
 * booking map against the stub server. setUp resets the server, logs in, starts the dashboard and
 * waits until the map's pickup field shows a Havana address. Tests click views and dialog buttons,
 * then wait with TestSupport.waitFor until the server's answers reach the screen. Bookings are
 * checked from both the screen and the server's own record through bookedTrip(). Helpers at the
 * end find fragments, menu rows and views by id, class or text. TestGeocoder.found is set back to
 * true after each test because it is static.
 */
package com.raldevan.lapiquera.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.StubServer;
import com.raldevan.lapiquera.TestGeocoder;
import com.raldevan.lapiquera.TestSupport;
import com.raldevan.lapiquera.about.AboutFragment;
import com.raldevan.lapiquera.asynctask.GetPostResponse;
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
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The dashboard home, booking a taxi for later on its map, the favourites star, the menu, logout, back. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    /**
     * Capitolio is one of TestGeocoder's places inside its Cuba box; the Miami point lies outside
     * it, so it geocodes to "Elsewhere".
     */
    static final LatLng CAPITOLIO = new LatLng(23.1352, -82.3597), MIAMI = new LatLng(25.76, -80.19);

    /**
     * Reassigned by the logout test, which starts a new dashboard for its second pass.
     */
    DashboardActivity home;

    @Before
    public void setUp() {
        // Each test starts from the server's data file, so bookings or favourites made by an
        // earlier test can't change the answers.
        StubServer.reset();
        home = TestSupport.start(TestSupport.logIn());
        waitForPickup(top());
    }

    @After
    public void findAddressesAgain() {
        // TestGeocoder.found is static, so a test that turned lookups off must not leave them off
        // for the next one.
        TestGeocoder.found = true;
    }

    @Test
    public void homeShowsTheRiderTheMapAndTheTripCountsInThePanel() {
        // The name comes from the stub server's data file for the logged-in rider.
        assertEquals("Ana Perez", text(home, R.id.tvUserName));
        assertEquals(TestSupport.MOBILE, text(home, R.id.tvUserPhoneNumber));
        assertTrue(top() instanceof DashboardFragment);
        // The user details stay hidden until the sliding panel is expanded.
        assertEquals(View.GONE, home.findViewById(R.id.llUserDetails).getVisibility());

        expandPanel();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llUserDetails).getVisibility());
        // The trip counts arrive from the server after the panel opens, so this waits for the text
        // to change.
        TestSupport.waitFor("the trip counts", () -> text(home, R.id.tvOnlineDrivers).equals("Online drivers: 5"));
        assertEquals("Trips: 0", text(home, R.id.tvTrips));
    }

    @Test
    public void bookATaxiForLaterWithADestination() throws Exception {
        BookTaxiForLaterFragment_New map = top();
        chooseCategory(map, 0);
        // Choosing a category sets the pickup, so the map shows exactly one marker.
        assertEquals(1, map(map).getMarkers().size());
        // the pickup set, the keyboard is put away, not brought up
        assertFalse(shadowOf((InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // "Yes" to the destination question brings up the Book now button.
        click(ShadowDialog.getLatestDialog(), R.id.btnYes);
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.btnBookNow).getVisibility());

        // The dropoff field follows the camera: moving it to Capitolio fills the field from
        // TestGeocoder's Havana address.
        map(map).moveCamera(CameraUpdateFactory.newLatLng(CAPITOLIO));
        String destination = text(map, R.id.edtdropoffaddress);
        assertTrue(destination.endsWith(",Havana,Cuba"));
        map.getView().findViewById(R.id.btnBookNow).performClick();
        // The route is drawn as a polyline once the directions answer comes back, which can take
        // several looper runs.
        TestSupport.waitFor("the route", () -> !map(map).getPolylines().isEmpty());

        Dialog remark = ShadowDialog.getLatestDialog();
        // "OK" with an empty remark only sets an error on the field; the remark dialog stays open.
        click(remark, R.id.btnOk);
        assertNotNull(((EditText) remark.findViewById(R.id.edtRemrk)).getError());
        ((EditText) remark.findViewById(R.id.edtRemrk)).setText("Gate 2");
        click(remark, R.id.btnOk);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A date in the past is refused with a toast, and the remark dialog stays open for another
        // try.
        pickDate(yesterday);
        assertEquals(home.getString(R.string.please_select_valid_date), ShadowToast.getTextOfLatestToast());
        assertTrue(remark.isShowing());

        click(remark, R.id.btnOk);
        // The offered date (an hour on) is accepted, which closes the remark dialog and leads to
        // the final confirmation.
        pickDate(null);
        assertFalse(remark.isShowing());
        click(ShadowDialog.getLatestDialog(), R.id.btnYes);
        TestSupport.waitFor("the request sent popup", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvRequestSend) != null);
        assertEquals("Your booking request was sent to the drivers", text(ShadowDialog.getLatestDialog(), R.id.tvRequestSend));
        // Read from the server, not the screen, to check that the dropoff text shown was the one
        // sent.
        JSONObject booked = bookedTrip();
        assertEquals(destination, booked.getString("destination_address"));
        click(ShadowDialog.getLatestDialog(), R.id.btnClose);
        // Closing the popup leaves the same map fragment instance on top, not a new one.
        assertTrue(top() == map);

        // no driver takes it; the next booking, without destination, sends none of this one's
        StubServer.driver(booked.getString("job_id"), "reject");
        // The current-location button resets the pickup, so the second booking starts again from
        // the rider's fix.
        map.getView().findViewById(R.id.ivCurrentLocation).performClick();
        waitForPickup(map);
        bookWithoutDestination(map);
        TestSupport.waitFor("the request sent popup", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvRequestSend) != null);
        JSONObject second = bookedTrip();
        // Zero coordinates mean no destination was sent, so nothing from the first booking was
        // carried into the second.
        assertEquals(0.0, second.getDouble("destination_latitude"), 0);
        assertEquals(0.0, second.getDouble("destination_longitude"), 0);
    }

    /** The rider's latest open booking on the server. */
    static JSONObject bookedTrip() throws Exception {
        // 101 is the id the server's data file gives this rider, as the logout test also expects.
        String booked = new GetPostResponse().GetResponse(WebservicesCommon.WEBSERVICE_GET_BOOKED_TAXI, "user_id=101");
        // The first entry of my_booking is taken as the latest open booking.
        return new JSONObject(booked).getJSONArray("my_booking").getJSONObject(0);
    }

    @Test
    public void theDestinationMustBeInTheSameCountryAndHaveAnAddress() {
        BookTaxiForLaterFragment_New map = top();
        chooseCategory(map, 0);
        click(ShadowDialog.getLatestDialog(), R.id.btnYes);

        // A destination outside the pickup's country is refused with a toast when Book now is
        // pressed.
        map(map).moveCamera(CameraUpdateFactory.newLatLng(MIAMI));
        map.getView().findViewById(R.id.btnBookNow).performClick();
        assertEquals(home.getString(R.string.error_country), ShadowToast.getTextOfLatestToast());

        // With lookups turned off, the dropoff field shows the no-address message; Book now then
        // opens no dialog and draws no route.
        TestGeocoder.found = false;
        map(map).moveCamera(CameraUpdateFactory.newLatLng(CAPITOLIO));
        assertEquals(home.getString(R.string.error_no_address_found), text(map, R.id.edtdropoffaddress));
        Dialog before = ShadowDialog.getLatestDialog();
        map.getView().findViewById(R.id.btnBookNow).performClick();
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertTrue(map(map).getPolylines().isEmpty());
    }

    @Test
    public void noDestinationBooksWithoutOneAndASecondBookingGetsTheOperatorPopup() {
        BookTaxiForLaterFragment_New map = top();
        // Without a destination no route is requested, so the map keeps no polylines.
        bookWithoutDestination(map);
        TestSupport.waitFor("the request sent popup", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvRequestSend) != null);
        assertTrue(map(map).getPolylines().isEmpty());
        click(ShadowDialog.getLatestDialog(), R.id.btnClose);
        assertTrue(top() == map);

        map.getView().findViewById(R.id.ivCurrentLocation).performClick();
        waitForPickup(map);
        // A second booking while the first is still open gets the server's refusal as the operator
        // popup, not the request-sent popup.
        bookWithoutDestination(map);
        TestSupport.waitFor("the operator popup", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txtMesage) != null);
        assertEquals("You already have a booking in progress", text(ShadowDialog.getLatestDialog(), R.id.txtMesage));
    }

    @Test
    public void noTaxiNearThePickupGetsTheOperatorPopup() {
        // Santiago de Cuba: in the country, far from every driver
        BookTaxiForLaterFragment_New map = top();
        map(map).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(20.02, -75.82)));
        bookWithoutDestination(map);
        // The operator popup is told apart from the request-sent popup by its txtMesage view.
        TestSupport.waitFor("the operator popup", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txtMesage) != null);
        assertEquals("No taxi is available near your pickup point right now", text(ShadowDialog.getLatestDialog(), R.id.txtMesage));
    }

    @Test
    public void theStarAddsThePickupToTheFavouritesWithATitle() {
        BookTaxiForLaterFragment_New map = top();
        ImageView star = map.getView().findViewById(R.id.ivPickupAddress);
        // The star opens a title dialog; "Done" with no title sets an error and adds nothing.
        star.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.btnDone);
        assertEquals(home.getString(R.string.error_enter_place_title), ((EditText) dialog.findViewById(R.id.etTitle)).getError());

        ((EditText) dialog.findViewById(R.id.etTitle)).setText("Home");
        click(dialog, R.id.btnDone);
        TestSupport.waitFor("the answer", () -> "Added to your favourites".equals(ShadowToast.getTextOfLatestToast()));
        // After the server accepts, the star's drawable must be created from the filled star
        // resource.
        assertEquals(R.drawable.icon_fav_star_filled, shadowOf(star.getDrawable()).getCreatedFromResId());

        // The destination star with no destination chosen only shows a toast.
        map.getView().findViewById(R.id.ivdestinationAddress).performClick();
        assertEquals(home.getString(R.string.lbl_enter_valid_address), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenuRowsOpenTheirScreensOrSayWhy() {
        // Each pair is a menu row's text and the class the started intent must name; each check
        // consumes one started intent, so the rows are checked in turn.
        Object[][] screens = {{"My trips", MyTripFragment.class}, {"My inbox", MyInboxFragment.class},
                {"Settings", SettingActivity.class}, {"Cancelled trips", CancelTripFragment.class}, {"About", AboutFragment.class},
                {"FAQ", FaqFragment.class}, {"Contact us", ContactFragment.class}, {"Help", HelpFragment.class}};
        for (Object[] screen : screens) {
            row((String) screen[0]).performClick();
            assertEquals(((Class<?>) screen[1]).getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        }
        for (String soon : new String[]{"Payment options", "Make a long-term booking", "Request a special car"}) {
            // Cleared first, so a toast left by the previous row can't satisfy the check.
            ShadowToast.reset();
            row(soon).performClick();
            assertEquals("Comming soon.", ShadowToast.getTextOfLatestToast());
        }
        // Favourites replace the fragment in the dashboard instead of starting an activity.
        row("Favourite addresses").performClick();
        TestSupport.waitFor("the favourites", () -> top() instanceof MyFavoriteFragment);

        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves; the app must answer with a toast.
        shadowOf(TestSupport.app()).checkActivities(true);
        row("Facebook").performClick();
        assertEquals(home.getString(R.string.lbl_appnot_installed), ShadowToast.getTextOfLatestToast());
        // Checks off again, so the WhatsApp share intent is recorded even though no app can take
        // it.
        shadowOf(TestSupport.app()).checkActivities(false);
        row("WhatsApp").performClick();
        Intent share = TestSupport.nextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(home.getString(R.string.txt_share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        row("Exit").performClick();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true condition makes waitFor run the main looper once and return.
        TestSupport.waitFor("the click", () -> true);
        assertTrue(home.isFinishing());
    }

    @Test
    public void logOutClearsTheLoginFlagAndOpensTheLoginScreenKeepingARunningJobsData() {
        // The first pass runs without a job and the second with job "1001": the rider's id must be
        // cleared in the first and kept as "101" in the second.
        for (String job : new String[]{"", "1001"}) {
            home.setPrefString(home, "booking_id", job);
            expandPanel();
            home.findViewById(R.id.imgLogout).performClick();
            click(ShadowDialog.getLatestDialog(), R.id.btnYes);
            Intent login = TestSupport.nextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra("is_from_logout", false));
            assertFalse(home.getPrefBoolean(home, "islogin", true));
            assertTrue(home.isFinishing());
            assertEquals(job.isEmpty() ? null : "101", SharedPreferenceUtil.getString("id", null));

            // The id is put back and a new dashboard started, so the second pass starts logged in
            // like the first.
            SharedPreferenceUtil.putValue("id", "101");
            home = TestSupport.start(DashboardActivity.class);
        }
    }

    @Test
    public void theBackKeyFirstClearsTheChosenPlacesOfTheBookForLaterMap() {
        // The book-for-later map is pushed on top of the home map, which makes two back stack
        // entries.
        row("Book a taxi for later").performClick();
        TestSupport.waitFor("the second map", () -> home.getSupportFragmentManager().getBackStackEntryCount() == 2);
        BookTaxiForLaterFragment_New later = top();
        waitForPickup(later);
        chooseCategory(later, 0);
        click(ShadowDialog.getLatestDialog(), R.id.btnYes);

        // The first back stays on the same map and only clears the chosen places, bringing back
        // the Request taxi button.
        back();
        assertEquals(2, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, later.getView().findViewById(R.id.btnRequestTaxi).getVisibility());
        assertEquals(View.GONE, later.getView().findViewById(R.id.btnBookNow).getVisibility());

        // The second back pops the map; the third, with one entry left, asks whether to exit.
        back();
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        back();
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.txt_dialog_exit)));
    }

    // ---- helpers

    <T extends Fragment> T top() {
        // Waits until the container holds a fragment; the unchecked cast means a wrong type fails
        // at the caller's assignment.
        TestSupport.waitFor("the fragment", () -> home.getSupportFragmentManager().findFragmentById(R.id.mainfragment) != null);
        @SuppressWarnings("unchecked")
        T fragment = (T) home.getSupportFragmentManager().findFragmentById(R.id.mainfragment);
        return fragment;
    }

    static GoogleMap map(Fragment fragment) {
        // The map of the child map fragment with id map, which the fragment must already have
        // created.
        return ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static void waitForPickup(Fragment map) {
        // Waits until the geocoded pickup contains "Havana", which holds for TestSupport's fix and
        // for any point in TestGeocoder's Cuba box.
        TestSupport.waitFor("the pickup address", () -> text(map, R.id.edtPickupaddress).contains("Havana"));
    }

    /** "Request taxi", then the category: the pickup is set and the destination question opens. */
    static void chooseCategory(Fragment map, int index) {
        map.getView().findViewById(R.id.btnRequestTaxi).performClick();
        // The categories come from the server, so the strip is waited for; the stub server's data
        // must give exactly three.
        TestSupport.waitFor("the categories", () -> map.getView().findViewById(R.id.scrollViewCartype).getVisibility() == View.VISIBLE);
        LinearLayout strip = map.getView().findViewById(R.id.llSelectCarType);
        assertEquals(3, strip.getChildCount());
        strip.getChildAt(index).findViewById(R.id.linMain).performClick();
    }

    /** The first category, "no" to the destination, no remark, the date offered, "yes". */
    static void bookWithoutDestination(Fragment map) {
        chooseCategory(map, 0);
        click(ShadowDialog.getLatestDialog(), R.id.btnNo);
        click(ShadowDialog.getLatestDialog(), R.id.btnSkip);
        pickDate(null);
        click(ShadowDialog.getLatestDialog(), R.id.btnYes);
    }

    /** Picks the date (null: the one offered, an hour on) in the date and time dialog and confirms it. */
    static void pickDate(Calendar date) {
        // The date and time dialog is a platform AlertDialog, not the appcompat one imported
        // above, hence the full class name.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        if (date != null) {
            // The first DatePicker found depth first in the dialog's views; only the date changes,
            // and the time offered is kept.
            DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);
            picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the click", () -> true);
    }

    /** Opens the panel, running the frames of its slide (Robolectric draws none). */
    void expandPanel() {
        SlidingUpPanelLayout panel = home.findViewById(R.id.sliding_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // Robolectric draws no frames, so the slide is stepped by hand: at most 100 steps of 20 ms
        // of looper time until the panel is expanded.
        for (int i = 0; i < 100 && panel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED; i++) {
            TestSupport.idleFor(20);
            panel.computeScroll();
        }
    }

    void back() {
        // Only a key-down is sent; the 100 ms of looper time lets any work it posts run before the
        // test checks the screen.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.idleFor(100);
    }

    View row(String text) {
        // The first TextView, depth first, whose text equals the given text exactly; the text is
        // used as the failure message.
        View found = findText(home.getWindow().getDecorView(), text);
        assertNotNull(text, found);
        return found;
    }

    static View findText(View view, String text) {
        // contentEquals compares the view's CharSequence as text, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first view of the given class, checking the view itself before
     * its children; null if none.
     */
    static <V extends View> V find(View view, Class<V> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Dialog dialog, int id) {
        // Clicks, then runs the looper once so the click's posted work is done before the caller
        // goes on.
        dialog.findViewById(id).performClick();
        TestSupport.waitFor("the click", () -> true);
    }

    static String text(Activity activity, int id) {
        // The view must be a TextView, which includes EditText; any other view throws
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
