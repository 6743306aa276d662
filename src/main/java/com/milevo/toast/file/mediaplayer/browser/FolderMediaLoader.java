/*
 * Scanning converts a remote folder id to a local path, lists that folder, keeps audio files, and
 * builds a PlaylistCache entry per file whose id is the remote form of the file's full path. The
 * entries are sorted by their natural ordering, reduced to metadata, and wrapped as playable
 * items. Loading children instead converts the manager's file list for the parent and returns an
 * empty list on any error. Scanning has no such fallback, so its errors reach the subscriber.
 */
package com.milevo.toast.file.mediaplayer.browser;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import androidx.core.util.ObjectsCompat;
import androidx.documentfile.provider.DocumentFile;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.config.FileInfoLoader;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.MediaItems;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.mediaplayer.MediaPlayerManager;
import com.milevo.toast.file.model.local.mediaplayer.PlaylistCache;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderMediaLoader extends BaseMediaLoader {
    /**
     * Uses only each entry's media id and title. The date and size stored in the entries are not
     * passed on.
     */
    private List<MediaMetadataCompat> toMetadata(List<PlaylistCache> cacheItems) {
        List<MediaMetadataCompat> metadataList = new ArrayList<>();
        for (PlaylistCache cacheItem : cacheItems) {
            MediaMetadataCompat metadata = MediaItems.extractMetadata(AppApplication.appContext, cacheItem.getMediaId(), cacheItem.getTitle());
            metadataList.add(metadata);
        }

        return metadataList;
    }

    @Override
    public Single<List<MediaBrowserCompat.MediaItem>> loadChildren(Context context, String rootMediaId) {
        // The root "Unknown" or a null context yields an empty list without asking the manager.
        if (ObjectsCompat.equals(rootMediaId, "Unknown") || context == null) {
            return Single.just(Collections.emptyList());
        }

        List<FileInfo> files = MediaPlayerManager.getInstance().getFileInfos(rootMediaId);
        if (files == null || files.isEmpty()) {
            return Single.just(Collections.emptyList());
        }

        return Observable.fromIterable(files)
            .filter(fileInfo -> MediaUtil.isAudio(fileInfo.getObjectName()))
            .map(fileInfo -> MediaItems.extractMetadata(context, fileInfo.getKey(), fileInfo.getObjectName()))
            .toList()
            .map(this::toMediaItems)
            .onErrorReturnItem(Collections.emptyList());
    }

    @Override
    public Single<List<MediaBrowserCompat.MediaItem>> scanSource(Context context, String rootMediaId) {
        // The root id arrives in remote form and is turned back into a local folder path.
        String localFolderPath = RemoteConfig.toLocalPath(rootMediaId);

        DocumentFile documentFile = DocumentFileHelper.getDocumentFile(context, localFolderPath);
        // The exists check runs first, so isDirectory is only reached for a path that exists. A
        // missing folder or a plain file gives an empty list.
        if (!DocumentFileHelper.exists(context, localFolderPath) || !documentFile.isDirectory()) {
            return Single.just(Collections.emptyList());
        }

        // Listing runs on the calling thread. Only the later mapping moves to the io scheduler.
        List<FileInfo> files = FileInfoLoader.listFileInfosByPath(context, localFolderPath, false);
        return Observable.fromIterable(files)
            .subscribeOn(Schedulers.io())
            .filter(fileInfo -> MediaUtil.isAudio(fileInfo.getObjectName()))
            .map(fileInfo -> {
                // The id is the remote form of the folder path joined with the file name, matching
                // the ids other loaders derive from full paths.
                String mediaId = RemoteConfig.toRemotePath(PathUtils.combinePath(localFolderPath, fileInfo.getObjectName()));

                long date = fileInfo.getModifiedTimestamp();
                long size = fileInfo.getObjectSize();

                // The file name is passed as both the second and the third argument, alongside the
                // file's modified time and size.
                return new PlaylistCache(mediaId, fileInfo.getObjectName(), fileInfo.getObjectName(), date, size);
            })
            .toSortedList()
            .map(this::toMetadata)
            .map(this::toMediaItems);
    }
}
