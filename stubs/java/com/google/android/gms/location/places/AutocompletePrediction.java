// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompletePrediction (legacy
// Places API, not served here): one place predicted for what the user typed.
package com.google.android.gms.location.places;

public final class AutocompletePrediction {
    private final String placeId;

    AutocompletePrediction(String placeId) {
        this.placeId = placeId;
    }

    public String getPlaceId() {
        return placeId;
    }
}
