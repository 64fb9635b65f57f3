/*
 * An ArrayAdapter of AutocompletePrediction rows, drawn with the platform's one-line list layout.
 */
package com.raldevan.lapiquera.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Rows of place predictions for a search field; WhereToGoActivity creates it and reads a row's place id.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> {

    public PlaceAutocompleteAdapter(Context context, GeoDataClient geoDataClient, LatLngBounds bounds, AutocompleteFilter placeFilter) {
        // Each row inflates simple_list_item_1, and ArrayAdapter puts the item's toString into its
        // text1 view.
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
    }
}
