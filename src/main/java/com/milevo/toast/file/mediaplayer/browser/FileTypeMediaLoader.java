/*
 * Scanning queries the MediaStore files table for recently changed audio, newest first, and maps
 * each row to a playable item. Each item's id is the remote form of the file's path. Loading
 * children instead converts the manager's file list for a parent, keeping audio files only. Both
 * paths return an empty list when there is nothing to map.
 */
package com.milevo.toast.file.mediaplayer.browser;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.google.android.gms.common.util.ArrayUtils;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.file.MediaStoreHelper;
import com.milevo.toast.file.common.rxjava.CursorIterable;
import com.milevo.toast.file.common.util.MediaItems;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.mediaplayer.MediaPlayerManager;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

public class FileTypeMediaLoader extends BaseMediaLoader {
    /**
     * Needs DATA and TITLE columns in the cursor. scanSource's projection asks for "_data" and
     * "title" for this reason.
     */
    private MediaMetadataCompat cursorToMetadata(Cursor cursor) {
        String audioFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        String audioFileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));

        // The remote form of the local path becomes the item's media id.
        String remoteFilePath = RemoteConfig.toRemotePath(audioFilePath);

        return MediaItems.extractMetadata(AppApplication.appContext, remoteFilePath, audioFileName);
    }

    /**
     * Queries the content resolver on the calling thread. Only the per-row mapping runs on the io
     * scheduler.
     */
    @SuppressLint("CheckResult")
    private Single<List<MediaBrowserCompat.MediaItem>> queryFiles(Context context, Uri fileUri, String[] fileProjection,
        String fileSelection, String[] fileSelectionArgs, String fileSortOrder) {

        ContentResolver contentResolver = context.getContentResolver();
        Cursor fileCursor = contentResolver.query(fileUri, fileProjection, fileSelection, fileSelectionArgs, fileSortOrder);

        // A null or empty cursor is closed here and the result is an empty list.
        if (fileCursor != null && fileCursor.getCount() > 0) {
            return Observable.fromIterable(CursorIterable.of(fileCursor))
                .subscribeOn(Schedulers.io())
                .map(this::cursorToMetadata)
                .toList()
                .map(this::toMediaItems);
        }

        if (fileCursor != null) {
            fileCursor.close();
        }

        return Single.just(Collections.emptyList());
    }

    @Override
    public Single<List<MediaBrowserCompat.MediaItem>> loadChildren(Context context, String rootMediaId) {
        if (context == null) {
            return Single.just(Collections.emptyList());
        }

        // The manager's file list is read once, at call time, not when the Single is subscribed.
        List<FileInfo> files = MediaPlayerManager.getInstance().getFileInfos(rootMediaId);
        if (files == null || files.isEmpty()) {
            return Single.just(Collections.emptyList());
        }

        // There is no subscribeOn and no error fallback here. Extraction runs on the subscriber's
        // thread, and a failure reaches the subscriber.
        return Observable.fromIterable(files)
            .filter(fileInfo -> MediaUtil.isAudio(fileInfo.getObjectName()))
            .map(fileInfo -> MediaItems.extractMetadata(context, fileInfo.getKey(), fileInfo.getObjectName()))
            .toList()
            .map(this::toMediaItems);
    }

    @Override
    public Single<List<MediaBrowserCompat.MediaItem>> scanSource(Context context, String rootMediaId) {
        Uri contentUri = MediaStoreHelper.MEDIA_CONTENT_URIS[MediaUtil.MEDIA_TYPE.FILE.ordinal()];

        // The recent-files selection comes first and the media-type test last. The argument array
        // below must follow the same order.
        String fileSelection = MediaUtil.buildRecentSelection() + " AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        // The recent-files arguments fill the leading placeholders, and the audio media type fills
        // the final "?".
        String[] fileSelectionArgs = ArrayUtils.concat(new String[][]{MediaUtil.buildRecentArgs(), {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)}});

        // The projection supplies the columns cursorToMetadata reads. DATE_MODIFIED DESC puts the
        // newest files first.
        return queryFiles(context, contentUri, new String[]{"_id", "_data", "title"}, fileSelection, fileSelectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
    }
}
