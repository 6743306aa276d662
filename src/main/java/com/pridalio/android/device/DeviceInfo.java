/*
 * Static helpers that read device identity and display data from Build, Settings.Secure and the
 * context's resources. Only getAndroidId applies any logic; the other methods return platform
 * values unchanged.
 */
package com.pridalio.android.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

/**
 * Crawl information about the device
 */
public final class DeviceInfo {

    /**
     * Gets Android ID
     * @return Android ID or null if the ID is unreliable
     */
    public static String getAndroidId(@NonNull Context context) {
        // The secure settings lookup can return null when no value is stored.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        //Report it only if it's reliable.
        boolean reliableAndroidId = false;
        // On SDK levels 8 and below the id is never returned; above that it is accepted unless it
        // is null or equals one of the two fixed strings below.
        if (Build.VERSION.SDK_INT > 8) {
            reliableAndroidId = true;
            if (id == null) {
                reliableAndroidId = false;
            } else if ("9774d56d682e549c".equals(id)) {
                reliableAndroidId = false;
            } else if ("0000000000000000".equals(id)) {
                reliableAndroidId = false;
            }
        }

        // For example, on SDK level 8 even a present, non-matching id leaves the flag false, so
        // null is returned.
        return reliableAndroidId ? id : null;
    }

    /**
     * Gets the device manufacturer
     * @return device manufacturer
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Gets the device model
     * @return device model
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Gets the display metrics
     * @param context the context
     * @return the display metrics
     */
    public static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Gets the Android OS version
     * @return the OS release version
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Gets the Android OS name
     * @return always "Android"
     */
    public static String getOsName() {
        return "Android";
    }
}
