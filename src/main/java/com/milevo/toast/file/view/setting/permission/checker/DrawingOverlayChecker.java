/*
 * Implements PermissionChecker for the overlay permission: hasPermission reads the system setting,
 * and requestPermission opens the settings page for this app and waits for a result.
 */
package com.milevo.toast.file.view.setting.permission.checker;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;

/**
 * Permission to draw over other apps. It exists from Marshmallow on; before that it counts as
 * granted.
 */
public class DrawingOverlayChecker implements PermissionChecker {
    @Override
    public void requestPermission(BaseAppCompatActivity baseAppCompatActivity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + baseAppCompatActivity.getPackageName()));
        // The permission screen handles the return from settings under request code 555.
        baseAppCompatActivity.startActivityForResult(intent, 555);
    }

    @Override
    public boolean isTargetApi() {
        // Tells callers whether this check applies at all on the running Android version.
        return VersionUtils.isMarshmallowOrLater();
    }

    @Override
    public boolean hasPermission(BaseAppCompatActivity baseAppCompatActivity) {
        if (!VersionUtils.isMarshmallowOrLater()) {
            return true;
        }
        // Settings.canDrawOverlays exists only from API 23, so the version check above must come
        // first.
        return Settings.canDrawOverlays(baseAppCompatActivity);
    }
}
