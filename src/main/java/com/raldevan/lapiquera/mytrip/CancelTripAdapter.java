/*
 * Binds a list of cancelled trips to list rows, each showing the route, pickup time and date, and
 * who cancelled the trip. It also carries a feedback path: addFeedBack encodes a rating as a form
 * body and starts a post task, whose response lands in feedBackResult. On a success status that
 * calls updateList, which flags the row at feedBackPos as rated and refreshes the list. The
 * constructor stores the caller's list itself, so edits made through updateList appear in the
 * caller's list too.
 */
package com.raldevan.lapiquera.mytrip;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.WebservicesCommon;
import com.raldevan.lapiquera.bean.TripBean;
import com.raldevan.lapiquera.utils.ConnectionCheck;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class CancelTripAdapter extends BaseAdapter implements WebservicesCommon {

    /**
     * Read directly by getCount and getView, so whoever changes it must then call
     * notifyDataSetChanged.
     */
    List<TripBean> listCancel;
    /**
     * Sent as user_id in every feedback post.
     */
    String userid;

    private Context mContext;

    public CancelTripAdapter(Context context, List<TripBean> listCancelHistory,String strUserid) {
        mContext = context;
        listCancel = listCancelHistory;
        userid = strUserid;
    }

    @Override
    public int getCount() {
        return listCancel.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null; rows read their TripBean from listCancel by position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder viewHolder = null;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A row is inflated and its views looked up only when no recycled view is passed in; a
        // recycled view already carries its ViewHolder as its tag.
        if (v == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.row_list_cancel_trips, null);
            viewHolder.tvTripLocation = (TextView) v.findViewById(R.id.tvTripLocation);
            viewHolder.tvTripDate = (TextView) v.findViewById(R.id.tvTripDate);
            viewHolder.tvTripstatus = (TextView) v.findViewById(R.id.tvTripstatus);
            v.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) v.getTag();

        TripBean bean = listCancel.get(position);
        // The label resource is joined straight to the cancel_by value, so any space between them
        // must come from the string resource.
        viewHolder.tvTripstatus.setText(mContext.getResources().getString(R.string.lbl_cancelledby) + bean.getCancelby());
        Log.e("CancelTripAdapter","Cancel Trip : "+bean.getCancelby());
        viewHolder.tvTripstatus.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        // Time goes on the first line and date on the second, shown as received with no
        // reformatting.
        viewHolder.tvTripDate.setText(bean.getPickup_time() + " \n" + bean.getPickup_date());
        viewHolder.tvTripLocation.setText(bean.getSource_address() + " TO " + bean.getDestination_address());

        return v;
    }

    public class ViewHolder {
        TextView tvTripLocation;
        TextView tvTripDate;
        TextView tvTripstatus;
        Button btnCancel;

        TextView tvTrack;
    }

    /**
     * Index of the row awaiting a feedback result, where -1 means none; updateList resets it to -1
     * after use so one success flags a row only once.
     */
    int feedBackPos = -1;


    public void updateList() {
        if (feedBackPos >= 0) {
            listCancel.get(feedBackPos).setIsFeedbackGiven("1");
            notifyDataSetChanged();
            feedBackPos = -1;
        }
    }

    /**
     * Each key and value is URL-encoded as UTF-8 and joined with & into a form body; the float
     * rating becomes text first, so 4 stars is sent as 4.0.
     */
    public void addFeedBack(float rating, String feedBackText, String strJobId, String strDriverId) {
        String postData = "";

        try {
            postData += URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
            postData += "&" + URLEncoder.encode("job_id", "UTF-8") + "=" + URLEncoder.encode(strJobId, "UTF-8");
            postData += "&" + URLEncoder.encode("driver_id", "UTF-8") + "=" + URLEncoder.encode(strDriverId, "UTF-8");
            postData += "&" + URLEncoder.encode("rating", "UTF-8") + "=" + URLEncoder.encode(rating + "", "UTF-8");
            postData += "&" + URLEncoder.encode("feedback", "UTF-8") + "=" + URLEncoder.encode(feedBackText, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Without a network connection the task is never started and ConnectionCheck's connection
        // dialog is shown instead.
        boolean isConnection = ((new ConnectionCheck()).isNetworkConnected(mContext));
        if (postData != null && isConnection) {
            String strProgressMessage = mContext.getResources().getString(R.string.please_wait);
            UniversalPostAsyncTask feedbackTask = new UniversalPostAsyncTask(mContext, feedBackResult,
                    WEBSERVICE_FEEDBACK, postData, strProgressMessage, false);
            feedbackTask.execute();
        } else {
            new ConnectionCheck().showconnectiondialog(mContext).show();
        }
    }

    /**
     * The literal result "error" marks a failed request and skips parsing. Otherwise the server's
     * message is always toasted, but the row is flagged only on a success status. Malformed JSON
     * or a missing key is swallowed, and in every case the progress dialog is dismissed if still
     * showing.
     */
    OnAsyncResult feedBackResult = new OnAsyncResult() {

        @Override
        public void onAsynResult(String result, Dialog pd) {
            Log.e("response_feedback:", result);
            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject jb = new JSONObject(result);

                    String jsonstatus = jb.getString("status");
                    String jsonmessage = jb.getString("message");

                    if (jsonstatus.equalsIgnoreCase("success")) {
                        updateList();
                    }
                    Toast.makeText(mContext, jsonmessage, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    };
}
