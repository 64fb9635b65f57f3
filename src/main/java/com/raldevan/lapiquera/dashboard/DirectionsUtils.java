/*
 * Builds the directions request URL by plain concatenation. The coordinates use Java's default
 * text for doubles, and the key is appended as given, with no URL encoding.
 */
package com.raldevan.lapiquera.dashboard;

import com.google.android.gms.maps.model.LatLng;
import com.raldevan.lapiquera.dashboard.googledirection.constant.DirectionUrl;

public class DirectionsUtils {

    /**
     * Directions API request for a route from origin to dest, signed with the key.
     */
    public static String getDirectionsUrl(LatLng origin, LatLng dest, String key) {
        // For origin (1.5, 2.25) and dest (3.0, 4.0), the query is
        // "?origin=1.5,2.25&destination=3.0,4.0&key=" followed by the key.
        return DirectionUrl.MAPS_API_URL + DirectionUrl.DIRECTION_API_URL
                + "?origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + dest.latitude + "," + dest.longitude
                + "&key=" + key;
    }
}
