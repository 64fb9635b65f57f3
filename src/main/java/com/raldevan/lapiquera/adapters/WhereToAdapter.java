package com.raldevan.lapiquera.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.dashboard.WhereToGoActivity;
import com.raldevan.lapiquera.helpers.PlaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter creado especificamente para el RecyclerView que muestra los lugares visitados
 * por el usuario. Lugares donde ha viajado previamente con el servicio de taxis
 */

public class WhereToAdapter extends RecyclerView.Adapter<WhereToAdapter.MyViewHolder>{

    private Context context;
    /**
     * This gains an entry on every bind, so a recycled holder is listed once per rebind.
     */
    public List<WhereToAdapter.MyViewHolder> holders = new ArrayList<>();
    public List<PlaceInfo> placeInfolist = new ArrayList<>();


    public WhereToAdapter(ArrayList<PlaceInfo> placeInfolist, Context context) {
        this.context = context;
        // The caller's list is kept by reference. Later changes to it show up here only after the
        // adapter is notified.
        this.placeInfolist = placeInfolist;
    }

    @Override
    public WhereToAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate function creates Views during runtime.
        // param = the layout file for the tile
        // param = root: the viewGroup into which the new View will be added
        // param = attachToRoot: bolean value. Should the new View be added to the root?
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_row_list_last_trips, parent, false);
        return new WhereToAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Unload the info from the list
        PlaceInfo p = placeInfolist.get(position);

        //Load the data in the row
        holder.placeName.setText(p.getName());
        holder.placeAddress.setText(p.getAddress());
        holder.linPlaces.setTag(position);
        // The click listener reads this tag, so it must be reset on every bind to follow
        // recycling.
        holder.rl.setTag(position);

        // Add the holder within the list holders, this way other methods can acces it outside
        // this adapter
        holders.add(holder);

    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, and clicks cannot occur.
        return placeInfolist.size();
    }

    //A ViewHolder is an instance of RecyclerView.ViewHolder,
    //Holds display information of a list element - the geometry of view, and the data represented by view
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView placeName, placeAddress;
        public LinearLayout linPlaces;
        public RelativeLayout rl;

        public MyViewHolder(View view) {
            super(view);

            // Populate the MyViewHolder fields
            // With the items corresponding to the new_row_list_last_trips.xml layout elements
            placeName = (TextView) view.findViewById(R.id.tvLastTripAddress);
            placeAddress = (TextView) view.findViewById(R.id.tvLastTripAddressInfo);
            linPlaces = (LinearLayout) view.findViewById(R.id.llUserLastPic);
            rl = (RelativeLayout) view.findViewById(R.id.rlUserLastPic);

            //Set click listener on the RelativeLayout
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The row position is read from the tag set in onBindViewHolder, so a recycled
                    // row reports the item it currently shows. A tag outside 0..size-1 matches no
                    // index and the click does nothing.
                    for(int i=0; i<placeInfolist.size(); i++){

                        //Check the position of the row was correct
                        //If so, do something
                        if(i == Integer.parseInt(v.getTag().toString())){
                            // Only a WhereToGoActivity receives the chosen place. In any other
                            // context the click is ignored.
                            if (context instanceof WhereToGoActivity) {

                               // The activity gets a new PlaceInfo carrying the same field values,
                               // not the list element itself.
                               PlaceInfo par = new PlaceInfo();
                               par.setName(placeInfolist.get(i).getName());
                               par.setAddress(placeInfolist.get(i).getAddress());
                               par.setId(placeInfolist.get(i).getId());
                               par.setLatlng(placeInfolist.get(i).getLatlng());
                               par.setPremium(placeInfolist.get(i).getPremium());
                               ((WhereToGoActivity) context).setPremiumConfig(par.getPremium());
                               ((WhereToGoActivity) context).setPlaceInfo(par);
                               ((WhereToGoActivity) context).setStrdestinationAddress(placeInfolist.get(i).getName());
                               ((WhereToGoActivity) context).setDrawAndMarkers(placeInfolist.get(i).getLatlng());

                            }
                        }
                    }
                }
            });
        }
    }
}
