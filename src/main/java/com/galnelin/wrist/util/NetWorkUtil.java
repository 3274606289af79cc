/*
 * Reports whether a network is connected through a static check, and reads the app's version name
 * through an instance that only holds the given context.
 */
package com.galnelin.wrist.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state and the app's own version.
 */
public class NetWorkUtil {

	private final Context context;

	private NetWorkUtil(Context context) {
		this.context = context;
	}

	public static NetWorkUtil getInstance(Context context) {
		// Each call builds a new instance; none is cached.
		return new NetWorkUtil(context);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name gives an empty version instead of an exception.
			return "";
		}
	}
}
