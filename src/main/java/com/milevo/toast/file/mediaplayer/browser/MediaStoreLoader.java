/*
 * Scans the device's external audio MediaStore in the order set by the app's sort setting. When no
 * playlist cache exists, the query is capped at 1000 rows. Otherwise only rows whose remote path
 * is already cached are kept. Each row read adds a PlaylistCache to pendingCaches. If the store
 * was empty when the scan began, those entries then replace the store, which seeds it from the
 * device library. Loading children filters the manager's file list for a parent to cached ids in
 * the same way.
 */
package com.milevo.toast.file.mediaplayer.browser;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.common.rxjava.CursorIterable;
import com.milevo.toast.file.common.util.MediaItems;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.mediaplayer.MediaPlayerManager;
import com.milevo.toast.file.mediaplayer.PlaylistCacheStore;
import com.milevo.toast.file.model.local.mediaplayer.PlaylistCache;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MediaStoreLoader extends BaseMediaLoader {
    /**
     * readMetadata fills this on the io thread, and scanSource clears it on the calling thread.
     * The set also drops entries that compare equal.
     */
    private final Set<PlaylistCache> pendingCaches = new CopyOnWriteArraySet<>();

    /**
     * Saves only when needSave is true. A copy of the pending set is passed, so later changes to
     * the set do not reach the store.
     */
    private void persistPending(boolean needSave, List<MediaMetadataCompat> list) throws Exception {
        if (needSave) {
            PlaylistCacheStore.setPlaylistCaches(new ArrayList<>(pendingCaches));
        }
    }

    private MediaMetadataCompat readMetadata(Cursor cursor) {
        String audioFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        String audioFileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        String audioAlbumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
        String audioArtistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        long audioFileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
        // MediaStore keeps DATE_MODIFIED in seconds, so it is scaled to milliseconds, for example
        // 1,234 becomes 1,234,000.
        long audioFileDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)) * 1000L;

        String remoteFilePath = RemoteConfig.toRemotePath(audioFilePath);

        PlaylistCache caches = new PlaylistCache(
            remoteFilePath,
            audioFileName,
            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
            audioFileDate,
            audioFileSize
        );

        // Records the cursor position at read time. After the filter the positions can have gaps,
        // such as 0, 3, 7.
        caches.setIdIndex(cursor.getPosition());

        pendingCaches.add(caches);

        // The item id is the remote path, while the local path is passed separately.
        return MediaItems.buildMetadata(
            remoteFilePath,
            audioFilePath,
            audioFileName,
            audioAlbumName,
            audioArtistName);
    }

    @SuppressLint("CheckResult")
    private Single<List<MediaMetadataCompat>> queryMediaStore(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // The saved sort setting is translated into a local column order. The sort column and
        // direction are then read back from it below.
        String sortOrder = SortConfig.getLocalFileOrderColumn(SortConfig.getEncodedRemoteFileOrder());
        // A single snapshot decides both whether the row limit applies and which rows pass the
        // filter.
        Set<String> cacheIds = PlaylistCacheStore.getMediaIds();

        Cursor audioCursor;
        // From Oreo, offset, sort and limit go in a Bundle. Earlier versions append "limit 1000"
        // to the sort-order string instead.
        if (VersionUtils.isAtLeastOreo()) {
            Bundle queryArgs = new Bundle();
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, 0);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{SortConfig.getOrderColumnName(sortOrder)});
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, SortConfig.isDescending(sortOrder));

            if (cacheIds.isEmpty()) {
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1000);
            }

            audioCursor = contentResolver.query(audioUri, null, queryArgs, null);
        } else {
            if (cacheIds.isEmpty()) {
                audioCursor = contentResolver.query(audioUri, null, null, null, String.format("%s limit 1000", sortOrder));
            } else {
                audioCursor = contentResolver.query(audioUri, null, null, null, sortOrder);
            }
        }

        // The cursor is closed once every row has been emitted. An error instead turns the result
        // into an empty list.
        if (audioCursor != null && audioCursor.getCount() > 0) {
            return Observable.fromIterable(CursorIterable.of(audioCursor))
                .subscribeOn(Schedulers.io())
                .filter(cursor -> {
                    String audioPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // Compares in remote form because the cache stores remote paths as its ids.
                    return cacheIds.isEmpty() || cacheIds.contains(RemoteConfig.toRemotePath(audioPath));
                })
                .map(this::readMetadata)
                .doOnComplete(audioCursor::close)
                .toList()
                .onErrorReturnItem(new ArrayList<>());
        }

        if (audioCursor != null) {
            audioCursor.close();
        }

        return Single.just(new ArrayList<>());
    }

    @Override
    public Single<List<MediaBrowserCompat.MediaItem>> loadChildren(Context context, String rootMediaId) {
        if (context == null) {
            return Single.just(Collections.emptyList());
        }

        List<FileInfo> files = MediaPlayerManager.getInstance().getFileInfos(rootMediaId);
        if (files == null || files.isEmpty()) {
            return Single.just(Collections.emptyList());
        }

        // The snapshot is taken once, at call time, and applies to every file in the list.
        Set<String> cacheIds = PlaylistCacheStore.getMediaIds();

        return Observable.fromIterable(files)
            .filter(fileInfo -> MediaUtil.isAudio(fileInfo.getObjectName()))
            .filter(fileInfo -> cacheIds.isEmpty() || cacheIds.contains(fileInfo.getKey()))
            .map(fileInfo -> MediaItems.extractMetadata(context, fileInfo.getKey(), fileInfo.getObjectName()))
            .toList()
            .map(this::toMediaItems)
            .onErrorReturnItem(Collections.emptyList());
    }

    @SuppressLint("CheckResult")
    @Override
    public Single<List<MediaBrowserCompat.MediaItem>> scanSource(Context context, String rootMediaId) {
        // Cleared first, so a save only contains rows read during this scan.
        pendingCaches.clear();

        // The check runs before the query, and getPlaylistCaches also triggers the store's first
        // load. Only a scan that starts with an empty store saves what it reads. Later scans leave
        // the store unchanged.
        boolean empty = PlaylistCacheStore.getPlaylistCaches().isEmpty();

        return queryMediaStore(context)
            .doOnSuccess(medias -> persistPending(empty, medias))
            .map(this::toMediaItems);
    }
}
