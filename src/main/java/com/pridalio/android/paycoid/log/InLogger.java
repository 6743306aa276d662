/*
 * When the static DEBUG flag is set, d formats its arguments with String.format and writes the
 * result through Log.d; DEBUG is false by default.
 */
package com.pridalio.android.paycoid.log;

import android.util.Log;

public class InLogger {

    public static boolean DEBUG;

    public InLogger() {
    }

    public static void d(String tag, String format, Object... args) {
        if (DEBUG) {
            Log.d(tag, String.format(format, args));

        }
    }
}
