/*
 * Callback with a single method that receives a response as one String.
 */
package com.raldevan.lapiquera.apiUtils;

public interface OnTaskCompleted {
    public void onTaskCompleted(String response);
}
