/*
 * doInBackground builds a form body from the map and posts it through GetPostResponse on the
 * worker thread. onPostExecute then passes the response text to OnTaskCompleted.
 */
package com.raldevan.lapiquera.apiUtils;

import android.os.AsyncTask;

import com.raldevan.lapiquera.asynctask.GetPostResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts the parameters form-encoded off the main thread and hands the response text to the
 * listener on the UI thread: "error" when the request fails, never null.
 */
public class PostAsynchTask extends AsyncTask<Void, Void, String> {

    private Map<String, String> params;
    private String url;
    private OnTaskCompleted listener;

    public PostAsynchTask(Map<String, String> params, String url, OnTaskCompleted listener) {
        this.params = params;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        StringBuilder data = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // "&" goes only between pairs, so {a=1, b=x y} becomes "a=1&b=x+y". The pairs
                // follow the map's iteration order.
                if (data.length() > 0) {
                    data.append("&");
                }
                data.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch returns the same "error" text
            // that a failed request gives.
            return "error";
        }
        return new GetPostResponse().GetResponse(url, data.toString());
    }

    @Override
    protected void onPostExecute(String response) {
        listener.onTaskCompleted(response);
    }
}
