/*
 * Thin wrappers over android.util.Log at error and debug level. log() always uses the fixed TAG,
 * while e() and d() take the caller's tag.
 */
package com.zenredor.commonlibrary.utils;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "zenredor";

    private LogUtils() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
