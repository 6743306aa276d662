/*
 * Keeps a process-wide map from ExternalStorageType constant names to storage root paths, plus a
 * root path string, both in static fields. initStorageMap replaces the map with the result of
 * PathUtils.loadStorageMap. Until then the map is empty, so lookups report UNKNOWN, null or false.
 * getStorageType resolves a path to its storage by prefix match, and isStorageUnavailable combines
 * that with the mount check in hasStorage.
 */
package com.milevo.toast.file.common.file;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.os.EnvironmentCompat;
import androidx.core.util.ObjectsCompat;

import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalStorageHelper {
    private static String rootPath = "";
    private static Map<String, String> storageMap = new HashMap<>();

    /**
     * Returns the shared map itself rather than a copy, so a caller's changes are seen by every
     * other method here.
     */
    public static Map<String, String> getStorageMap() {
        return storageMap;
    }

    /**
     * Copies the values into a new list, whose order follows HashMap iteration and is not fixed.
     */
    public static List<String> getStoragePaths() {
        return new ArrayList<>(storageMap.values());
    }

    /**
     * Returns the type of the first entry whose path is a text prefix of folderPath, e.g. USB ->
     * "/mnt/media_rw/A1" matches "/mnt/media_rw/A1/Music". No separator check is made, and when
     * two entries match, HashMap order decides. valueOf throws if a key is not a constant name.
     */
    public static ExternalStorageType getStorageType(String folderPath) {
        if (TextUtils.isEmpty(folderPath)) {
            return ExternalStorageType.UNKNOWN;
        }
        for (Map.Entry<String, String> storage : storageMap.entrySet()) {
            String storagePath = storage.getValue();
            int length = storage.getValue().length();
            // The length check keeps substring from throwing when folderPath is shorter than the
            // storage path.
            if (folderPath.length() >= length && ObjectsCompat.equals(storagePath, folderPath.substring(0, length))) {
                return ExternalStorageType.valueOf(storage.getKey());
            }
        }
        return ExternalStorageType.UNKNOWN;
    }

    /**
     * Returns null both when the map is empty and when it has no entry for the type.
     */
    @Nullable
    public static String getStoragePath(ExternalStorageType storageType) {
        if (storageMap.isEmpty()) {
            return null;
        }
        return storageMap.get(storageType.name());
    }

    public static String getRootPath() {
        return rootPath;
    }

    /**
     * "mounted" always counts as present, and "mounted_ro" counts only when storageOnly is false.
     * Other states, null input or any throwable give false.
     */
    public static boolean hasStorage(String storagePath, boolean storageOnly) {
        boolean hasStorage = false;
        if (storagePath == null) {
            return false;
        }
        try {
            File boolFile = new File(storagePath);
            String storageState = EnvironmentCompat.getStorageState(boolFile);
            // An "unknown" state on a USB path is accepted if the directory is readable, or if the
            // path contains "/mnt/media_rw" even when it cannot be read.
            if ("unknown".equals(storageState) && getStorageType(storagePath) == ExternalStorageType.USB) {
                if (boolFile.isDirectory() && boolFile.exists() && boolFile.canRead()) {
                    hasStorage = true;
                } else if (storagePath.contains("/mnt/media_rw")) {
                    hasStorage = true;
                }
                return hasStorage;
            } else if ("mounted".equals(storageState)) {
                return true;
            } else {
                if (storageOnly) {
                    return false;
                }
                if ("mounted_ro".equals(storageState)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            BaseLog.w("hasStorage> e: " + e);
            hasStorage = false;
        }
        return hasStorage;
    }

    public static boolean hasStorageType(ExternalStorageType storageType) {
        return storageMap.containsKey(storageType.name());
    }

    public static boolean isRemovableStorage(String filePath) {
        ExternalStorageType storageType = getStorageType(filePath);
        if (storageType == ExternalStorageType.SD_CARD || storageType == ExternalStorageType.USB) {
            return true;
        }
        return false;
    }

    /**
     * Only SD_CARD and USB paths can be unavailable. Every other type, including UNKNOWN, gives
     * false. A removable root fails when hasStorage runs with storageOnly false, so read-only
     * media still counts as available.
     */
    public static boolean isStorageUnavailable(@Nullable String filePath) {
        if (filePath == null) {
            return true;
        }
        ExternalStorageType storageType = getStorageType(filePath);
        if ((storageType != ExternalStorageType.SD_CARD && storageType != ExternalStorageType.USB) || hasStorage(getStoragePath(storageType), false)) {
            return false;
        }
        return true;
    }

    public static void initStorageMap(Context context, boolean refreshMap) {
        storageMap = PathUtils.loadStorageMap(context, refreshMap);
    }

    public static void setRootPath(String rootPath) {
        ExternalStorageHelper.rootPath = rootPath;
    }
}
