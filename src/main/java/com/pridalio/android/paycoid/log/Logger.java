/*
 * Writes SDK log output through android.util.Log, wrapping each caller tag as "[PaycoIdSDK:tag]"
 * and logging a dashed separator line before every message. Only d checks DEBUG, which is read
 * once from PaycoIdConfig when the class loads; i, w and both e overloads always log.
 */
package com.pridalio.android.paycoid.log;

import android.util.Log;

import com.pridalio.android.paycoid.auth.PaycoIdConfig;

public class Logger {

    public static String TAG = "PaycoIdSDK";

    public static boolean DEBUG = PaycoIdConfig.isDebugEnable();

    public enum LogType {
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }

    public static void d(String tag, String message) {
        if (DEBUG) {
            Log.d(getTagName(tag), "-------------------");
            // LogType.DEBUG prints as its enum name, so this line reads "DEBUG:message".
            Log.d(getTagName(tag), LogType.DEBUG + ":" + message);
        }
    }

    public static void e(String tag, String message) {
        Log.e(getTagName(tag), "-------------------");
        Log.e(getTagName(tag), LogType.ERROR + ":" + message);

    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    /**
     * Wraps the caller's tag in the shared TAG, so tag "Login" gives "[PaycoIdSDK:Login]".
     * Changing TAG at runtime affects every later call.
     */
    private static String getTagName(String msg) {
        return String.format("[%s:%s]", TAG, msg);
    }

    public static void i(String tag, String message) {
        Log.i(getTagName(tag), "-------------------");
        Log.i(getTagName(tag), LogType.INFO + ":" + message);
    }

    public static void w(String tag, String message) {
        Log.w(getTagName(tag), "-------------------");
        Log.w(getTagName(tag), LogType.WARNING + ":" + message);
    }

    public static void e(String tag, String message, Throwable tr) {
        Log.e(getTagName(tag), "-------------------");
        Log.e(getTagName(tag), LogType.ERROR + ":" + message, tr);
    }


}
