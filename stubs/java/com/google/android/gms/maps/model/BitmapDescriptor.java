// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps):
// names the image a marker shows (a drawable resource id).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
