/*
 * Static helpers shared by the Robolectric job tests. waitFor runs the main looper in a polling
 * loop with a 15 s wall-clock limit. Real background threads can therefore finish their requests
 * to the stub server and post results back. Most other helpers build on it. nextStartedActivity
 * waits for a started intent and skips permission prompts. logIn and logInNew fix the device's
 * location in Havana and fill in one of the two login screens. They then return the intent of the
 * screen it opens, for start() to launch. The helpers expect to run in a Robolectric test with the
 * main looper paused, as the tests use it.
 */
package com.raldevan.lapiquera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.raldevan.lapiquera.dashboard.DashboardActivity;
import com.raldevan.lapiquera.dashboard.WhereToGoActivity;
import com.raldevan.lapiquera.login.LoginActivity;
import com.raldevan.lapiquera.login.NewLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: letting the app's requests to the stub server come back, the rider's place, and the
 * rider's login through the app's own login screen.
 */
public final class TestSupport {

    /** The rider of the stub server's data file. */
    public static final String MOBILE = "5351234567", PASSWORD = "password1";

    /**
     * Only static helpers; no instances.
     */
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper while background requests finish, until the condition holds (fails after 15 s). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The limit is wall-clock time, not looper time, because the work being waited on runs on
        // real threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs every main-thread task due now, including callbacks that background work has
            // posted, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // A short real sleep gives background threads time to progress between looper
                // runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure, not as a silent return.
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the app's clock on, running what was posted for that time. */
    public static void idleFor(long millis) {
        // The looper's clock moves only when told to, so work delayed by the app runs only after
        // this advances it far enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app starts, waiting for it; the system's permission prompt, which the login screens start, is passed over. */
    public static Intent nextStartedActivity() {
        // A one-element array lets the lambda keep the intent it took from the queue.
        Intent[] next = new Intent[1];
        // Each poll takes the next intent off the application's queue, so permission-prompt
        // intents are consumed and dropped while the wait continues.
        waitFor("an activity to start", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    /** Starts the activity the intent names, as the app would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name a component; its class name is loaded by reflection, and a
            // wrong type fails later at the caller's assignment.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() drives the activity through create, start, post-create and resume, and
            // passes the intent so the activity can read its extras.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(app(), cls));
    }

    /** The rider's device: location permission granted, GPS and network fixes at this point. */
    public static void setLocation(double latitude, double longitude) {
        // Granted on the application, so every activity created afterwards finds both location
        // permissions already given.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled and given the same fresh fix with 5 m accuracy, so the same
        // point comes back whichever provider the app reads.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    /** Logs the stub server's rider in on LoginActivity, as a rider would; returns the dashboard it opens. */
    public static Intent logIn() {
        // A point in Vedado, inside TestGeocoder's Cuba box, so the pickup address the app looks
        // up reads "Havana".
        setLocation(23.1367, -82.388);
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtUserName)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // The login screen also starts the permission prompt; nextStartedActivity skips it and
        // returns the screen opened after login.
        Intent next = nextStartedActivity();
        assertNotNull(next.getComponent());
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Logs the stub server's rider in on NewLoginActivity (the second launcher); returns the WhereToGoActivity it opens. */
    public static Intent logInNew() {
        // The same Havana point as logIn, so both login paths start with the same pickup.
        setLocation(23.1367, -82.388);
        NewLoginActivity login = start(NewLoginActivity.class);
        ((EditText) login.findViewById(R.id.editTextPhone)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(PASSWORD);
        login.findViewById(R.id.btn_logged_in).performClick();
        Intent next = nextStartedActivity();
        assertEquals(WhereToGoActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
