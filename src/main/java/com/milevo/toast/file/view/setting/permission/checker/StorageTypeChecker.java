/*
 * Checks and requests document-tree access for one removable storage type chosen by a subclass.
 * Both paths first resolve that type's storage path and require the storage to be present. Without
 * it the check fails and the request does nothing. A request opens the system folder picker with
 * request code 888, and the activity receiving that result must persist the grant.
 */
package com.milevo.toast.file.view.setting.permission.checker;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

public abstract class StorageTypeChecker implements PermissionChecker {
    /**
     * Despite its name, this resolves the path for whatever type the subclass returns. The value
     * may be null.
     */
    @Nullable
    private String getSdCardPath() {
        return ExternalStorageHelper.getStoragePath(getStorageType());
    }

    private static boolean isTypeAccessible(Context context, ExternalStorageType type) {
        return FileUriResolver.isStorageAccessible(context, type);
    }

    /**
     * This is always false below KitKat, so older devices never need the grant.
     */
    public static boolean needsStoragePermission(ExternalStorageType type) {
        return VersionUtils.isKitKatOrLater()
                && !isTypeAccessible(AppApplication.appContext, type);
    }

    @Override
    public void requestPermission(BaseAppCompatActivity baseAppCompatActivity) {
        final String sdcard = getSdCardPath();
        // With no path or no mounted storage there is nothing to grant, so the picker is never
        // opened.
        if (TextUtils.isEmpty(sdcard) || !ExternalStorageHelper.hasStorage(sdcard, true)) {
            return;
        }

        if (!hasPermission(baseAppCompatActivity) && isTargetApi()) {
            // If no activity can handle the picker intent, startActivityForResult throws. The
            // error is logged and a toast is shown instead of crashing.
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                baseAppCompatActivity.startActivityForResult(intent, 888);
            } catch (Exception e) {
                BaseLog.w("requestPermission> e: " + e + ", sdcard:  " + sdcard);
                MessageHelper.showToastRes(R.string.not_exist_sdcard_permission_app);
            }
        }
    }

    @Override
    public boolean isTargetApi() {
        return VersionUtils.isKitKatOrLater();
    }

    @Override
    public boolean hasPermission(BaseAppCompatActivity baseAppCompatActivity) {
        final String sdcard = getSdCardPath();
        // Missing storage counts as not granted, so a removed card reads as lacking permission.
        if (TextUtils.isEmpty(sdcard) || !ExternalStorageHelper.hasStorage(sdcard, true)) {
            return false;
        }

        return FileUriResolver.isStorageAccessible(baseAppCompatActivity, getStorageType());
    }

    @NonNull
    protected abstract ExternalStorageType getStorageType();
}
