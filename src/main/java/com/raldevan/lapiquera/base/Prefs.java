/*
 * Wraps one private SharedPreferences store, named by PREFS_NAME, in static string and int getters
 * and setters. Each call looks the store up again through getPrefs, so callers only need a Context
 * and a key.
 */
package com.raldevan.lapiquera.base;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

	public static final String PREFS_NAME = "com.ais.cuberpassenger";
	public static final int PREFS_MODE = Context.MODE_PRIVATE;

	public static final String VERSION_NAME = "1";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, PREFS_MODE);
	}

	public static String getString(Context context, String key) {
		// With no default argument, a missing key returns VERSION_NAME, so an absent key and a
		// stored "1" read back the same.
		return getPrefs(context).getString(key, VERSION_NAME);
	}

	public static String getString(Context context, String key,
			String defaultValue) {
		return getPrefs(context).getString(key, defaultValue);
	}

	public static void setString(Context context, String key, String value) {
		// commit() writes synchronously on the calling thread before returning; setInt saves the
		// same way.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defaoultValue) {
		return getPrefs(context).getInt(key, defaoultValue);
	}

	public static void setInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

}
