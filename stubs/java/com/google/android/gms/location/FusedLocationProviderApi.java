// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi
// (play-services-location, LocationServices.FusedLocationApi): backed by the platform LocationManager, so the
// device (or Robolectric's ShadowLocationManager) says where the rider is. The last location is the GPS
// provider's last known one, else the network provider's; updates come from the network provider, and also
// from GPS for PRIORITY_HIGH_ACCURACY, on the main thread while the client stays connected. Asking again with
// the same listener replaces its earlier request.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> forwards = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        return lastLocation(client.getContext());
    }

    /**
     * Returns nothing in this stub and never checks the client; Play services returns a
     * PendingResult<Status> and throws IllegalStateException when the client is not connected.
     */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                } else {
                    manager.removeUpdates(this); // updates asked for through a client end when it disconnects
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        android.location.LocationListener earlier = forwards.put(listener, forward);
        if (earlier != null) {
            manager.removeUpdates(earlier);
        }
        for (String provider : manager.getAllProviders()) {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)
                    || provider.equals(LocationManager.GPS_PROVIDER) && request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                // The fastest interval is not applied in this stub, whereas Play services may
                // deliver updates as often as that interval allows.
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, forward, Looper.getMainLooper());
            }
        }
    }

    static Location lastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
