/*
 * Sets each app's total size to the APK size reported through the package manager, changing the
 * apps in place and returning the same list. UnusedAppRepository uses it below Oreo, where storage
 * stats are not read. Names and last-used times set earlier are left as they are.
 */
package com.milevo.toast.file.repository.unusedapp;

import android.content.Context;
import android.content.pm.PackageManager;

import com.milevo.toast.file.common.util.PackageInfos;
import com.milevo.toast.file.model.local.report.unusedapp.UnusedApp;

import java.util.List;
import java.util.concurrent.Callable;

public final class UnusedAppSizeCallable implements Callable<List<UnusedApp>> {
    public final Context context;
    public final List<UnusedApp> unusedApps;

    public UnusedAppSizeCallable(Context context, List<UnusedApp> unusedApps) {
        this.context = context;
        this.unusedApps = unusedApps;
    }

    @Override
    public List<UnusedApp> call() throws Exception {
        Context context = this.context;
        List<UnusedApp> unusedApps = this.unusedApps;
        PackageManager packageManager = context.getPackageManager();
        for (UnusedApp unusedApp : unusedApps) {
            unusedApp.setTotalSize(PackageInfos.getApkSize(packageManager, unusedApp.getPackageName()));
        }
        return unusedApps;
    }
}
