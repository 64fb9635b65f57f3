package com.raldevan.lapiquera.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Suggests places for what the user types in an AutoCompleteTextView: each row is one place prediction
 * of the GeoDataClient, searched around the given bounds.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private static final String TAG = "PlaceAutocompleteAdapter";

    private final GeoDataClient geoDataClient;
    private final LatLngBounds bounds;
    private final AutocompleteFilter placeFilter;

    public PlaceAutocompleteAdapter(Context context, GeoDataClient geoDataClient, LatLngBounds bounds, AutocompleteFilter placeFilter) {
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
        this.geoDataClient = geoDataClient;
        this.bounds = bounds;
        this.placeFilter = placeFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TextView text = row.findViewById(android.R.id.text1);
        text.setText(getItem(position).getFullText(null));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<AutocompletePrediction> predictions = constraint == null ? new ArrayList<AutocompletePrediction>() : findPredictions(constraint.toString());
                results.values = predictions;
                results.count = predictions.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                setNotifyOnChange(false);
                clear();
                addAll((List<AutocompletePrediction>) results.values);
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                }
                return super.convertResultToString(resultValue);
            }
        };
    }

    // Runs on the filter's worker thread, so it may wait for the search
    private List<AutocompletePrediction> findPredictions(String query) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        try {
            AutocompletePredictionBufferResponse response = Tasks.await(
                    geoDataClient.getAutocompletePredictions(query, bounds, placeFilter), 60, TimeUnit.SECONDS);
            for (AutocompletePrediction prediction : response) {
                predictions.add(prediction);
            }
            response.release();
        } catch (Exception e) {
            Log.e(TAG, "Place predictions for '" + query + "' failed: " + e.getMessage());
        }
        return predictions;
    }
}
