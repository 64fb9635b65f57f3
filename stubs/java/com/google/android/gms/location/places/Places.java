// Stand-in for Google Play services' com.google.android.gms.location.places.Places (legacy Places API,
// play-services-places, not served here).
package com.google.android.gms.location.places;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }

    /**
     * The context is ignored in this stub, unlike Google's.
     */
    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }
}
