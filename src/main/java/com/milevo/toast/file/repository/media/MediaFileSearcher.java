/*
 * Searches the device's external MediaStore files table for entries whose display name contains a
 * keyword and turns each matching row's on-disk path into a FileInfo. searchFiles defers the
 * blocking query until subscription. queryMediaFiles runs the content-resolver query, hands each
 * row's path to toFileInfo and closes the cursor in every case. toFileInfo drops rows that cannot
 * become a result. Query failures are logged, and the caller receives whatever rows were gathered
 * before the failure instead of an error.
 */
package com.milevo.toast.file.repository.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaFileSearcher {
    private static MediaFileSearcher instance;

    public static synchronized MediaFileSearcher getInstance() {
        if (instance == null) {
            instance = new MediaFileSearcher();
        }

        return instance;
    }

    private List<FileInfo> queryFiles(Context context, final String keyword) throws Exception {
        return queryMediaFiles(context, keyword);
    }

    @Nullable
    private FileInfo toFileInfo(String absolutePath) {
        // A null path, a missing file, a directory or a hidden file yields null, and the caller
        // skips null. Because directories return here, isFolder() below is always false and the
        // icon type always comes from the extension.
        File file = absolutePath != null ? new File(absolutePath) : null;
        if (file == null || !file.exists() || file.isDirectory() || file.isHidden()) {
            return null;
        }

        String filepath;
        // Local paths that RemoteConfig cannot map are dropped too. The mapped remote path
        // supplies only the parent directory, while the name, extension and storage key come from
        // the local absolute path.
        if ((filepath = RemoteConfig.toRemotePath(absolutePath)) == null) {
            return null;
        }

        String ext = PathUtils.getFileExtension(absolutePath);
        FileInfo fileInfo = new FileInfo();
        fileInfo.setObjectName(UpDownloadConfig.getFileName(absolutePath));
        fileInfo.setDirectory(UpDownloadConfig.getParentPath(filepath));
        fileInfo.setFolder(file.isDirectory());
        // Both timestamps use lastModified, since java.io.File exposes no creation time.
        fileInfo.setCreatedTimestamp(file.lastModified());
        fileInfo.setModifiedTimestamp(file.lastModified());
        fileInfo.setIconType(fileInfo.isFolder() ? FileTypeConfig.Type.FOLDER.name().toLowerCase() : FileTypeConfig.Type.getObjectTypeFromExt(ext, false).toLowerCase());
        fileInfo.setStorageType(RemoteConfig.getStorageKeyOf(absolutePath));
        fileInfo.setObjectSize(file.length());
        return fileInfo;
    }

    private List<FileInfo> queryMediaFiles(Context context, String keyword) {
        List<FileInfo> fileInfoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sort = SortConfig.getEncodedRemoteFileOrder();
            Uri uri = MediaStore.Files.getContentUri("external");
            // The keyword is wrapped in % wildcards for a substring LIKE match, so "cat" becomes
            // "%cat%" and matches "my_cat.jpg". It is bound as a selection argument rather than
            // spliced into the SQL.
            String[] selectionArgs = new String[] {"%" + keyword + "%"};
            String sortArgs = SortConfig.getLocalFileOrderColumn(sort);
            cursor = context.getContentResolver().query(uri, null, "_display_name like? ", selectionArgs, sortArgs);

            // moveToFirst is false for an empty result, and the list is then returned empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The _data column holds the file's absolute path on the device.
                    FileInfo fileInfo = toFileInfo(cursor.getString(cursor.getColumnIndex("_data")));
                    if (fileInfo != null) {
                        fileInfoList.add(fileInfo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            BaseLog.w("getQueryObservable> ex: " + ex);
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        return fileInfoList;
    }

    public Single<List<FileInfo>> searchFiles(Context context, final String keyword) {
        // fromCallable emits the list once, and singleOrError converts it. Because queryMediaFiles
        // catches its own exceptions, the Single normally succeeds, possibly with an empty list.
        return Observable.fromCallable(() -> queryFiles(context, keyword))
                .singleOrError();
    }
}
