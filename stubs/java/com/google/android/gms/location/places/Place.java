// Stand-in for Google Play services' com.google.android.gms.location.places.Place (legacy Places API,
// play-services-places, not served here): a place found with the platform Geocoder. Its id is its
// "latitude,longitude", so GeoDataApi.getPlaceById can find it again by reverse geocoding.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class Place {
    private final String id;
    private final CharSequence name;
    private final CharSequence address;
    private final LatLng latLng;

    private Place(Address found) {
        id = idOf(found);
        address = found.getMaxAddressLineIndex() >= 0 ? found.getAddressLine(0) : "";
        name = found.getFeatureName() != null ? found.getFeatureName() : address;
        latLng = new LatLng(found.getLatitude(), found.getLongitude());
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /** The Geocoder gives a point, not an area: the viewport is that point. */
    public LatLngBounds getViewport() {
        // Never null in this stub; Play services returns null when a place's size is not known.
        return new LatLngBounds(latLng, latLng);
    }

    static String idOf(Address address) {
        return address.getLatitude() + "," + address.getLongitude();
    }

    /** The place with this id, or null when the id names no point or the Geocoder knows nothing there. */
    static Place byId(Context context, String id) throws IOException {
        String[] latLng = id.split(",");
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(latLng[0]);
            longitude = Double.parseDouble(latLng[1]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
        List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
        if (found == null || found.isEmpty()) {
            return null;
        }
        Address address = found.get(0);
        address.setLatitude(latitude); // keeps the id the caller asked for
        address.setLongitude(longitude);
        return new Place(address);
    }
}
