/*
 * Reads the app's version name from PackageManager using the app's own package name and no extra
 * flags.
 */
package com.pridalio.android.appinfo;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AppInfo {

    private AppInfo() {
    }

    /** The app's version name, or null if the package cannot be read. */
    @Nullable
    public static String getVersionName(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
