/*
 * Checks that DirectionsJSONParser turns one directions response into a single route whose point
 * list joins the decoded polyline of every step of every leg, in order. It also checks that
 * getinfoRide reads the ride's distance and duration from the same response.
 */
package com.raldevan.lapiquera.dashboard;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;

/**
 * WhereToGoActivity draws the route and prices the ride from DirectionsJSONParser.
 */
public class DirectionsJSONParserTest {

    // Google's documented example (38.5,-120.2) (40.7,-120.95) split over two steps, then
    // (43.252,-126.453) encoded on its own as a third step of a second leg
    private static final String RESPONSE = "{\"status\":\"OK\",\"routes\":[{\"legs\":["
            + "{\"distance\":{\"text\":\"3.2 km\",\"value\":3215},\"duration\":{\"text\":\"9 mins\",\"value\":540},"
            + "\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}}]},"
            + "{\"distance\":{\"text\":\"1 km\",\"value\":1000},\"duration\":{\"text\":\"2 mins\",\"value\":120},"
            + "\"steps\":[{\"polyline\":{\"points\":\"_t~fGfzxbW\"}}]}]}]}";

    @Test
    public void decodesEveryStepOfEveryLegAndReadsTheFirstLegsDistanceAndDuration() throws Exception {
        JSONObject response = new JSONObject(RESPONSE);
        DirectionsJSONParser parser = new DirectionsJSONParser();

        // parse returns one point list per route; the three expected points show that the second
        // leg's step is added after the first leg's rather than kept apart.
        List<List<HashMap<String, String>>> routes = parser.parse(response);
        assertEquals(1, routes.size());
        List<HashMap<String, String>> points = routes.get(0);
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        assertEquals(expected.length, points.size());
        for (int i = 0; i < expected.length; i++) {
            // Points come back as strings, so they are parsed and compared with a small tolerance
            // instead of as text, which frees the test from how the parser formats numbers.
            assertEquals(expected[i][0], Double.parseDouble(points.get(i).get("lat")), 1e-9);
            assertEquals(expected[i][1], Double.parseDouble(points.get(i).get("lng")), 1e-9);
        }

        // The second leg's 1000 and "2 mins" must not show up, so 3215 and "9 mins" mean
        // getinfoRide takes only the first leg.
        InfoRide infoRide = parser.getinfoRide(response);
        assertEquals(3215, infoRide.distanceValue);
        assertEquals("9 mins", infoRide.getDurationText());
    }
}
