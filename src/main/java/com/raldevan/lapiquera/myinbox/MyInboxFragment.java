/*
 * Shows up to five recent inbox messages in a list, and can first show one pushed message in a
 * popup. onCreate binds the toolbar and views. It then either opens the popup from the launching
 * intent's extras or calls getAllNotification directly, and the popup's close button and cancel
 * path both call getAllNotification too. That method posts the stored "id" preference to the
 * message history service, and messageHistoryResult parses the reply into NotificationBean objects
 * in listNotification, which InboxAdapter draws row by row. The empty-state text and the list swap
 * visibility depending on whether any message was parsed.
 */
package com.raldevan.lapiquera.myinbox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.asynctask.OnAsyncResult;
import com.raldevan.lapiquera.asynctask.UniversalPostAsyncTask;
import com.raldevan.lapiquera.base.BaseActivity;
import com.raldevan.lapiquera.bean.NotificationBean;
import com.raldevan.lapiquera.utils.ConnectionCheck;
import com.raldevan.lapiquera.utils.TextViewPlus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInboxFragment extends BaseActivity {

    View view;
    private Context context;
    LinearLayout llMainMyInbox;
    ListView lvNotifications;
    String userid = "";
    List<NotificationBean> listNotification;
    InboxAdapter inboxAdapter;
    FragmentManager frManager;
    /**
     * Runs when the history request finishes. A result equal to "error" (any case) skips parsing,
     * view updates and the dialog dismissal. Otherwise it appends to listNotification rather than
     * replacing it, then builds a new InboxAdapter over that same list.
     */
    OnAsyncResult messageHistoryResult = new OnAsyncResult() {
        public void onAsynResult(String result, Dialog cancelpd) {
            Log.e("messageHistoryResult", "" + result);
            if (!result.equalsIgnoreCase("error")) {
                // The bean is created before the loop and replaced right after each add, so every
                // list entry is a separate object; reusing one bean would make all rows show the
                // last message's fields.
                NotificationBean bean = new NotificationBean();
                try {
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("messageslist");
                    // only the five most recent messages are shown
                    int length = jsonArray.length();
                    // Example: a reply with 8 entries reads indices 0 to 4, and a reply with 3
                    // entries reads all 3.
                    if (length > 5) {
                        length = 5;
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        bean.setnTitle(jsonObject.getString("title"));
                        bean.setnBody(jsonObject.getString("message"));
                        bean.setnCategory(jsonObject.getString("category"));
                        // The subcategory string is stored as the icon key;
                        // InboxAdapter.getSubcategoryIcon turns it into a drawable when the row is
                        // drawn.
                        bean.setnIcon(jsonObject.getString("subcategory"));
                        listNotification.add(bean);
                        bean = new NotificationBean();
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing field stops the loop at that entry, but beans
                    // added before it stay in the list and are still shown below.
                    e.printStackTrace();
                }
                if (listNotification.size() > 0) {
                    txtNoMessageFound.setVisibility(View.GONE);
                    inboxAdapter = new InboxAdapter(context, listNotification);
                    lvNotifications.setVisibility(View.VISIBLE);
                    lvNotifications.setAdapter(inboxAdapter);

                } else {
                    txtNoMessageFound.setVisibility(View.VISIBLE);
                    lvNotifications.setVisibility(View.GONE);
                }
                // The dialog passed in by the request is closed only if it is still on screen.
                if (cancelpd.isShowing()) {
                    cancelpd.dismiss();
                }
            }
        }
    };
    /**
     * The callback above reads this view, so it must be bound in onCreate before any history
     * request can complete.
     */
    TextView txtNoMessageFound;
    Toolbar toolbar;
    ImageView imgToolbarBack;
    TextView tvToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_inbox);
        // Set before getPrefString and before any request, because the callback builds its adapter
        // with this context.
        context = this;
        llMainMyInbox = (LinearLayout) findViewById(R.id.llMainMyIbox);
        imgToolbarBack = (ImageView) findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setImageResource(R.drawable.new_icon_back);
        // Created before either request path starts so the callback always has a list to append
        // to.
        listNotification = new ArrayList<>();
        lvNotifications = (ListView) findViewById(R.id.lvNotifications);
        userid = getPrefString(context, "id");
        // userid and frManager are stored here, but getAllNotification reads the "id" preference
        // again itself.
        frManager = getSupportFragmentManager();
        txtNoMessageFound=(TextView)findViewById(R.id.txtNoMessageFound);
        tvToolbarTitle=(TextView)findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(context.getResources().getString(R.string.txt_header_my_inbox));
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyInboxFragment.this.finish();
            }
        });
        NotificationBean bean = new NotificationBean();
        // opened from a push notification: show it first, load the history when it is closed or cancelled
        if (getIntent().getExtras() != null) {
            showPromoDialog(getIntent());
        } else {
            getAllNotification(context);
        }
    }

    /**
     * Builds a form-encoded body and starts the history request. Example: a stored id of 42 gives
     * the body "passenger_ids=42". With no network it shows the connection dialog and returns
     * without a request, so the list is left as it was.
     */
    public void getAllNotification(Context context) {
        String data = "";
        try {
            // URLEncoder escapes characters that are reserved in form data, for example a space
            // becomes "+".
            data = URLEncoder.encode("passenger_ids", "UTF-8") + "=" + URLEncoder.encode(getPrefString(context, "id"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean isconnected = new ConnectionCheck().isNetworkConnected(context);
        if (data == null || !isconnected) {
            new ConnectionCheck().showconnectiondialog(context).show();
            return;
        }
        String dialogtext = getResources().getString(R.string.please_wait);
        // The reply is delivered to messageHistoryResult, which fills and shows the list.
        new UniversalPostAsyncTask(context, messageHistoryResult, WEBSERVICE_PASSENGER_MESSAGE_HISTORY, data, dialogtext, false).execute();
    }

    /**
     * Fills a full-screen translucent popup from the intent's extras and shows it; either way it
     * leaves the popup, the message history is then loaded.
     */
    public void showPromoDialog(Intent intent) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.poppup_notification);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        RelativeLayout rlnotification = (RelativeLayout) dialog.findViewById(R.id.rlrowPromo);
        TextViewPlus tvTitle = (TextViewPlus) dialog.findViewById(R.id.active_promo_title);
        TextViewPlus tvBody = (TextViewPlus) dialog.findViewById(R.id.active_textViewPromoBody);
        TextViewPlus tvCategory = (TextViewPlus) dialog.findViewById(R.id.active_promo_Category);
        ImageButton IBClose = (ImageButton) dialog.findViewById(R.id.btnClosePromo);
        ImageView imgCategory = (ImageView) dialog.findViewById(R.id.active_promo_icon);
        if (intent.getExtras() != null) {
            // Bundle keys come in no fixed order, so each key is matched on its own; keys that
            // match nothing are only logged.
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                if (key.equals("notification_title")) {
                    String title = value.toString();
                    // Every double quote is removed, not just outer ones: a title sent as "Sale"
                    // with quotes around it shows as Sale.
                    if (value.toString().contains("\"")) {
                        title = value.toString().replace("\"", "");
                    }
                    tvTitle.setText("" + title);
                }
                if (key.equals("notification_body")) {
                    String body = value.toString();
                    if (value.toString().contains("\"")) {
                        body = value.toString().replace("\"", "");
                    }
                    tvBody.setText("" + body);
                }
                if (key.equals("notification_category")) {
                    tvCategory.setText("" + value.toString());
                }
                // Uses the same names and drawables as getSubcategoryIcon, but an unmatched value
                // loads nothing here, leaving the image as the layout sets it instead of falling
                // back to promo.
                if (key.equals("notification_subcategory")) {
                    String subCategory = value.toString();
                    if (subCategory != null) {
                        if (subCategory.equals("promo")) {
                            Glide.with(context).load(R.drawable.promo).into(imgCategory);
                        } else if (subCategory.equals("fiesta")) {
                            Glide.with(context).load(R.drawable.fiesta).into(imgCategory);
                        } else if (subCategory.equals("eventos")) {
                            Glide.with(context).load(R.drawable.events).into(imgCategory);
                        } else if (subCategory.equals("amigos")) {
                            Glide.with(context).load(R.drawable.friends1).into(imgCategory);
                        } else if (subCategory.equals("soleado")) {
                            Glide.with(context).load(R.drawable.weather_sunny).into(imgCategory);
                        } else if (subCategory.equals("lluvia")) {
                            Glide.with(context).load(R.drawable.weather_rain).into(imgCategory);
                        } else if (subCategory.equals("tormenta")) {
                            Glide.with(context).load(R.drawable.weather_rain_hard).into(imgCategory);
                        } else if (subCategory.equals("nublado")) {
                            Glide.with(context).load(R.drawable.weather_cloudy).into(imgCategory);
                        }
                    }
                }
                Log.d("MainActivity: ", "Key: " + key + " Value: " + value);
            }
        }
        // dismiss() does not fire the cancel listener below, so closing with this button loads the
        // history once, not twice.
        IBClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getAllNotification(context);
                dialog.dismiss();
            }
        });
        // back or a tap outside cancels the popup
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                getAllNotification(context);
            }
        });
        dialog.show();
    }

    /**
     * Draws one row per NotificationBean. It holds the same list instance the callback fills, so
     * its count follows that list.
     */
    public class InboxAdapter extends BaseAdapter {
        private Context mContext;
        List<NotificationBean> listNotification;
        String userid;

        public InboxAdapter(Context context, List<NotificationBean> listNotification) {
            this.mContext = context;
            this.listNotification = listNotification;
            this.userid = userid;
        }

        /**
         * Follows listNotification directly, so the row count is at most five per completed
         * request.
         */
        public int getCount() {
            return this.listNotification.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder viewHolder;
            LayoutInflater vi = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows are inflated only when there is no recycled view; the ViewHolder stored in the
            // tag saves repeating the four findViewById lookups on reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                v = vi.inflate(R.layout.row_list_notifications_inbox, null);
                viewHolder.ImageIcon = (ImageView) v.findViewById(R.id.promo_icon);
                viewHolder.tvCategory = (TextView) v.findViewById(R.id.promo_Category);
                viewHolder.tvNotiTitle = (TextView) v.findViewById(R.id.promo_title);
                viewHolder.tvNotiBody = (TextView) v.findViewById(R.id.textViewPromoBody);
                v.setTag(viewHolder);
            } else {
                v = convertView;
                viewHolder = (ViewHolder) v.getTag();
            }
            // All fields are set on every bind because a recycled row still holds the text and
            // image of the message it showed before.
            NotificationBean item = this.listNotification.get(position);
            viewHolder.tvCategory.setText(item.getnCategory());
            viewHolder.tvNotiTitle.setText(item.getnTitle());
            viewHolder.tvNotiBody.setText(item.getnBody());
            Glide.with(mContext).load(getSubcategoryIcon(item.getnIcon())).into(viewHolder.ImageIcon);
            return v;
        }

        /**
         * Maps a subcategory name to a drawable id. Null or an unmatched name falls back to promo:
         * "lluvia" gives weather_rain, while "nieve" or null gives promo.
         */
        public int getSubcategoryIcon(String subcategory) {
            if (subcategory != null) {
                if (subcategory.equals("promo")) {
                    return R.drawable.promo;
                }
                if (subcategory.equals("fiesta")) {
                    return R.drawable.fiesta;
                }
                if (subcategory.equals("eventos")) {
                    return R.drawable.events;
                }
                if (subcategory.equals("amigos")) {
                    return R.drawable.friends1;
                }
                if (subcategory.equals("soleado")) {
                    return R.drawable.weather_sunny;
                }
                if (subcategory.equals("lluvia")) {
                    return R.drawable.weather_rain;
                }
                if (subcategory.equals("tormenta")) {
                    return R.drawable.weather_rain_hard;
                }
                if (subcategory.equals("nublado")) {
                    return R.drawable.weather_cloudy;
                }
            }
            return R.drawable.promo;
        }

        /**
         * Caches the four row views found at inflate time so getView can reuse them through the
         * row's tag.
         */
        public class ViewHolder {
            ImageView ImageIcon;
            TextView tvCategory;
            TextView tvNotiBody;
            TextView tvNotiTitle;

            public ViewHolder() {
            }
        }
    }
}
