/*
 * Marks a feature as used by storing the current wall-clock time under the feature name, once,
 * then logs the name at debug level.
 */
package com.pridalio.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Records which SDK features the app uses: the time of first use of each feature is kept in the
 * app's private preferences.
 */
public final class SdkUsageAudit {

    private static final String PREFS_NAME = "com.pridalio.android.SdkUsageAudit";

    private SdkUsageAudit() {
    }

    public static void trackUsage(@NonNull Context context, @NonNull String feature) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The contains check keeps the first timestamp; later calls for the same feature only log.
        if (!prefs.contains(feature)) {
            prefs.edit().putLong(feature, System.currentTimeMillis()).apply();
        }
        ToastLog.debug("SdkUsageAudit", "SDK feature in use: " + feature);
    }
}
