// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompletePrediction (legacy
// Places API, not served here): one place the Geocoder found for what the user typed.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String placeId;
    private final String fullText;

    AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The Geocoder doesn't say which parts matched, so matchStyle is applied to nothing. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }
}
