/*
 * Reads and writes string settings in one private preferences file, usually through a shared
 * instance created on first use.
 */
package com.galnelin.wrist.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept as strings in one SharedPreferences file.
 */
public class SPrefUtil {

	private static final String NAME = "galnelin";

	private static SPrefUtil instance;
	private final SharedPreferences prefs;

	public SPrefUtil(Context context) {
		// Taking the application context lets the shared instance outlive the activity that
		// created it.
		prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SPrefUtil getInstance(Context context) {
		if (instance == null) {
			// Later calls reuse this instance and ignore their context.
			instance = new SPrefUtil(context);
		}
		return instance;
	}

	public String getValue(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void setValue(String key, String value) {
		// commit writes synchronously, so the value is stored when this returns.
		prefs.edit().putString(key, value).commit();
	}
}
