/*
 * Activity screen that fetches FAQ entries for the user's stored country and shows them in a
 * vertical list. onCreate sets the layout and toolbar back icon, and init wires the RecyclerView,
 * title and back button. setRequestForGettingFaq then posts the request. Its callback parses the
 * JSON reply into FaqBean objects, refills the shared list and attaches a fresh FaqAdapter. A
 * progress dialog covers the request, and failures surface as toasts or a connection dialog.
 */
package com.raldevan.lapiquera.faq;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.apiUtils.OnTaskCompleted;
import com.raldevan.lapiquera.apiUtils.PostAsynchTask;
import com.raldevan.lapiquera.apiUtils.Utils;
import com.raldevan.lapiquera.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqFragment extends BaseActivity {
    TextView tvToolbarTitle;
    LinearLayout llMainFaq;
    ImageView imgToolbarBack;
    private RecyclerView recyclerViewFaq;
    private View rootView;
    private Context mContext;
    /**
     * Backing list shared with the adapter; each successful reply clears and refills it, so
     * entries never pile up across repeated requests.
     */
    private List<FaqBean> faqBeanList = new ArrayList<>();
    private FaqAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_faq);
        mContext = FaqFragment.this;
        llMainFaq = (LinearLayout) findViewById(R.id.llMainFaq);
        imgToolbarBack = (ImageView) findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setImageResource(R.drawable.new_icon_back);

        // init must run after imgToolbarBack is looked up, since it sets that view's click
        // listener, and before the request, since the callback attaches the adapter to
        // recyclerViewFaq.
        init();
        setRequestForGettingFaq();


    }

    private void init() {
        recyclerViewFaq = (RecyclerView) findViewById(R.id.recyclerViewFaq);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(mContext);
        layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewFaq.setLayoutManager(layoutmanager);
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(mContext.getResources().getString(R.string.txt_header_faq));


        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public void setRequestForGettingFaq() {
        // When offline, no request is made and no progress dialog appears, only the connection
        // dialog below.
        if (Utils.isOnline(mContext)) {
            ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            // The only request parameter is the country id read from preferences, so the answers
            // are scoped to that country.
            params.put("country_id", getPrefString(FaqFragment.this, "country_id"));
            new PostAsynchTask(params, WEBSERVICE_FAQ, new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String respons) {
                    try {
                        // Dismissed first so the dialog closes even when the parsing below throws.
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(respons);

                        // A reply like {"status":"success","data":[...]} fills the list, and any
                        // other status shows the server's message field instead. A missing key
                        // throws JSONException, which lands in the catch below.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (faqBeanList.size() > 0) {
                                faqBeanList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                FaqBean faqBean = new FaqBean();
                                // Every entry must carry id, question, answer, status and
                                // country_id, or getString throws and the load stops part way,
                                // with no adapter attached.
                                faqBean.setId(jsonObject1.getString("id"));
                                faqBean.setQuestion(jsonObject1.getString("question"));
                                faqBean.setAnswer(jsonObject1.getString("answer"));
                                faqBean.setStatus(jsonObject1.getString("status"));
                                faqBean.setCountry_id(jsonObject1.getString("country_id"));

                                faqBeanList.add(faqBean);
                            }


                            // A new adapter is built on each success, pointing at the same
                            // refilled list.
                            mAdapter = new FaqAdapter(mContext, faqBeanList);
                            recyclerViewFaq.setAdapter(mAdapter);
                            // notifying adapter about data changes
                            mAdapter.notifyDataSetChanged();


                        } else {
                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures show the generic error_login string rather than a
                        // FAQ-specific message.
                        Toast.makeText(mContext, R.string.error_login, Toast.LENGTH_SHORT).show();
                    }
                }
            }).execute();


        } else {

            Utils.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
        }

    }


}
