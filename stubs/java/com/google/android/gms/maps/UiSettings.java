// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (play-services-maps):
// keeps which map controls are enabled (the stand-in map draws none).
package com.google.android.gms.maps;

/**
 * Settings are only stored; unlike Google's, no controls are drawn.
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
