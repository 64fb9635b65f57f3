// Stand-in for Google's com.google.android.libraries.places.api.model.Place (Places SDK, not served here):
// the place the user picked in the autocomplete search screen.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final String id;
    private final String name;
    private final LatLng latLng;

    public Place(String id, String name, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
    }

    /** The place data a caller asks the search screen for. */
    public enum Field {
        ID, NAME, LAT_LNG
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
