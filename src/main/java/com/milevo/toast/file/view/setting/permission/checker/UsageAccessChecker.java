/*
 * Decides whether the app may read usage statistics, using the app-op mode and falling back to the
 * manifest permission when the mode is left at default. Requests open the system usage-access
 * settings with request code 999, and the activity must re-check hasPermission when it returns.
 */
package com.milevo.toast.file.view.setting.permission.checker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.pridalio.android.toastappbase.log.BaseLog;

public class UsageAccessChecker implements PermissionChecker {
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasUsageStatsPermission(Context context) {
        int mode = 0;

        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps != null) {
                mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        android.os.Process.myUid(), context.getPackageName());
            }

            // MODE_DEFAULT means the op was never set explicitly, so the declared
            // PACKAGE_USAGE_STATS permission decides. Any other mode counts only if it is
            // MODE_ALLOWED.
            if (mode == AppOpsManager.MODE_DEFAULT) {
                return (context.checkCallingOrSelfPermission(
                        Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
            } else {
                return (mode == AppOpsManager.MODE_ALLOWED);
            }
        } catch (Exception e) {
            BaseLog.d("checkPermission Exception: " + e);
        }
        return false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermission(BaseAppCompatActivity baseAppCompatActivity) {
        baseAppCompatActivity.startActivityForResult(
                new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
                999);
    }

    @Override
    public boolean isTargetApi() {
        return VersionUtils.isMarshmallowOrLater();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPermission(BaseAppCompatActivity baseAppCompatActivity) {
        // The application context is used, so the check does not depend on the activity's
        // lifetime.
        return hasUsageStatsPermission(baseAppCompatActivity.getApplicationContext());
    }
}
