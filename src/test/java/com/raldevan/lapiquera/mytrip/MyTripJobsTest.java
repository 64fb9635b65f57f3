/*
 * Exercises the trips screens reached from the dashboard menu, with a logged-in rider and a reset
 * stub server. book creates a trip through the booking web service, and StubServer.driver moves it
 * through driver actions; finishedTrip runs the full sequence so the trip counts as completed.
 * open clicks a menu row found by its visible text and starts whatever activity that click queued.
 * row waits until the trips list holds the expected count and is visible, then lays out its rows.
 * Tests check row contents, tab colours, the cancel and rating dialogs, the tracking hand-off and
 * the cancelled list.
 */
package com.raldevan.lapiquera.mytrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.StubServer;
import com.raldevan.lapiquera.TestSupport;
import com.raldevan.lapiquera.asynctask.GetPostResponse;
import com.raldevan.lapiquera.base.WebservicesCommon;
import com.raldevan.lapiquera.dashboard.DashboardActivity;
import com.raldevan.lapiquera.dashboard.WhereToGoActivity;
import com.raldevan.lapiquera.fragments.CompleteRideInfoFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My trips (booked, cancel, track, completed, rate) and the cancelled trips, opened from the dashboard menu. */
@RunWith(RobolectricTestRunner.class)
public class MyTripJobsTest {

    /**
     * Kept for the menu's views, the shared preferences and the resources used by color.
     */
    DashboardActivity home;

    @Before
    public void setUp() {
        StubServer.reset();
        home = TestSupport.start(TestSupport.logIn());
    }

    @Test
    public void myTripsListsTheBookedTripsAndTheTabsSwitchToTheCompletedOnes() {
        finishedTrip();
        String id = book();
        MyTripFragment trips = open("My trips");
        // The selected tab is marked by the accent colour as its background.
        assertEquals(color(R.color.colorAccent), ((ColorDrawable) trips.btnBooking.getBackground()).getColor());
        // The completed trip from finishedTrip is not listed on the booked tab, so exactly one row
        // is expected.
        View row = row(trips, 0, 1);
        assertEquals("Viaje Reservado", text(row, R.id.tvTripstatus));
        // The date cell shows the time, a space and a line break, then the date.
        assertEquals("02:30 PM \n15-Jan-30", text(row, R.id.tvTripDate));
        assertEquals("Calle 36, Havana", text(row, R.id.tvTripLocation));

        trips.btnCompleted.performClick();
        assertEquals(color(R.color.colorAccent), ((ColorDrawable) trips.btnCompleted.getBackground()).getColor());
        // Both tabs would show one row here, so the wait is on the adapter's type; waiting on the
        // count alone could pass while the booked list is still shown.
        TestSupport.waitFor("the completed trips", () -> trips.lvTrips.getAdapter() instanceof CompletedTripAdapter);
        row = row(trips, 0, 1);
        assertEquals("Carlos Diaz", text(row, R.id.tvDriverName));
        assertEquals("15-Jan-30", text(row, R.id.tvTripDate));
        assertEquals("02:30 PM", text(row, R.id.tvTripTime));

        // the driver cancels it meanwhile: back on the booked tab it is gone
        StubServer.driver(id, "accept");
        StubServer.driver(id, "cancel");
        trips.btnBooking.performClick();
        // Clicking the booked tab reloads it; with its only trip cancelled, the empty-state text
        // appears.
        TestSupport.waitFor("no booked trip", () -> trips.txtNorecordFound.getVisibility() == View.VISIBLE);
    }

    @Test
    public void cancelABookedTripNeedsAReason() {
        book();
        MyTripFragment trips = open("My trips");
        row(trips, 0, 1).findViewById(R.id.btnCancel).performClick();
        // The wait is for a dialog holding the reasons spinner, not for just any dialog.
        TestSupport.waitFor("the reasons", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.spinnerQuestion) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOk).performClick();
        // Ok with no reason only shows an error toast; the dialog stays usable for the next steps.
        assertEquals(trips.getString(R.string.error_message_cancellation), ShadowToast.getTextOfLatestToast());

        ((Spinner) dialog.findViewById(R.id.spinnerQuestion)).setSelection(2);
        // The always-true condition just lets the looper run, so the spinner's selection listener
        // fills the text field before it is read.
        TestSupport.waitFor("the selection", () -> true);
        assertEquals("I changed my plans", ((EditText) dialog.findViewById(R.id.edtQuestion)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        TestSupport.waitFor("the answer", () -> "Your booking was cancelled".equals(ShadowToast.getTextOfLatestToast()));
        // After the cancellation the booked list is empty.
        assertEquals(0, trips.lvTrips.getAdapter().getCount());
    }

    @Test
    public void trackABookedTripEndsOnTheScreenThatFollowsIt() {
        String id = book();
        StubServer.driver(id, "accept");
        MyTripFragment trips = open("My trips");
        row(trips, 0, 1).findViewById(R.id.tvTrack).performClick();
        assertTrue(trips.isFinishing());
        // Tracking finishes the trips screen and stores the booking id under "booking_id", which
        // the screen opened next reads.
        assertEquals(id, home.getPrefString(home, "booking_id"));

        Intent next = TestSupport.nextStartedActivity();
        assertEquals(WhereToGoActivity.class.getName(), next.getComponent().getClassName());
        WhereToGoActivity where = TestSupport.start(next);
        TestSupport.waitFor("the ride info", () -> where.getSupportFragmentManager().findFragmentByTag(CompleteRideInfoFragment.class.getName()) != null);
        where.stoptimertask();
        Fragment info = where.getSupportFragmentManager().findFragmentByTag(CompleteRideInfoFragment.class.getName());
        assertEquals("Carlos Diaz", text(info.getView(), R.id.tv_driver_name));
    }

    @Test
    public void rateTheDriverOfACompletedTrip() {
        finishedTrip();
        MyTripFragment trips = open("My trips");
        trips.btnCompleted.performClick();
        TestSupport.waitFor("the completed trips", () -> trips.lvTrips.getAdapter() instanceof CompletedTripAdapter);
        View row = row(trips, 0, 1);
        // The driver's photo loads asynchronously; the test waits for it before opening the rating
        // dialog.
        TestSupport.waitFor("the driver's photo", () -> ((android.widget.ImageView) row.findViewById(R.id.ivProfile)).getDrawable() != null);
        Button rate = row.findViewById(R.id.btnFeedback);
        rate.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOk).performClick();
        // Ok with no rating shows the feedback error toast.
        assertEquals(trips.getString(R.string.error_feedback), ShadowToast.getTextOfLatestToast());

        ((RatingBar) dialog.findViewById(R.id.ratingFeedback)).setRating(4);
        // Setting four stars fills the feedback text with the matching word.
        assertEquals("Good", ((EditText) dialog.findViewById(R.id.edtFeedBack)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        TestSupport.waitFor("the answer", () -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        // The row is fetched again because the list is refreshed; a rated trip's button gets the
        // gray background.
        assertEquals(R.drawable.btn_rounded_bg_gray, shadowOf(row(trips, 0, 1).findViewById(R.id.btnFeedback).getBackground()).getCreatedFromResId());
    }

    @Test
    public void cancelledTripsSayWhoCancelled() {
        String id = book();
        StubServer.driver(id, "accept");
        StubServer.driver(id, "cancel");
        CancelTripFragment cancelled = open("Cancelled trips");
        ListView list = cancelled.findViewById(R.id.lvTrips);
        TestSupport.waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        // The status names who cancelled, and the location joins the pickup and the drop with
        // "TO".
        assertEquals("Cancelled by: Driver", text(list.getChildAt(0), R.id.tvTripstatus));
        assertEquals("Calle 36, Havana TO Capitolio", text(list.getChildAt(0), R.id.tvTripLocation));
    }

    // ---- helpers

    /** The rider's booking for later near the drivers (15 Jan 2030, 14:30), as the booking screens send it; its id. */
    static String book() {
        // booking_type=pre asks for a booking for later; the pickup point is form-encoded by hand,
        // as the booking screens send it.
        String answer = new GetPostResponse().GetResponse(WebservicesCommon.WEBSERVICE_BOOKING, "user_id=101&booking_type=pre"
                + "&pickup_lat=23.1367&pickup_long=-82.388&drop_lat=23.1352&drop_long=-82.3597&pickup_date=2030-01-15"
                + "&pickup_time=14:30:00&vehicle_category_id=1&pickup_point=Calle+36%2C+Havana&drop_point=Capitolio");
        try {
            // A reply that is not JSON, or that lacks booking_id, fails the test with the reply as
            // its message.
            return new JSONObject(answer).getString("booking_id");
        } catch (JSONException e) {
            throw new AssertionError(answer, e);
        }
    }

    static void finishedTrip() {
        String id = book();
        // The actions run in this order, from acceptance to finish, so that the trip ends as
        // completed.
        for (String action : new String[]{"accept", "arrived", "onjob", "finish"}) {
            StubServer.driver(id, action);
        }
    }

    /** Opens the dashboard menu's row and the screen it starts. */
    <T extends Activity> T open(String rowText) {
        // Searches the whole window depth-first; a null result means no such row, and the
        // assertion fails with its text.
        View row = findText(home.getWindow().getDecorView(), rowText);
        assertNotNull(rowText, row);
        row.performClick();
        // The started activity is cast to T unchecked, so a wrong expected type fails with a
        // ClassCastException where the result is assigned.
        return TestSupport.start(TestSupport.nextStartedActivity());
    }

    /** The trips list's row, once the list has this many. */
    static View row(MyTripFragment trips, int index, int count) {
        // Waits for all three conditions: an adapter, exactly count rows, and a visible list,
        // which together mean loading has finished.
        TestSupport.waitFor("the trips", () -> trips.lvTrips.getAdapter() != null && trips.lvTrips.getAdapter().getCount() == count
                && trips.lvTrips.getVisibility() == View.VISIBLE);
        shadowOf(trips.lvTrips).populateItems();
        // index must be below count, or getChildAt returns null.
        return trips.lvTrips.getChildAt(index);
    }

    int color(int id) {
        return home.getResources().getColor(id, null);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static View findText(View view, String text) {
        // contentEquals needs an exact character match; the first match found in a depth-first,
        // parent-before-children walk is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
