/*
 * Wraps android.util.Log with one static method per level, each forwarding the tag and message
 * only while DEBUG is true.
 */
package com.galnelin.wrist.libbluetooth.util;

import android.util.Log;

public class LogUtil {
    /**
     * Compile-time constant set to true, so every call logs.
     */
    public final static boolean DEBUG = true;

    public static void i(String TAG, String i) {
        if (DEBUG) {
            Log.i(TAG, i);
        }
    }

    public static void e(String TAG, String i) {
        if (DEBUG) {
            Log.e(TAG, i );
        }
    }

    public static void v(String TAG, String i) {
        if (DEBUG) {
            Log.v(TAG, i);
        }
    }

    public static void d(String TAG, String i) {
        if (DEBUG) {
            Log.d(TAG, i);
        }
    }

    public static void w(String TAG, String i) {
        if (DEBUG) {
            Log.w(TAG, i);
        }
    }
}
