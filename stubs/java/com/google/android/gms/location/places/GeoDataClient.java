// Stand-in for Google Play services' com.google.android.gms.location.places.GeoDataClient (legacy Places API,
// not served here): autocomplete predictions are the addresses the platform Geocoder finds for the query,
// looked up off the main thread. The bounds only bias Google's results, and the Geocoder takes no bias.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class GeoDataClient {
    private static final int MAX_PREDICTIONS = 5;

    private final Context context;

    GeoDataClient(Context context) {
        this.context = context;
    }

    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(final String query, LatLngBounds bounds, AutocompleteFilter filter) {
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<AutocompletePredictionBufferResponse>() {
            @Override
            public AutocompletePredictionBufferResponse call() throws Exception {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (Address address : Place.search(context, query, MAX_PREDICTIONS)) {
                    String text = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
                    predictions.add(new AutocompletePrediction(Place.idOf(address), text));
                }
                return new AutocompletePredictionBufferResponse(predictions);
            }
        });
    }
}
