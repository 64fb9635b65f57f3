// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient
// (play-services-location): the last location as a Task, from the platform LocationManager like
// FusedLocationProviderApi (GPS provider's last known location, else the network provider's; null if none).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(FusedLocationProviderApi.lastLocation(context));
        } catch (SecurityException e) { // no location permission
            return Tasks.forException(e);
        }
    }
}
