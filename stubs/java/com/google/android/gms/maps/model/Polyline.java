// Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline (play-services-maps):
// a line on a GoogleMap stand-in, made by GoogleMap.addPolyline; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> shownOn;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline: shownOn is the map's list of polylines. */
    public Polyline(PolylineOptions options, Collection<Polyline> shownOn) {
        this.shownOn = shownOn;
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        shownOn.remove(this);
    }
}
