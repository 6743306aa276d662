/*
 * Reports total and free bytes of a storage path through StatFs, and sums the bytes and file count
 * under a folder. The external variants pass the primary external storage directory to the
 * path-based methods. getAvailableSizeByType picks the path by storage type, asking
 * ExternalStorageHelper only for SD card and USB. A storage that fails to read returns -1 instead
 * of throwing, while the folder walk silently skips what it cannot list.
 */
package com.milevo.toast.file.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;

import java.io.File;

/**
 * Storage and folder sizes in bytes. A storage that can't be read gives -1.
 */
public final class StorageSizes {
    private StorageSizes() {
    }

    public static long getExternalTotalSize(Context context) {
        return getStorageTotalSize(context, Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static long getExternalAvailableSize(Context context) {
        return getStorageAvailableSize(context, Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static long getStorageTotalSize(Context context, String storagePath) {
        try {
            return new StatFs(storagePath).getTotalBytes();
        } catch (Exception e) {
            // StatFs throws when the path cannot be queried, for example a missing folder, and
            // every such failure collapses into -1.
            return -1;
        }
    }

    public static long getStorageAvailableSize(Context context, String storagePath) {
        try {
            return new StatFs(storagePath).getAvailableBytes();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Free bytes of the storage of that type; the primary storage for EXTERNAL_STORAGE and UNKNOWN. */
    public static long getAvailableSizeByType(Context context, ExternalStorageType storageType) {
        if (storageType == ExternalStorageType.SD_CARD || storageType == ExternalStorageType.USB) {
            String path = ExternalStorageHelper.getStoragePath(storageType);
            // A null path from the helper is reported as -1, the same value as a failed read.
            return path == null ? -1 : getStorageAvailableSize(context, path);
        }
        return getExternalAvailableSize(context);
    }

    /** Bytes of every file under the folder (the file's length for a plain file). */
    public static long getFolderSize(Context context, File folder) {
        return getFolderSizeAndCount(context, folder)[0];
    }

    /** {bytes, file count} of the files under the folder, counted recursively. */
    public static long[] getFolderSizeAndCount(Context context, File folder) {
        // result[0] accumulates bytes and result[1] the file count; the recursion adds into this
        // one shared array.
        long[] result = new long[]{0, 0};
        addSizeAndCount(folder, result);
        return result;
    }

    private static void addSizeAndCount(File file, long[] result) {
        // A null or missing folder leaves the result at {0, 0}.
        if (file == null || !file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            result[0] += file.length();
            result[1]++;
            return;
        }
        // listFiles returns null for a folder that cannot be listed, so that folder adds nothing.
        // Folders themselves are never counted: a folder holding one 10-byte file and an empty
        // subfolder gives {10, 1}.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                addSizeAndCount(child, result);
            }
        }
    }
}
