/*
 * Checks that a route stored as an object in SharedPreferenceUtil reads back with the same points,
 * and that clearPrefs leaves both that route and a plain string in this store.
 */
package com.raldevan.lapiquera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.raldevan.lapiquera.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * MyApplication sets the store up; WhereToGoActivity caches the route in it.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceUtilTest {

    @Test
    public void routeSurvivesTheRoundTripAndClearPrefs() {
        // Before anything is saved, reading the key gives null rather than an empty route.
        assertNull(SharedPreferenceUtil.getObject("lineOptionsCahce", PolylineOptions.class));

        PolylineOptions route = new PolylineOptions()
                .addAll(Arrays.asList(new LatLng(23.1136, -82.3666), new LatLng(23.0, -82.4)));
        SharedPreferenceUtil.saveObject("lineOptionsCahce", route);
        SharedPreferenceUtil.putValue("id", "42");

        // the rider's logout clears BaseActivity's preferences only
        new BaseActivity().clearPrefs(RuntimeEnvironment.getApplication());

        PolylineOptions cached = SharedPreferenceUtil.getObject("lineOptionsCahce", PolylineOptions.class);
        // Only the points are compared, so other route options such as width or colour are not
        // checked.
        assertEquals(route.getPoints(), cached.getPoints());
        // The fallback "" would come back if the id had been cleared, so getting "42" shows it
        // stayed.
        assertEquals("42", SharedPreferenceUtil.getString("id", ""));
    }
}
