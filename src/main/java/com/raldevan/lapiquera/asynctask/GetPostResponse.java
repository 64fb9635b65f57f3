/*
 * Opens the URL, writes the body as UTF-8 form data, then reads the whole reply line by line. Any
 * IOException is logged with the URL and turned into "error".
 */
package com.raldevan.lapiquera.asynctask;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * Synchronous POST, for callers already off the main thread (AsyncTask.doInBackground).
 */
public class GetPostResponse {

    /**
     * Posts data, an already encoded form body, and returns the response text, or "error" when
     * the request fails. Never null.
     */
    public String GetResponse(String url, String data) {
        try {
            URLConnection connection = new URL(url).openConnection();
            // Connecting and reading may each wait 30 seconds, so a stalled server ends as "error"
            // instead of holding the calling thread.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // The body is written and closed before getInputStream reads the reply.
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            writer.write(data);
            writer.flush();
            writer.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line gets a "\n", so a one-line reply "ok" comes back as "ok\n"; callers
                // that compare the text should trim it.
                response.append(line).append("\n");
            }
            reader.close();
            return response.toString();
        } catch (IOException e) {
            Log.e("GetPostResponse", url + ": " + e);
            return "error";
        }
    }
}
