/*
 * Thin static wrappers that pass each tag and message straight to the android.util.Log method of
 * the same level.
 */
package com.galnelin.wrist.util;

import android.util.Log;

public class LogUtil
{
	/**
	 * Public constant that none of the methods here read; logging happens whatever its value.
	 */
	public static final boolean DEBUG = true;

	public static void i(String TAG, String string)
	{
		Log.i(TAG, string);
	}

	public static void e(String TAG, String string)
	{
		Log.e(TAG, string);
	}

	public static void v(String TAG, String string)
	{
		Log.v(TAG, string);
	}

	public static void d(String TAG, String string)
	{
		Log.d(TAG, string);
	}

	public static void w(String TAG, String string)
	{
		Log.w(TAG, string);
	}

}
