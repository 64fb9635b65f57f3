/*
 * Turns a Directions API JSON response into plain data. parse flattens each route into one list of
 * points by decoding every step's polyline, and getinfoRide reads the first leg's distance and
 * duration. Points are maps of text, so callers parse them back to doubles. A missing key makes
 * org.json throw a JSONException to the caller.
 */
package com.raldevan.lapiquera.dashboard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google Directions API response.
 */
public class DirectionsJSONParser {

    /**
     * One list per route of its points, each a map of "lat" and "lng" (decimal degrees as text),
     * decoded from the encoded polylines of the steps of all its legs, in order.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        // An empty routes array gives an empty list, and a route with no legs or steps gives an
        // empty list of points.
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    path.addAll(decodePoly(polyline));
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Distance in metres and duration text of the first leg of the first route.
     */
    public InfoRide getinfoRide(JSONObject jObject) throws JSONException {
        // An empty routes or legs array throws a JSONException here instead of returning null.
        JSONObject leg = jObject.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
        return new InfoRide(leg.getJSONObject("distance").getLong("value"),
                leg.getJSONObject("duration").getString("text"));
    }

    /**
     * Google's encoded polyline format: per point, the latitude then the longitude difference
     * from the previous point in 1e-5 degrees, zig-zag signed, in 5-bit groups (low first) plus
     * 63, with 0x20 set on every group but the last.
     */
    private List<HashMap<String, String>> decodePoly(String encoded) {
        List<HashMap<String, String>> points = new ArrayList<>();
        int index = 0;
        // Running totals: each decoded pair is a difference from the previous point, and the
        // totals carry across the whole string.
        int lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int n = 0; n < 2; n++) {
                int result = 0, shift = 0, b;
                do {
                    // Subtracting 63 gives the group. If bit 0x20 is set, another group follows,
                    // and its low five bits go above the bits already read.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag sign: an odd result is negative. For example, "A" is 65, group 2, even,
                // delta +1; "@" is 64, group 1, odd, delta -1. So "A@" gives the point 0.00001,
                // -0.00001.
                delta[n] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            HashMap<String, String> point = new HashMap<>();
            // Double.toString writes values under 0.001 in exponent form, such as "1.0E-5";
            // Double.parseDouble still reads that form.
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            points.add(point);
        }
        return points;
    }
}
