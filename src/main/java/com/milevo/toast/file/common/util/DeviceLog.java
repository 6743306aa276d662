/*
 * Writes error and warning logs through BaseLog, prefixed with the device model and API level,
 * e.g. "[model / API 30] message".
 */
package com.milevo.toast.file.common.util;

import android.os.Build;

import com.pridalio.android.toastappbase.log.BaseLog;

/**
 * Logs that carry the device model and OS level, for reports sent from the field.
 */
public final class DeviceLog {
    private DeviceLog() {
    }

    public static void logError(String message) {
        BaseLog.e(withDevice(message));
    }

    public static void logWarning(String message) {
        BaseLog.w(withDevice(message));
    }

    private static String withDevice(String message) {
        // The message follows the prefix unchanged, so logs can still be searched by its text.
        return StringUtils.concat("[", Build.MODEL, " / API ", String.valueOf(Build.VERSION.SDK_INT), "] ", message);
    }
}
