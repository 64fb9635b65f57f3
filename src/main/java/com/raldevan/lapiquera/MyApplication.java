/*
 * Initialises SharedPreferenceUtil with the application object when the process's Application is
 * created, before any activity starts.
 */
package com.raldevan.lapiquera;

import android.app.Application;
import android.content.Context;

import com.raldevan.lapiquera.utils.SharedPreferenceUtil;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferenceUtil.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);

    }
}
