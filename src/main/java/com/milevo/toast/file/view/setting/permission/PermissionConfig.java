/*
 * Static entry point for the storage permission check, delegating to the checker package's
 * ExternalStorageChecker.
 */
package com.milevo.toast.file.view.setting.permission;

/**
 * Permission state the transfer and report code checks before touching shared storage.
 */
public class PermissionConfig {

    public static boolean isExternalStorageGranted() {
        // Resolves to the nested subclass below, which inherits this static method from the
        // checker package class.
        return ExternalStorageChecker.isExternalStorageGranted();
    }

    /** Callers reach the storage checker through this name as well. */
    public static class ExternalStorageChecker extends com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker {
    }
}
