// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (play-services-maps):
// a camera move as CameraUpdateFactory describes it; GoogleMap applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;     // null: keep the camera's target
    final float zoom;        // NaN: keep the camera's zoom
    final float scrollX, scrollY; // pixels to move the camera by

    CameraUpdate(LatLng target, float zoom, float scrollX, float scrollY) {
        this.target = target;
        this.zoom = zoom;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }
}
