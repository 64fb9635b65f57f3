// Stand-in for Google's com.google.android.libraries.places.widget.Autocomplete (Places SDK, not served here).
// Google's place search screen is the host's: IntentBuilder.build gives the Intent (action ACTION_AUTOCOMPLETE,
// the request in its extras) that the app starts for a result, and the user's pick comes back as that
// activity's result. resultIntent makes such a result; getPlaceFromIntent reads the Place back out of it.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    public static final String ACTION_AUTOCOMPLETE = "com.google.android.libraries.places.widget.AUTOCOMPLETE";

    private static final String EXTRA_PLACE_ID = "place_id";
    private static final String EXTRA_PLACE_NAME = "place_name";
    private static final String EXTRA_PLACE_LAT_LNG = "place_lat_lng";

    private Autocomplete() {
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent(ACTION_AUTOCOMPLETE);

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            ArrayList<String> fieldNames = new ArrayList<>();
            for (Place.Field field : fields) {
                fieldNames.add(field.name());
            }
            intent.putExtra("mode", mode.name());
            intent.putStringArrayListExtra("fields", fieldNames);
        }

        public IntentBuilder setCountry(String country) {
            intent.putExtra("country", country);
            return this;
        }

        public IntentBuilder setLocationBias(RectangularBounds bounds) {
            intent.putExtra("location_bias", new double[]{bounds.getSouthwest().latitude, bounds.getSouthwest().longitude,
                    bounds.getNortheast().latitude, bounds.getNortheast().longitude});
            return this;
        }

        public Intent build(Context context) {
            // The context is ignored, and the Intent is found only by its action. Google's uses
            // the context to name its own search activity.
            return new Intent(intent);
        }
    }

    /** The search screen's result when the user picks this place (not in Google's API: for the host's side). */
    public static Intent resultIntent(String id, String name, LatLng latLng) {
        return new Intent()
                .putExtra(EXTRA_PLACE_ID, id)
                .putExtra(EXTRA_PLACE_NAME, name)
                .putExtra(EXTRA_PLACE_LAT_LNG, new double[]{latLng.latitude, latLng.longitude});
    }

    public static Place getPlaceFromIntent(Intent intent) {
        double[] latLng = intent.getDoubleArrayExtra(EXTRA_PLACE_LAT_LNG);
        return new Place(intent.getStringExtra(EXTRA_PLACE_ID), intent.getStringExtra(EXTRA_PLACE_NAME),
                latLng != null ? new LatLng(latLng[0], latLng[1]) : null);
    }
}
