// Stand-in for Google Play services' com.google.android.gms.maps.model.VisibleRegion (play-services-maps):
// the part of the world the map view shows, as a LatLngBounds.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
