/*
 * Thin Logcat wrappers: debug and log print only when ToastSdk reports debug mode, while warn and
 * error always print.
 */
package com.pridalio.android;

import android.util.Log;

/**
 * Internal Logcat output of the SDK. Debug output is written only in debug mode.
 */
public final class ToastLog {

    private ToastLog() {
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void debug(String tag, String message) {
        // Before ToastSdk.initialize runs, debugMode is false, so debug output is dropped.
        if (ToastSdk.isDebugMode()) {
            Log.d(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
