/*
 * Drives the favourites screen of a logged-in rider through Robolectric against a freshly reset
 * stub server. setUp starts the dashboard, waits until its map fragment has filled the pickup
 * field, then saves two favourites straight through the web service, so every test begins with
 * exactly two rows. openFavourites opens the list from the dashboard's favourite address field and
 * checks the count and the first title. The tests then select a row and press either the
 * use-as-pickup image or the delete image.
 */
package com.raldevan.lapiquera.myfavorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.StubServer;
import com.raldevan.lapiquera.TestSupport;
import com.raldevan.lapiquera.asynctask.GetPostResponse;
import com.raldevan.lapiquera.base.WebservicesCommon;
import com.raldevan.lapiquera.dashboard.DashboardActivity;
import com.raldevan.lapiquera.dashboard.DashboardFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The favourite places, from the dashboard menu: use one as the pickup, delete one. */
@RunWith(RobolectricTestRunner.class)
public class MyFavoriteJobsTest {

    DashboardActivity home;
    DashboardFragment map;

    @Before
    public void setUp() {
        StubServer.reset();
        home = TestSupport.start(TestSupport.logIn());
        // Captured once so the first test can check, by identity, that this same fragment is back
        // on top after a favourite is chosen.
        map = (DashboardFragment) top();
        // Waiting here lets the dashboard's own asynchronous fill of the pickup finish before any
        // test replaces that text with a favourite's address.
        TestSupport.waitFor("the pickup", () -> pickup().contains("Havana"));
        // Order matters: "Airport" is saved first and is expected at row 0 by openFavourites,
        // leaving "Work" at row 1.
        addFavourite("Airport", "Jose Marti Airport", 22.9977, -82.4005);
        addFavourite("Work", "Capitolio, Havana", 23.1352, -82.3597);
    }

    @Test
    public void aChosenFavouriteBecomesThePickupOnTheDashboardMap() {
        MyFavoriteFragment favourites = openFavourites();
        // Row 1 is the second favourite saved in setUp, whose address and coordinates are checked
        // below.
        shadowOf(favourites.lvMyFavorite).performItemClick(1);
        favourites.ivCurrect.performClick();
        // Choosing a favourite must return to the dashboard; comparing with map checks that the
        // original fragment is shown, not a new one.
        TestSupport.waitFor("the dashboard", () -> top() == map);
        assertEquals("Capitolio, Havana", pickup());
        LatLng camera = ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map)).getMap().getCameraPosition().target;
        // The camera target must equal the coordinates sent for "Work" in setUp, within a
        // tolerance of 1e-6 degrees.
        assertEquals(23.1352, camera.latitude, 1e-6);
        assertEquals(-82.3597, camera.longitude, 1e-6);
    }

    @Test
    public void deleteAFavouriteAfterConfirming() {
        MyFavoriteFragment favourites = openFavourites();
        // Row 0 is "Airport", so after the delete only "Work" should remain.
        shadowOf(favourites.lvMyFavorite).performItemClick(0);
        favourites.ivDelete.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the answer", () -> "Removed from your favourites".equals(ShadowToast.getTextOfLatestToast()));
        // The adapter held two rows in openFavourites; one deletion leaves one.
        assertEquals(1, favourites.lvMyFavorite.getAdapter().getCount());

        // nothing is chosen any more: the delete key asks nothing
        favourites.ivDelete.performClick();
        // The same dialog object still being the latest proves no new confirmation was shown,
        // because the deletion cleared the selection.
        assertTrue(confirm == ShadowDialog.getLatestDialog());
    }

    MyFavoriteFragment openFavourites() {
        home.findViewById(R.id.txtFavAddress).performClick();
        // The list is filled only after the favourites arrive, so the test waits for both the
        // fragment and its adapter; reading the count earlier would hit a null adapter.
        TestSupport.waitFor("the favourites", () -> top() instanceof MyFavoriteFragment
                && ((MyFavoriteFragment) top()).lvMyFavorite.getAdapter() != null);
        MyFavoriteFragment favourites = (MyFavoriteFragment) top();
        assertEquals(2, favourites.lvMyFavorite.getAdapter().getCount());
        // populateItems lays the rows out as child views; without it getChildAt would find no
        // child to read the title from.
        shadowOf(favourites.lvMyFavorite).populateItems();
        assertEquals("Airport", ((TextView) favourites.lvMyFavorite.getChildAt(0).findViewById(R.id.tvMyFavoriteTitle)).getText().toString());
        return favourites;
    }

    /** A favourite the rider saved before (the map's star sends the same request). */
    static void addFavourite(String title, String address, double latitude, double longitude) {
        // The address is form-encoded by hand: spaces become "+" and commas "%2C", so "Capitolio,
        // Havana" is sent as "Capitolio%2C+Havana". Titles are sent as given, which only works
        // while they contain no such characters.
        String answer = new GetPostResponse().GetResponse(WebservicesCommon.WEBSERVICE_ADD_FAVORITE, "user_id=101&title=" + title
                + "&address=" + address.replace(" ", "+").replace(",", "%2C") + "&latitude=" + latitude + "&longitude=" + longitude);
        // The server's reply is the failure message, so a rejected save shows what came back.
        assertTrue(answer, answer.contains("success"));
    }

    Fragment top() {
        // Returns null when nothing sits in the main container.
        return home.getSupportFragmentManager().findFragmentById(R.id.mainfragment);
    }

    String pickup() {
        return ((TextView) map.getView().findViewById(R.id.edtPickupaddress)).getText().toString();
    }
}
