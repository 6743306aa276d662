/*
 * Turns file paths into uris. App-owned paths become FileProvider uris, paths on other storage
 * become document uris under a persisted SAF tree grant, and getFileUri falls back to file uris.
 * getPersistedTreeUri looks up the granted tree for a storage type, and getDocumentUri,
 * getContentUri and isStorageAccessible build on it. Results depend on VersionUtils flags and on
 * the persisted permissions held at call time.
 */
package com.milevo.toast.file.common.file;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.util.ObjectsCompat;
import androidx.documentfile.provider.DocumentFile;

import com.milevo.toast.file.common.util.VersionUtils;

import java.io.File;

public class FileUriResolver {

    public static String getFileProviderAuthority(Context context) {
        // Uses the application context's package name followed by ".provider".
        return context.getApplicationContext().getPackageName() + ".provider";
    }

    public static Uri getContentUri(Context context,File file) {
        Uri result = null;

        // Null when the file is null or SAF is unsupported.
        if(file != null && VersionUtils.isSafSupported()) {
            result =  getDocumentUri(context, file.getAbsolutePath());
        }
        return result;
    }
    // Builds a document uri below the persisted tree uri of the path's storage.
    public static Uri getDocumentUri(Context context, String filePath) {
        Uri treeUri = null;
        if (!TextUtils.isEmpty(filePath) && VersionUtils.isSafSupported()) {
            // App paths skip the tree lookup and return a FileProvider uri.
            if(PathUtils.isAppPath(context,filePath)) {
                return FileProvider.getUriForFile(context,getFileProviderAuthority(context),new File(filePath));
            }
            ExternalStorageType externalStorageType = ExternalStorageHelper.getStorageType(filePath);
            treeUri = getPersistedTreeUri(context,externalStorageType);
            if (treeUri == null) {
                return null;
            }

            try {
                String rootPath = ExternalStorageHelper.getStoragePath(externalStorageType);
                if (rootPath == null) {
                    return null;
                }

                // The document id is the tree's last path segment with the path below the storage
                // root appended directly. A path equal to the root appends nothing and addresses
                // the tree itself; for root /r and path /r/d/a.txt, the appended part is d/a.txt.
                String szSubPath = ObjectsCompat.equals(rootPath, filePath) ? "" : filePath.substring(rootPath.length() + 1);
                treeUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, treeUri.getLastPathSegment() + szSubPath);
            } catch (Throwable ignored) {
                // Any failure here, such as a path outside the root, gives null.
                treeUri = null;
            }
        }
        return treeUri;
    }


    public static Uri getFileUri(Context context,String filePath) {
        File jFile = new File(filePath);
        Uri fileUri = null;

        // Priority order: an existing SAF document's content uri, then a FileProvider uri when
        // VersionUtils requires one, then a file uri, so the result is never null.
        if (DocumentFileManager.existsAsDocument(context,jFile)) {
            fileUri = getContentUri(context,jFile);
        } else if (VersionUtils.requiresFileProvider()) {
            fileUri =FileProvider.getUriForFile(context, getFileProviderAuthority(context), jFile);
        }
        if (fileUri == null) {
            fileUri = Uri.fromFile(jFile);
        }
        return fileUri;
    }

    @Nullable
    public static Uri getPersistedTreeUri(Context context,ExternalStorageType externalStorageType) {
        // Primary external storage never uses a tree grant, so it always gets null.
        if(externalStorageType == ExternalStorageType.EXTERNAL_STORAGE)
            return null;
            String rootPath = ExternalStorageHelper.getStoragePath(externalStorageType);
            if (rootPath == null) return null;
            for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
                String path = permission.getUri().getLastPathSegment();
                if (path == null) continue;
                path = path.replace(":", "");
                DocumentFile docFile = DocumentFile.fromTreeUri(context,permission.getUri());
                // The first persisted write grant wins when its last segment with colons removed,
                // or the tree's display name, appears in the root path. For USB only, a uri string
                // equal to ExternalStorageHelper.getRootPath, ignoring case, also matches.
                // Read-only grants are skipped.
                if (permission.isWritePermission() && (rootPath.contains(path) || (docFile != null && docFile.getName() != null && rootPath.contains(docFile.getName())) || (externalStorageType == ExternalStorageType.USB && permission.getUri().toString().equalsIgnoreCase(ExternalStorageHelper.getRootPath())))) {
                    return permission.getUri();
                }
            }
            return null;
    }

    public static boolean isStorageAccessible(Context context,ExternalStorageType externalStorageType) {
        // An SD card counts as accessible without a grant when direct writes are allowed;
        // otherwise a matching persisted tree grant is required.
        if(VersionUtils.canWriteSdCardDirectly() && externalStorageType == ExternalStorageType.SD_CARD) {
            return true;
        }
        Uri treeUri = getPersistedTreeUri(context,externalStorageType);
        return treeUri != null;
    }


}
