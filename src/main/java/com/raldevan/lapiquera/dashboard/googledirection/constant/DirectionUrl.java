/*
 * Maps API base address and JSON directions path; the base's trailing slash lets the two join
 * directly.
 */
package com.raldevan.lapiquera.dashboard.googledirection.constant;

public class DirectionUrl {
    public static final String MAPS_API_URL = "https://maps.googleapis.com/maps/api/";
    public static final String DIRECTION_API_URL = "directions/json";
}
