/*
 * Gives the same answer as PermissionConfig.isExternalStorageGranted, read from the checker
 * package's ExternalStorageChecker directly.
 */
package com.milevo.toast.file.view.setting.permission.helper;

import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;

/**
 * Tells whether the app may read and write shared storage.
 */
public class PermissionHelper {

    public static boolean isGranted() {
        return ExternalStorageChecker.isExternalStorageGranted();
    }
}
