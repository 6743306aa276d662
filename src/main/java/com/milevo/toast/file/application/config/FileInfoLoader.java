/*
 * Builds display names and child listings for folders, using either a storage access framework
 * document tree or the plain file system. listFileInfos asks FileUriResolver for a content URI.
 * When it is a document URI, the children are read from a DocumentsContract query; otherwise
 * File.listFiles is used. Both paths honour the hidden-file preference from AppPreferences and
 * return a fresh list that callers may change.
 */
package com.milevo.toast.file.application.config;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FileInfoLoader {

    /**
     * Returns the storage's localized name when the path is a storage root in the storage map,
     * otherwise PathUtils' display form of the path; null or empty gives "".
     */
    public static String getDisplayName(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Drops one trailing slash so that "/a/b/" compares equal to a map value stored as "/a/b".
        if ((path.lastIndexOf("/")) == (path.length() - 1)) {
            path = path.substring(0, path.length() - 1);
        }

        for (Map.Entry<String, String> entry : ExternalStorageHelper.getStorageMap().entrySet()) {
            if (ObjectsCompat.equals(entry.getValue(), path)) {
                // Map keys are storage type names; entries whose name resolves to null or UNKNOWN
                // are skipped and the search goes on.
                ExternalStorageType storageType = ExternalStorageType.getStorageTypeByName(entry.getKey());
                if (storageType != null && storageType != ExternalStorageType.UNKNOWN) {
                    return ExternalStorageTypeResource.findExternalStorageTypeResource(storageType).getStorageName(context);
                }
            }
        }

        return PathUtils.getDisplayPath(path);
    }

    public static List<FileInfo> listFileInfos(Context context, File targetFolderObj, boolean dirOnly) {
        // A null URI or a non-document URI falls through to the local File listing.
        Uri uri = FileUriResolver.getContentUri(context, targetFolderObj);

        if (uri != null && DocumentsContract.isDocumentUri(context, uri)) {
            return listFileInfosFromUri(context, targetFolderObj, dirOnly);
        }

        return listFileInfosLocal(targetFolderObj, dirOnly);
    }

    public static List<FileInfo> listFileInfosByPath(Context context, String targetFolder, boolean dirOnly) {
        // A null path yields an immutable empty list rather than a File built from null.
        return (targetFolder != null) ?
                listFileInfos(context, new File(targetFolder), dirOnly) : Collections.<FileInfo>emptyList();
    }

    private static List<FileInfo> listFileInfosLocal(File targetFolderObj, boolean dirOnly) {
        boolean enableHiddenFile = AppPreferences.isEnableHiddenFile();
        ArrayList<FileInfo> fileInfoList = new ArrayList<>();

        // listFiles returns null when the target is not a readable directory, which leaves the
        // result empty.
        File[] subFiles = targetFolderObj.listFiles();

        if (subFiles != null) {
            for (File subFile : subFiles) {
                // An entry is kept only if it passes both filters: directories-only, when
                // requested, and hidden files, unless the preference shows them.
                if ((!dirOnly || subFile.isDirectory()) && (enableHiddenFile || !subFile.isHidden())) {
                    fileInfoList.add(FileInfo.create(subFile));
                }
            }
        }
        return fileInfoList;
    }

    private static List<FileInfo> listFileInfosFromUri(Context context, File targetFolderObj, boolean dirOnly) {
        // Tree document queries need Lollipop or later; older versions get an empty immutable
        // list.
        if (!VersionUtils.isLollipopOrLater()) {
            return Collections.emptyList();
        }

        boolean enableHiddenFile = AppPreferences.isEnableHiddenFile();
        String currentPath = targetFolderObj.getAbsolutePath();
        // The URI is resolved again here, and its document id is used to build the tree's children
        // URI.
        Uri uri = FileUriResolver.getContentUri(context, targetFolderObj);
        ContentResolver contentResolver = context.getContentResolver();
        String documentId = DocumentsContract.getDocumentId(uri);
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, documentId);

        List<FileInfo> fileList = new ArrayList<>();

        // With dirOnly, the provider is asked to filter by directory MIME type; the loop below
        // still checks isDir, so non-directory rows are dropped either way.
        String select = dirOnly ? DocumentsContract.Document.COLUMN_MIME_TYPE + "=?" : null;
        String[] selectArgs = dirOnly ? new String[]{DocumentsContract.Document.MIME_TYPE_DIR} : null;

        try (Cursor cursor = contentResolver.query(childrenUri, null, select, selectArgs, null)) {
            // A null or empty cursor leaves fileList empty.
            if (cursor != null && (cursor.getCount() != 0)) {
                while (cursor.moveToNext()) {
                    String mimeType = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE));
                    boolean isDir = mimeType.equals(DocumentsContract.Document.MIME_TYPE_DIR);
                    String docName = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME));

                    // Hidden entries are recognised by a leading dot in the display name, unlike
                    // the local path, which uses File.isHidden.
                    if ((dirOnly && !isDir) || (!enableHiddenFile && (docName.charAt(0) == '.'))) {
                        continue;
                    }

                    long fileSize = cursor.getLong(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE));
                    long lastModified = cursor.getLong(cursor.getColumnIndex(
                            DocumentsContract.Document.COLUMN_LAST_MODIFIED));
                    // The storage key and remote directory depend only on the parent path, so
                    // every row gets the same values.
                    String storageType = RemoteConfig.getStorageKeyOf(currentPath);
                    String docExt = PathUtils.getExtension(docName);

                    FileInfo fileItem = new FileInfo();
                    fileItem.setObjectName(docName);
                    fileItem.setDirectory(RemoteConfig.toRemotePath(currentPath));
                    // Folders are given size 0 whatever the provider reports in its size column.
                    fileItem.setObjectSize(isDir ? 0 : fileSize);
                    fileItem.setFolder(isDir);
                    // The provider exposes only a last-modified time, so both timestamps are set
                    // from it.
                    fileItem.setCreatedTimestamp(lastModified);
                    fileItem.setModifiedTimestamp(lastModified);
                    fileItem.setIconType(FileTypeConfig.Type.getObjectTypeFromExt(docExt, isDir).toLowerCase());
                    fileItem.setStorageType(storageType);

                    fileList.add(fileItem);
                }
            }
        } catch (Exception e) {
            BaseLog.d("listFileInfoListFromUri > Failed query: " + e);
        }
        return fileList;
    }
}
