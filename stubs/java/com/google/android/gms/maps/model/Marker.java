// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (play-services-maps):
// a marker on a GoogleMap stand-in, made by GoogleMap.addMarker; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> shownOn;
    private LatLng position;
    private final String snippet;

    /** Made by GoogleMap.addMarker: shownOn is the map's list of markers. */
    public Marker(MarkerOptions options, Collection<Marker> shownOn) {
        this.shownOn = shownOn;
        position = options.position;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Nothing is drawn, so there is no info window to show. */
    public void showInfoWindow() {
    }

    public void remove() {
        shownOn.remove(this);
    }
}
