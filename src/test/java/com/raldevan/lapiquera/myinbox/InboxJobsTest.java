/*
 * Checks the inbox screen and the push-message path with Robolectric against a reset stub server.
 * push feeds a fixed message of a chosen type straight into
 * MyFirebaseMessagingService.onMessageReceived. notifications reads back whatever the shadow
 * NotificationManager holds. appInBackground empties the shadow's list of running processes, the
 * state this file calls background. The tests then inspect the posted notification and its tap
 * intent, the local "pushNotification" broadcast, and the inbox's list and popup. They show that
 * the tap target depends on whether the home screen is open.
 */
package com.raldevan.lapiquera.myinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.StubServer;
import com.raldevan.lapiquera.TestSupport;
import com.raldevan.lapiquera.dashboard.DashboardActivity;
import com.raldevan.lapiquera.dashboard.WhereToGoActivity;
import com.raldevan.lapiquera.myinbox.services.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The inbox, push messages and the pushed message's popup. */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {

    @Before
    public void setUp() {
        // Each test starts from the server's initial data, which gives the rider the three inbox
        // messages counted below.
        StubServer.reset();
    }

    /** Google's push service hands the app a message of this type. */
    static void push(String type) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("notification_title", "Ten percent off");
        // The escaped quotes are expected to survive unchanged in the tap intent's extra but to be
        // gone from the popup's body text.
        data.put("notification_body", "Every ride to the \"airport\" this week.");
        data.put("notification_category", "Promotion");
        data.put("notification_subcategory", "fiesta");
        data.put("timestamp", "2026-01-05 15:30:00");
        // A new service instance is set up for every push, so no state carries over between pushes
        // inside the service object.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("/topics/global", data));
    }

    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification posted so far in the test, in posting order, which is why
        // tests read index 0.
        return shadowOf(manager).getAllNotifications();
    }

    static void appInBackground() {
        ActivityManager manager = (ActivityManager) TestSupport.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static ListView messages(MyInboxFragment inbox) {
        ListView list = inbox.findViewById(R.id.lvNotifications);
        // The inbox sets its adapter only after the messages are loaded, so callers get a list
        // they can read right away.
        TestSupport.waitFor("the messages", () -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void inboxListsBroadcastMessagesFromTheDrawer() {
        WhereToGoActivity home = TestSupport.start(TestSupport.logInNew());
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.myInbox, 0);
        MyInboxFragment inbox = TestSupport.start(TestSupport.nextStartedActivity());

        ListView list = messages(inbox);
        // Three rows is the stub server's inbox for this rider; row 0 is the newest one.
        assertEquals(3, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Promotion", text(newest, R.id.promo_Category));
        assertEquals("Ten percent off", text(newest, R.id.promo_title));
        assertEquals("Ten percent off every ride to the airport this week.", text(newest, R.id.textViewPromoBody));
        // The empty-state text stays hidden once rows are present.
        assertEquals(View.GONE, inbox.findViewById(R.id.txtNoMessageFound).getVisibility());
    }

    @Test
    public void inboxOfUnknownRiderShowsNoMessages() {
        // Started directly by class, with no login, so the server has no messages: the empty text
        // appears and the list is hidden.
        MyInboxFragment inbox = TestSupport.start(MyInboxFragment.class);
        TestSupport.waitFor("no messages", () -> inbox.findViewById(R.id.txtNoMessageFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, inbox.findViewById(R.id.lvNotifications).getVisibility());
    }

    @Test
    public void pushShowsNotificationAndIsBroadcast() {
        List<String> broadcast = new ArrayList<>();
        // The receiver is registered before any push so that the broadcast cannot be missed; it
        // records each broadcast's title.
        LocalBroadcastManager.getInstance(TestSupport.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getStringExtra("notification_title"));
            }
        }, new IntentFilter("pushNotification"));

        push("ride_update");
        // A "ride_update" push posts no notification at all.
        assertTrue(notifications().isEmpty());

        appInBackground();
        push("inbox_notifications");
        // The broadcast may arrive after push returns, so the test waits for it rather than
        // checking at once.
        TestSupport.waitFor("the local broadcast", () -> !broadcast.isEmpty());
        assertEquals("Ten percent off", broadcast.get(0));
        // Index 0 is the inbox push, because the earlier "ride_update" posted nothing.
        Notification notification = notifications().get(0);
        // The notification's title is the message category, and its text is the message title.
        assertEquals("Promotion", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten percent off", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // In the background case, a tap opens the inbox screen directly and carries the body
        // verbatim, quotes included.
        assertEquals(MyInboxFragment.class.getName(), tap.getComponent().getClassName());
        assertEquals("Every ride to the \"airport\" this week.", tap.getStringExtra("notification_body"));
    }

    @Test
    public void pushWhileHomeIsOpenReachesItAndPointsAtDashboard() {
        WhereToGoActivity home = TestSupport.start(TestSupport.logInNew());
        push("inbox_notifications");
        // Lets queued work run; home must still be alive afterwards, so the push does not close
        // it.
        TestSupport.idleFor(100);
        assertFalse(home.isFinishing());
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // With home open, the tap leads to DashboardActivity with the action "inboxNotification"
        // instead of the inbox itself.
        assertEquals(DashboardActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("inboxNotification", tap.getAction());
    }

    @Test
    public void pushedMessagePopupThenList() {
        TestSupport.start(TestSupport.logInNew());
        appInBackground();
        push("inbox_notifications");
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // Starting the inbox with the pushed extras makes it show the message popup first.
        MyInboxFragment inbox = TestSupport.start(tap);

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Ten percent off", text(popup.getWindow().getDecorView(), R.id.active_promo_title));
        assertEquals("Every ride to the airport this week.", text(popup.getWindow().getDecorView(), R.id.active_textViewPromoBody));
        assertEquals("Promotion", text(popup.getWindow().getDecorView(), R.id.active_promo_Category));
        ImageView icon = popup.findViewById(R.id.active_promo_icon);
        // The subcategory's icon is loaded asynchronously, so the drawable is awaited.
        TestSupport.waitFor("the subcategory's icon", () -> icon.getDrawable() != null);
        // The list is not loaded while the popup is showing.
        assertTrue(((ListView) inbox.findViewById(R.id.lvNotifications)).getAdapter() == null);

        popup.findViewById(R.id.btnClosePromo).performClick();
        assertFalse(popup.isShowing());
        // Closing the popup is what triggers loading the three messages.
        assertEquals(3, messages(inbox).getAdapter().getCount());

        // closed with the back key instead, the popup leaves the list too
        MyInboxFragment again = TestSupport.start(tap);
        // A second instance started from the same intent shows the popup again; dismissing it with
        // the back key must also load the list.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals(3, messages(again).getAdapter().getCount());
    }
}
