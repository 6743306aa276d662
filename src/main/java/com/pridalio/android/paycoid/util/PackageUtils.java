/*
 * Helpers for checking whether an app is present and for opening its store page.
 */
package com.pridalio.android.paycoid.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

public class PackageUtils {

    public static Intent createMarketIntent(@NonNull String packageName) {
        return new Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.parse("market://details?id=" + packageName));
    }

    /**
     * Returns false when the package is not installed or has no launch activity, since both give a
     * null launch intent.
     */
    public static boolean isInstalled(@NonNull Context context, @NonNull String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }
}
