// Stand-in for Google Play services' com.google.android.gms.location.places.GeoDataApi (legacy Places API,
// Places.GeoDataApi, not served here): looks places up by id with the platform Geocoder off the main thread
// and hands the PlaceBuffer to the callback on the main thread. Status: success when every id was found,
// ERROR when an id names no known place, NETWORK_ERROR when the Geocoder fails.
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class GeoDataApi {
    GeoDataApi() {
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
        final Context context = client.getContext();
        return new PendingResult<>(Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<PlaceBuffer>() {
            @Override
            public PlaceBuffer call() {
                List<Place> places = new ArrayList<>();
                try {
                    for (String id : placeIds) {
                        Place place = Place.byId(context, id);
                        if (place == null) {
                            return new PlaceBuffer(new Status(CommonStatusCodes.ERROR, "No place with id " + id), places);
                        }
                        places.add(place);
                    }
                } catch (IOException e) {
                    return new PlaceBuffer(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()), places);
                }
                return new PlaceBuffer(Status.RESULT_SUCCESS, places);
            }
        }));
    }
}
