/*
 * Sends a string body to a URL on a background thread and passes the text reply to an
 * OnAsyncResult listener on the UI thread. onPreExecute builds a loading Dialog through
 * BaseActivity.creatDialog. doInBackground writes data and reads the reply. onPostExecute hands
 * the reply, together with that same Dialog, to the listener, and never closes the dialog itself,
 * so closing it is left to the listener.
 */
package com.raldevan.lapiquera.asynctask;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.raldevan.lapiquera.base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class UniversalPostAsyncTask extends AsyncTask<Void, Void, String> {

    private String url;
    boolean isSearchingCabsVisible;

    String message = "";
    private OnAsyncResult listener;
    private Context context;
    private String data;

    Dialog dialog;
    ProgressDialog pd;

    /**
     * Both constructors store the same six values and differ only in parameter order.
     */
    public UniversalPostAsyncTask(Context context, OnAsyncResult listener, String url, String data, String meseg, boolean isSearchingCabsVisible) {
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.data = data;
        this.message = meseg;
        this.isSearchingCabsVisible = isSearchingCabsVisible;
    }

    public UniversalPostAsyncTask(boolean isSearchingCabsVisible, Context context, String url, String data, String message, OnAsyncResult listener) {
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.data = data;
        this.message = message;
        this.isSearchingCabsVisible = isSearchingCabsVisible;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The flag decides whether the dialog's searching label is shown; the Dialog is kept in a
        // field so onPostExecute can pass it on.
        dialog = BaseActivity.creatDialog(context, isSearchingCabsVisible);
    }

    @Override
    protected void onPostExecute(String result) {
        if (!result.equals("error")) {
            if (listener != null)
                listener.onAsynResult(result, dialog);
        }
    }

    @Override
    protected String doInBackground(Void... d) {

        try {
            Log.e("URL-----", url);
            URL pageURL = new URL(url);
            URLConnection ucon = pageURL.openConnection();
            // Each timeout is 30000 ms, so a stalled connect or read fails after 30 s and ends in
            // one of the catch blocks below.
            ucon.setConnectTimeout(30000);
            ucon.setReadTimeout(30000);
            // Enabling output makes the connection send data as a request body, which for an HTTP
            // URL turns the request into a POST.
            ucon.setDoOutput(true);

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(ucon.getOutputStream());
            outputStreamWriter.write(data);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(ucon.getInputStream()));
            String inputLine = "";
            StringBuilder responseOutput = new StringBuilder();

            while ((inputLine = in.readLine()) != null) {
                // readLine drops line endings, so each line gets a \n back; the result therefore
                // ends with a newline whenever the reply has any lines.
                responseOutput.append(inputLine + "\n");
            }
            in.close();
            return responseOutput.toString();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return "Error";
        } catch (IOException e) {
            e.printStackTrace();
            return "Error";
        }
    }


}
