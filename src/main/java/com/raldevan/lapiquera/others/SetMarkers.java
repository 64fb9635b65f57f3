/*
 * Keeps at most one marker of each kind (pickup, drop-off, my location) on a GoogleMap and moves
 * its camera. set_marker picks which markers to redraw from its mode. replace removes the previous
 * marker of that kind before adding the new one, and the result is stored back in the matching
 * field. Those three fields are the only state, so a marker is replaced only if it was placed
 * through the same instance.
 */
package com.raldevan.lapiquera.others;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.helpers.PlaceInfo;

/**
 * Camera moves and the pickup, drop-off and my-location markers of the where-to map. Each kind
 * of marker is shown once: placing it again moves it.
 */
public class SetMarkers {

    private static final int MODE_MY_LOCATION = -1;
    private static final int MODE_SOURCE = 0;
    private static final int MODE_SOURCE_AND_DESTINATION = 1;

    private Context context;
    private Marker sourceMarker, destinationMarker, myLocationMarker;

    public SetMarkers(Context context) {
        this.context = context;
    }

    public void moveCamera(LatLng latLng, GoogleMap googleMap) {
        // Jumps without animation to zoom level 15, centred on the point.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    /**
     * mode -1 marks my location, 0 the pickup (source), 1 the pickup and the drop-off
     * (destination). A place without a position gets no marker.
     */
    public void set_marker(PlaceInfo source, PlaceInfo destination, LatLng myLocation, int mode, GoogleMap googleMap) {
        if (mode == MODE_MY_LOCATION) {
            myLocationMarker = replace(myLocationMarker, googleMap, myLocation, null, R.drawable.pasenger_icon1);
            return;
        }
        // In modes 0 and 1 source must be non-null, and in mode 1 destination too; in mode 0 an
        // earlier drop-off marker stays on the map.
        sourceMarker = replace(sourceMarker, googleMap, source.getLatlng(), source.getName(), R.drawable.pick_pin_icon);
        if (mode == MODE_SOURCE_AND_DESTINATION) {
            destinationMarker = replace(destinationMarker, googleMap, destination.getLatlng(), destination.getName(), R.drawable.drop_pin_icon);
        }
    }

    private Marker replace(Marker old, GoogleMap googleMap, LatLng position, String title, int iconId) {
        if (old != null) {
            old.remove();
        }
        // A null position leaves no marker, so the caller's field becomes null and the next call
        // has nothing to remove.
        if (position == null) {
            return null;
        }
        MarkerOptions options = new MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory.fromResource(iconId));
        if (title != null) {
            options.title(title);
        }
        return googleMap.addMarker(options);
    }
}
