/*
 * Static wrappers over android.util.Log that write every line under one tag and put the caller's
 * tag in brackets in front of the message. Debug and info are written only while ToastSdk reports
 * debug mode; warnings and errors are always written.
 */
package com.pridalio.android.push;

import android.util.Log;

import androidx.annotation.Nullable;

import com.pridalio.android.ToastSdk;

/**
 * Logcat output of the push SDK under the tag "ToastPush". Debug and info output only in debug
 * mode.
 */
public final class PushLog {

    private static final String TAG = "ToastPush";

    private PushLog() {
    }

    private static String format(String tag, String message) {
        // Example: tag "PushManager" and message "ready" give "[PushManager] ready".
        return "[" + tag + "] " + message;
    }

    public static void debug(String tag, String message) {
        if (ToastSdk.isDebugMode()) {
            Log.d(TAG, format(tag, message));
        }
    }

    public static void info(String tag, String message) {
        if (ToastSdk.isDebugMode()) {
            Log.i(TAG, format(tag, message));
        }
    }

    public static void warn(String tag, String message) {
        Log.w(TAG, format(tag, message));
    }

    public static void error(String tag, String message) {
        Log.e(TAG, format(tag, message));
    }

    public static void error(String tag, String message, @Nullable Throwable error) {
        Log.e(TAG, format(tag, message), error);
    }
}
