// Stand-in for Google Play services' com.google.android.gms.location.places.GeoDataClient (legacy Places API,
// not served here): the client WhereToGoActivity hands to its PlaceAutocompleteAdapter.
package com.google.android.gms.location.places;

public final class GeoDataClient {
    GeoDataClient() {
    }
}
