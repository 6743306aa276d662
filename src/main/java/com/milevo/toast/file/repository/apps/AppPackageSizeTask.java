/*
 * Callable that fills in each app's total size from its package size, looked up through the
 * package manager. It changes the given InstalledApp objects in place and returns the same list.
 * No work happens until call() runs, which Observable.fromCallable defers to subscription.
 */
package com.milevo.toast.file.repository.apps;

import android.content.Context;
import android.content.pm.PackageManager;

import com.milevo.toast.file.common.util.PackageInfos;
import com.milevo.toast.file.model.local.report.InstalledApp;

import java.util.List;
import java.util.concurrent.Callable;

public final class AppPackageSizeTask implements Callable<List<InstalledApp>> {
    public final Context context;
    public final List<InstalledApp> apps;

    public AppPackageSizeTask(Context context, List<InstalledApp> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public final List<InstalledApp> call() throws Exception {
        Context context = this.context;
        List<InstalledApp> list = this.apps;
        PackageManager packageManager = context.getPackageManager();
        for (InstalledApp installedApp : list) {
            installedApp.setTotalSize(PackageInfos.getApkSize(packageManager, installedApp.getPackageName()));
        }
        return list;
    }
}
