/*
 * Locates and creates the app's hidden temporary folders, one for downloads and one for async file
 * work, on whichever storage volume a path or storage type belongs to. Folder locations come from
 * ExternalStorageHelper roots and the app's external files dirs. Creation goes through PathUtils
 * for app paths or DocumentFileManager for others. Methods return null instead of throwing when no
 * location can be found. deleteTempFiles removes the async folder from every storage root.
 */
package com.milevo.toast.file.common.file;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.milevo.toast.file.common.util.VersionUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;
import java.util.Arrays;

public class TempStorageFolders {
    public static void deleteTempFiles(Context context) {

        for(String rootPath : ExternalStorageHelper.getStoragePaths()) {
            // Each storage root is passed in as the path whose async temp folder should be
            // deleted; a null folder makes deleteFile return false.
            DocumentFileHelper.deleteFile(context,getTempFileAsyncFolder(context,rootPath));
        }

    }
    // Picks the app-specific external files dir lying on the given storage.
    @Nullable
    private static String findExternalFilesDir(Context context, ExternalStorageType externalStorageType) {
        try {
            String rootPath = ExternalStorageHelper.getStoragePath(externalStorageType);
            // A null root path fails here, and no matching directory fails at getAbsolutePath on
            // the null default; the catch logs either case and the method returns null.
            int rootPathLen = rootPath.length();
            // The first external files dir whose path starts with the root path is chosen; null
            // entries are skipped.
            return Iterables.find(Arrays.asList(context.getExternalFilesDirs(null)),
                            f -> f != null
                            && f.getAbsolutePath().length() >= rootPathLen
                            && ObjectsCompat.equals(rootPath, f.getAbsolutePath().substring(0, rootPathLen)),
                    null
            ).getAbsolutePath();
        } catch (Throwable t) {
            BaseLog.d("getExternalFilesFolder> e: " + t + ", externalStorageType: " + externalStorageType);
        }
        return null;
    }

@Nullable
private static String findExternalFilesDir(Context context, String sourceFilePath) {
    // Resolves the storage type of the path and delegates to the type-based overload.
    ExternalStorageType externalStorageType = ExternalStorageHelper.getStorageType(sourceFilePath);
    return findExternalFilesDir(context, externalStorageType);
}

    @Nullable
    public static String getTempDownloadFolder(Context context, ExternalStorageType externalStorageType) {
        try {
            String tempFolder = findExternalFilesDir(context, externalStorageType);
            String rootPath = ExternalStorageHelper.getStoragePath(externalStorageType);
            // Fallback order: the matched external files dir, then
            // root/Android/data/<package>/Files if it exists, then the storage root itself.
            if (tempFolder == null) {
                tempFolder = Joiner.on("/").join(rootPath, "Android/data", context.getPackageName(), "Files");
                if (!DocumentFileHelper.exists(context, tempFolder)) {
                    tempFolder = rootPath;
                }
            }
            if (DocumentFileHelper.exists(context, tempFolder)) {
                String szTempPath = PathUtils.joinPath(tempFolder, ".com.milevo.toast.file_temp_download");
                // App paths get the subfolder created directly; other paths are created through
                // DocumentFileManager only when missing. The joined path is returned whether or
                // not creation succeeded.
                if(PathUtils.isAppPath(context,szTempPath)) {
                    PathUtils.createDirectory(new File(tempFolder), ".com.milevo.toast.file_temp_download");
                }
                else if (!DocumentFileHelper.exists(context, szTempPath)) {
                    DocumentFileManager.makeFolder(context, tempFolder, ".com.milevo.toast.file_temp_download");
                }

                return PathUtils.joinPath(tempFolder, ".com.milevo.toast.file_temp_download");
            }
        } catch (Exception ignored) {
        }
        // Null when the chosen base folder does not exist or any exception occurs.
        return null;
    }


    @Nullable
    public static String getTempFilePath(Context context, String filePath) {
        // Returns the async temp folder itself, creating it in its parent through
        // DocumentFileManager when it is missing.
        String tempFolder = getTempFileAsyncFolder(context, filePath);
        if (!DocumentFileHelper.exists(context, tempFolder)) {
            DocumentFileManager.makeFolder(context,PathUtils.getParentPath(tempFolder), ".com.milevo.toast.file_temp_file_async");
        }
        return tempFolder;
    }

    // With direct storage access the temp folder sits at the storage root, else in the app's external files dir.
    @Nullable
    private static String getTempFileAsyncFolder(Context context, String filePath) {
        // Null when the storage root or a matching external files dir cannot be found.
        String tempFolder = null;
        if(VersionUtils.canWriteSdCardDirectly()) {
            ExternalStorageType externalStorageType = ExternalStorageHelper.getStorageType(filePath);

            String rootPath = ExternalStorageHelper.getStoragePath(externalStorageType);
            if (rootPath != null) {
               tempFolder = PathUtils.joinPath(rootPath,".com.milevo.toast.file_temp_file_async");
            }
        }
        else {
            String path = findExternalFilesDir(context, filePath);
            if (path != null) {
                tempFolder = PathUtils.joinPath(path, ".com.milevo.toast.file_temp_file_async");
            }
        }
        return tempFolder;
    }

}
