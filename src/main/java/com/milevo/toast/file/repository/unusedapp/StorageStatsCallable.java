/*
 * Fills in each app's total size from the storage stats service, and falls back to the package
 * manager's APK size whenever the stats cannot be read. The apps in the given list are changed in
 * place, and the same list is returned.
 */
package com.milevo.toast.file.repository.unusedapp;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.milevo.toast.file.common.util.PackageInfos;
import com.milevo.toast.file.model.local.report.unusedapp.UnusedApp;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;
import java.util.concurrent.Callable;

public final class StorageStatsCallable implements Callable<List<UnusedApp>> {
    public final Context context;
    public final List<UnusedApp> unusedApps;

    public StorageStatsCallable(Context context, List<UnusedApp> unusedApps) {
        this.context = context;
        this.unusedApps = unusedApps;
    }

    @Override
    public List<UnusedApp> call() throws Exception {
        Context context = this.context;
        List<UnusedApp> unusedApps = this.unusedApps;
        // The string is the storage stats service name. If this lookup gives null, every app goes
        // straight to the fallback size.
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService("storagestats");
        UserHandle userHandle = android.os.Process.myUserHandle();
        PackageManager packageManager = context.getPackageManager();
        for (UnusedApp unusedApp : unusedApps) {
            Long appSize = null;
            String pkg = unusedApp.getPackageName();
            // A failure for one package, such as a package no longer installed, is logged and
            // leaves appSize null, so the loop moves on to the next app.
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(pkg, 0);
                if (storageStatsManager != null) {
                    // Stats are read from the storage volume the app is installed on, for the
                    // current user.
                    StorageStats stats = storageStatsManager.queryStatsForPackage(info.storageUuid, pkg, userHandle);
                    // The total is data + app bytes; data bytes already include cache bytes. For
                    // example, 40 MB + 50 MB gives 90 MB.
                    appSize = Long.valueOf(stats.getDataBytes() + stats.getAppBytes());
                }
            } catch (Exception e) {
                BaseLog.w("getAppSizeObservable> ex: " + e + ", packageName: " + pkg);
            }
            // Falls back to the package manager size when storage stats are unavailable
            unusedApp.setTotalSize(appSize != null ? appSize.longValue() : PackageInfos.getApkSize(packageManager, pkg));
        }
        return unusedApps;
    }
}
