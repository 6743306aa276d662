/*
 * Reports whether the app is exempt from battery optimizations and opens the system settings list
 * where the user can change that. Below Marshmallow the exemption counts as already held.
 */
package com.milevo.toast.file.view.setting.permission.checker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;

@TargetApi(Build.VERSION_CODES.M)
public class BatteryOptimizationChecker implements PermissionChecker {
    @Override
    public void requestPermission(BaseAppCompatActivity baseAppCompatActivity) {
        Intent intent = new Intent();
        // This opens the general optimization list, not a per-app prompt. It is started without a
        // request code, so no result comes back and callers must re-check hasPermission later.
        intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        baseAppCompatActivity.startActivity(intent);
    }

    @Override
    public boolean isTargetApi() {
        return VersionUtils.isMarshmallowOrLater();
    }

    @Override
    public boolean hasPermission(BaseAppCompatActivity baseAppCompatActivity) {
        // isIgnoringBatteryOptimizations exists only from API 23, so older devices must return
        // before it is reached.
        if (!VersionUtils.isMarshmallowOrLater()) {
            return true;
        }

        PowerManager pm = (PowerManager) baseAppCompatActivity.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(baseAppCompatActivity.getPackageName());
    }
}
