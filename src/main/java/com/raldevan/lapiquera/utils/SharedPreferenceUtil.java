/*
 * Static key/value helpers over one private preferences file, with objects turned into JSON by one
 * shared Gson. init must run before any other call, because every method goes through getPrefs,
 * which throws until then. Writes use commit, which writes to disk on the calling thread before
 * returning; its success result is ignored.
 */
package com.raldevan.lapiquera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.raldevan.lapiquera.base.FastException;

import java.util.List;

/**
 * Static key/value store, set up once by MyApplication. It keeps its own preferences file, so
 * BaseActivity.clearPrefs (which wipes "com.raldevan.lapiquera") leaves these keys in place.
 * Objects and lists are stored as Gson JSON strings.
 */
public class SharedPreferenceUtil {

    private static final String PREFS_NAME = "com.raldevan.lapiquera.shared_util";

    private static SharedPreferences sharedPreferences;
    private static final Gson gson = new Gson();

    public static void init(Context context) {
        // The application context is used, so the static field holds no activity alive.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPrefs() {
        if (sharedPreferences == null) {
            throw new FastException("SharedPreferenceUtil used before init");
        }
        return sharedPreferences;
    }

    public static void putValue(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public static void putValue(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public static void putValue(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    /**
     * Reading a key with a getter of another type than the one it was stored with throws
     * ClassCastException.
     */
    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public static void saveObject(String key, Object object) {
        putValue(key, gson.toJson(object));
    }

    /**
     * Null when nothing was saved under the key.
     */
    public static <T> T getObject(String key, Class<T> classOfT) {
        String json = getString(key, null);
        if (json == null) {
            return null;
        }
        // Malformed JSON makes Gson throw rather than return null.
        return gson.fromJson(json, classOfT);
    }

    /**
     * The list becomes a JSON array; getObject's Class argument cannot carry the element type, so
     * reading it back as typed objects needs Gson's type token.
     */
    public static <T> void saveObjectsList(String key, List<T> objectList) {
        putValue(key, gson.toJson(objectList));
    }

    public static void clear() {
        // Only this file's keys are removed.
        getPrefs().edit().clear().commit();
    }
}
