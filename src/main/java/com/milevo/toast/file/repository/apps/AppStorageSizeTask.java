/*
 * Callable that sets each app's total size from the system storage statistics for its package and
 * the current user. When those statistics cannot be read for an app, that app falls back to its
 * package size. The apps are changed in place and the same list is returned. The storage stats
 * service it queries exists from API 26.
 */
package com.milevo.toast.file.repository.apps;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.UserHandle;

import com.milevo.toast.file.common.util.PackageInfos;
import com.milevo.toast.file.model.local.report.InstalledApp;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;
import java.util.concurrent.Callable;

public final class AppStorageSizeTask implements Callable<List<InstalledApp>> {
    public final Context context;
    public final List<InstalledApp> apps;

    public AppStorageSizeTask(Context context, List<InstalledApp> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public final List<InstalledApp> call() throws Exception {
        Context context = this.context;
        List<InstalledApp> list = this.apps;
        // A null manager leaves totalSize null for every app, so each one takes the package-size
        // fallback.
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService("storagestats");
        UserHandle userHandle = Process.myUserHandle();
        PackageManager packageManager = context.getPackageManager();
        for (InstalledApp installedApp : list) {
            String packageName = installedApp.getPackageName();
            Long totalSize = null;
            try {
                // A package that is no longer installed throws here; the catch logs it, the loop
                // goes on, and the app still gets the package-size fallback.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                if (storageStatsManager != null) {
                    StorageStats storageStats = storageStatsManager.queryStatsForPackage(applicationInfo.storageUuid, packageName, userHandle);
                    // Sum of data (which already includes cache) and app bytes, e.g. 5 + 10 MB gives 15 MB.
                    totalSize = storageStats.getDataBytes() + storageStats.getAppBytes();
                }
            }
            catch (Exception exception) {
                BaseLog.w("getAppSizeObservable> ex: " + exception + ", packageName: " + packageName);
            }
            // fall back to the package size when storage stats are unavailable
            installedApp.setTotalSize(totalSize != null ? totalSize.longValue() : PackageInfos.getApkSize(packageManager, packageName));
        }
        return list;
    }
}
