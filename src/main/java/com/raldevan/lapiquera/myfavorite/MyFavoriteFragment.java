/*
 * Shows the signed-in user's saved favourite places, lets the user select one, and either uses it
 * as the pickup point or deletes it. onCreateView requests the list from the server right away,
 * and MyFavoriteResult fills arlstFavorite and attaches a FavoriteAdapter. A row tap only records
 * favoritePosition. The tick icon then copies that entry into DashboardFragment's static fields
 * and pops back, while the delete icon asks for confirmation and calls deleteFavorite.
 * removeFavResult removes the entry from the list when the server reports success.
 */
package com.raldevan.lapiquera.myfavorite;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseFragment;
import com.raldevan.lapiquera.bean.FavoriteBean;
import com.raldevan.lapiquera.dashboard.DashboardFragment;
import com.raldevan.lapiquera.utils.ConnectionCheck;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavoriteFragment extends BaseFragment{

    ListView lvMyFavorite;
    ImageView ivCurrect,ivFavorite, ivDelete;
    /**
     * Shared by both response callbacks, both click handlers and the adapter; the list index is
     * the same as the ListView row position.
     */
    ArrayList<FavoriteBean> arlstFavorite=new ArrayList<>();
    /**
     * -1 means nothing is selected. The click handlers check that it lies within the list before
     * using it, and it is reset to -1 after a successful delete.
     */
    int favoritePosition=-1;
    private Context mContext;
    private LinearLayout llMainFavorite;
    private TextView tvToolbarTitle;
    private ImageView imgToolbarBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_favorite, container, false);
        // Stored so the asynchronous callbacks have a context for toasts, dialogs and adapters.
        mContext=getActivity();

        llMainFavorite=(LinearLayout)rootView.findViewById(R.id.llMainFavorite);

        lvMyFavorite=(ListView)rootView.findViewById(R.id.lvMyFavorite);
        ivCurrect=(ImageView)rootView.findViewById(R.id.ivCurrect);
        ivFavorite=(ImageView)rootView.findViewById(R.id.ivFavorite);
        ivDelete=(ImageView)rootView.findViewById(R.id.ivDelete);

        // The ListView has no adapter until the response arrives and MyFavoriteResult sets one.
        getMyFavoriteList(getActivity());

        lvMyFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Selecting a row does nothing else; the user still has to press the tick or
                // delete icon.
                favoritePosition=i;
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Index check: with 3 favourites only 0 to 2 pass, so an empty list or no
                // selection (-1) never opens the dialog.
                if(favoritePosition < arlstFavorite.size() && favoritePosition>=0) {
                    showDeleteDialog();
                }

            }
        });

        ivCurrect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(favoritePosition < arlstFavorite.size() && favoritePosition>=0) {
                    // DashboardFragment reads the pickup address and coordinates from these static
                    // fields, so nothing has to be passed back through the fragment manager.
                    DashboardFragment.favoritePickupAddress=arlstFavorite.get(favoritePosition).getAddress();
                    DashboardFragment.strLat=arlstFavorite.get(favoritePosition).getLat();
                    DashboardFragment.strLong=arlstFavorite.get(favoritePosition).getLng();
                    Log.e("FavoriteFragment","Latitude"+arlstFavorite.get(favoritePosition).getLat());
                    Log.e("FavoriteFragment","Longitude"+arlstFavorite.get(favoritePosition).getLng());
                    FragmentManager fm = getFragmentManager();
                    // popBackStack only queues a pop, so the entry count stays the same during the
                    // loop. With 3 entries this queues 2 pops, which leaves the first entry
                    // showing.
                    for (int i = 1; i < fm.getBackStackEntryCount(); i++)
                        fm.popBackStack();
                }
            }
        });

        return rootView;

    }
    /**
     * Posts the stored user id as "user_id=..." to the favourites endpoint. With no connection it
     * shows the connection dialog instead, and the list stays without an adapter.
     */
    public void getMyFavoriteList(Context context) {
        String user_id =getPrefString(context,"id");
        String data = "";
        try {
            data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(user_id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        boolean chkConn = new ConnectionCheck().isNetworkConnected(context);

        if (data != null && chkConn) {
            String message = getResources().getString(R.string.please_wait);
            new UniversalPostAsyncTask(context, MyFavoriteResult,
                    WEBSERVICE_MY_FAVORITE, data, message, false).execute();
        }
        else {
            new ConnectionCheck().showconnectiondialog(context).show();
        }
    }
    /**
     * Called with the raw response or the literal "Error". It rebuilds arlstFavorite from the
     * "data" array when the status is "success", and otherwise shows the server message and leaves
     * this screen.
     */
    OnAsyncResult MyFavoriteResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog mDialog) {
            Log.e("Response:", result);

            if (!result.equalsIgnoreCase("Error") )
            {

                try
                {
                    JSONObject response = new JSONObject(result);
                    String status = response.getString("status");

                    if(status.equalsIgnoreCase("success"))
                    {
                        JSONArray jsonArrayList = response.getJSONArray("data");
                        // Cleared before parsing so a repeated load replaces the old entries
                        // instead of adding to them.
                        arlstFavorite.clear();

                        for (int i = 0; i < jsonArrayList.length(); i++) {

                            // Each record must have id, latitude, longitude, address and title. If
                            // one is missing, the exception stops the loop, and only the records
                            // parsed before it stay in the list.
                            JSONObject subjsonobj = jsonArrayList.getJSONObject(i);

                            String id= subjsonobj.getString("id");
                            String latitude= subjsonobj.getString("latitude");
                            String longitude= subjsonobj.getString("longitude");
                            String address= subjsonobj.getString("address");
                            String title= subjsonobj.getString("title");

                            FavoriteBean bean=new FavoriteBean();
                            bean.setTitle(title);
                            bean.setId(id);
                            bean.setAddress(address);
                            bean.setLat(latitude);
                            bean.setLng(longitude);

                            arlstFavorite.add(bean);
                        }


                    }
                    else
                    {
                        Toast.makeText(mContext,response.getString("message"),Toast.LENGTH_SHORT).show();
                        // Any status other than "success" pops this fragment after the toast, so
                        // the user goes back to the previous screen.
                        getFragmentManager().popBackStack();
                    }

                } catch (Exception e) {


                    e.printStackTrace();
                }
            }

            // A new adapter is set on every path, including "Error" and parse failures, so the
            // list always shows whatever arlstFavorite holds at that point.
            FavoriteAdapter adapter = new FavoriteAdapter(mContext,arlstFavorite);
            lvMyFavorite.setAdapter(adapter);
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };


    /**
     * Confirms a deletion. "Yes" deletes the entry at favoritePosition as it stands when "Yes" is
     * tapped, while "No" and cancelling only close the dialog.
     */
    public void showDeleteDialog(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
        builder1.setTitle(getString(R.string.dialog_delete));
        builder1.setMessage(getString(R.string.txt_dialog_delete_message));

        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteFavorite(mContext,favoritePosition);

                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
    /**
     * Sends the favourite's id, taken from arlstFavorite at pos, together with the stored user id.
     * The caller must pass an index that is within the list, because get throws for any other
     * value.
     */
    public void deleteFavorite(Context context, int pos) {
        String favouriteId=arlstFavorite.get(pos).getId();
        String user_id =getPrefString(context,"id");
        String data = "";
        try {
            data = URLEncoder.encode("favourite_id", "UTF-8") + "=" + URLEncoder.encode(favouriteId, "UTF-8");
            data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(user_id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }



        boolean chkConn = new ConnectionCheck().isNetworkConnected(context);

        if (data != null && chkConn) {
            String message = getResources().getString(R.string.please_wait);
            new UniversalPostAsyncTask(context, removeFavResult,
                    WEBSERVICE_REMOVE_FAVORITE, data, message, false).execute();
        }
        else {
            new ConnectionCheck().showconnectiondialog(context).show();
        }
    }

    /**
     * On "success" it removes the selected entry locally without reloading the list from the
     * server.
     */
    OnAsyncResult removeFavResult = new OnAsyncResult() {
        @Override
        public void onAsynResult(String result, Dialog mDialog) {
            if (!result.equalsIgnoreCase("Error") )
            {

                try
                {
                    JSONObject response = new JSONObject(result);
                    String status = response.getString("status");
                    String message = response.getString("message");
                    if(status.equalsIgnoreCase("success"))
                    {
                        // Removes by index, which relies on favoritePosition still pointing at the
                        // entry whose id was sent in deleteFavorite.
                        arlstFavorite.remove(favoritePosition);
                        favoritePosition = -1;
                        // A new adapter is set so the ListView shows the shortened list.
                        FavoriteAdapter adapter = new FavoriteAdapter(mContext,arlstFavorite);
                        lvMyFavorite.setAdapter(adapter);

                    }
                    // Shown for both success and failure, so the server's message tells the user
                    // the result.
                    Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();

                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }


                }  catch (Exception e) {


                    e.printStackTrace();
                }
            }

            // Covers the "Error" response and parse failures, where the dismiss inside the try
            // block never runs.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }

        }

    };

}
