/*
 * Binds one SingleTrip per row: the date and price as given, the car as its model and plate joined
 * by a space, and the rating as stars. The adapter keeps the list it was given, so changes to that
 * list show only after the owner notifies the adapter.
 */
package com.raldevan.lapiquera.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.models.SingleTrip;

import java.util.List;

/**
 * The rider's past trips in PastTripsFragment: date, price, car and rating.
 */
public class PastTripsAdapter extends RecyclerView.Adapter<PastTripsAdapter.MyViewHolder> {

    private List<SingleTrip> tripList;

    public PastTripsAdapter(List<SingleTrip> tripList) {
        this.tripList = tripList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_past_trip, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SingleTrip trip = tripList.get(position);
        holder.tvDate.setText(trip.getDate());
        holder.tvPrice.setText(trip.getPrice());
        // For model "Sedan" and plate "ABC 12" the row reads "Sedan ABC 12".
        holder.tvCar.setText(trip.getCar_model() + " " + trip.getCar_number_plate());
        // Starts at 0, so a rating that fails to parse shows no stars; the text "4.5" gives four
        // and a half stars.
        float rating = 0;
        try {
            rating = Float.parseFloat(trip.getRating());
        } catch (NumberFormatException e) {
            // the server sent no number: no stars
        }
        holder.rbRating.setRating(rating);
    }

    @Override
    public int getItemCount() {
        return tripList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDate, tvPrice, tvCar;
        public RatingBar rbRating;

        public MyViewHolder(View view) {
            super(view);
            tvDate = (TextView) view.findViewById(R.id.tvPastTripDate);
            tvPrice = (TextView) view.findViewById(R.id.tvPastTripPrice);
            tvCar = (TextView) view.findViewById(R.id.tvPastTripCar);
            rbRating = (RatingBar) view.findViewById(R.id.rbPastTripRating);
        }
    }
}
