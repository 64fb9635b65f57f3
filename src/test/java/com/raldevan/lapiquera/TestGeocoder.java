/*
 * A Robolectric shadow that replaces Geocoder's lookups with fixed, offline answers. A reverse
 * lookup builds one Address from the coordinates themselves. It is Cuban when the point falls
 * inside a rough box around Cuba and "Elsewhere" when it does not. A name lookup matches the query
 * against three named places and reuses the reverse lookup for each hit. The static found flag
 * switches results off and is shared by every test in the JVM.
 */
package com.raldevan.lapiquera;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The tests' stand-in for the device's geocoding service behind android.location.Geocoder (Robolectric's own
 * shadow answers nothing to the Geocoders the app creates). Points in Cuba (the stub server's country) get an
 * address in Havana, other points one in "Elsewhere"; names are looked up in a tiny gazetteer. A test sets
 * {@link #found} to false to have nothing found (and back to true in its @Before: it outlives the test).
 * Registered for every test in robolectric.properties.
 */
@Implements(Geocoder.class)
public class TestGeocoder {

    /**
     * Static, so a value set by one test stays for all later tests in the JVM until something sets
     * it back.
     */
    public static boolean found = true;

    /**
     * Each row is a name, a latitude and a longitude, kept as strings and parsed on each lookup.
     */
    static final String[][] PLACES = {{"Airport", "22.9977", "-82.4005"}, {"Capitolio", "23.1352", "-82.3597"},
            {"Vedado", "23.1367", "-82.388"}};

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> list = new ArrayList<>();
        if (found) {
            // A rough box: latitude 19.5 to 23.5, longitude -85 to -74; e.g. Vedado (23.1367,
            // -82.388) is inside, Miami (25.76, -80.19) is not.
            boolean cuba = latitude > 19.5 && latitude < 23.5 && longitude > -85 && longitude < -74;
            Address address = new Address(Locale.US);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            // The street number is the thousandths of the latitude mod 100: 23.1367 gives (int)
            // 23136.7 = 23136, % 100 = 36, so "Calle 36, Havana, Cuba"; Math.abs keeps southern
            // latitudes positive. maxResults is not used, and there is at most one address.
            address.setAddressLine(0, String.format(Locale.US, "Calle %d, %s", Math.abs((int) (latitude * 1000) % 100),
                    cuba ? "Havana, Cuba" : "Elsewhere"));
            address.setLocality(cuba ? "Havana" : "Elsewhere");
            address.setAdminArea(cuba ? "La Habana" : "Elsewhere");
            address.setCountryName(cuba ? "Cuba" : "Elsewhere");
            address.setCountryCode(cuba ? "CU" : "XX");
            address.setPostalCode("10400");
            list.add(address);
        }
        return list;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> list = new ArrayList<>();
        for (String[] place : PLACES) {
            // Case-insensitive: the trimmed query only needs to be contained in the place name, so
            // "cap" finds Capitolio, and results stop at maxResults.
            if (list.size() < maxResults && place[0].toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US).trim())) {
                // Reusing the reverse lookup gives named places the same address lines as the map
                // would; the place name becomes the feature name.
                Address address = getFromLocation(Double.parseDouble(place[1]), Double.parseDouble(place[2]), 1).get(0);
                address.setFeatureName(place[0]);
                list.add(address);
            }
        }
        return found ? list : new ArrayList<Address>();
    }
}
