/*
 * Reads facts about installed apps from the PackageManager: which packages have a launcher entry,
 * whether a package is installed, and its label, first install time, icon and APK size. The
 * lookups are independent of each other. A package that is not installed surfaces as a
 * NameNotFoundException, and each method turns that into its own default of false, null or 0.
 * getAppIcon alone takes its package manager from AppApplication.appContext instead of a passed
 * context, while getApkSize is handed the PackageManager itself.
 */
package com.milevo.toast.file.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.milevo.toast.file.application.AppApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Facts about installed packages, read from the PackageManager.
 */
public final class PackageInfos {
    private PackageInfos() {
    }

    /** Package names of the apps that have a launcher activity, each once. */
    public static List<String> getLaunchableAppPackages(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> packages = new ArrayList<>();
        // An app with several launcher activities yields one ResolveInfo per activity, so the
        // contains check keeps its first appearance and the list stays in query order.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!packages.contains(packageName)) {
                packages.add(packageName);
            }
        }
        return packages;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // The returned PackageInfo is discarded; only whether the lookup throws decides the
            // answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's label, or null when the package is not installed. */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The first install time, or 0 when the package is not installed. */
    public static long getAppInstalledTime(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The app's icon, or null when the package is not installed. */
    public static Drawable getAppIcon(String packageName) {
        try {
            return AppApplication.appContext.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Bytes of the package's APK files (base and splits), 0 when it is not installed. */
    public static long getApkSize(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            // File.length gives 0 for a path that does not exist, so such an APK path adds nothing
            // instead of failing.
            long size = new File(info.sourceDir).length();
            // splitSourceDirs is null for an app shipped as a single APK. For example, a 20 MB
            // base with two 3 MB splits gives 26 MB.
            if (info.splitSourceDirs != null) {
                for (String split : info.splitSourceDirs) {
                    size += new File(split).length();
                }
            }
            return size;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
