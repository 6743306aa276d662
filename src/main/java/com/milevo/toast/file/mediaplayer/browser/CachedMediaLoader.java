/*
 * Exposes no browsable children. Scanning takes the manager's file list for the given root, keeps
 * files whose names mark them as audio, extracts metadata for each on the io scheduler, and
 * converts the results to playable items. The root "Unknown", a null context, or a missing or
 * empty file list yields an empty list. Any error during the pipeline also yields an empty list.
 */
package com.milevo.toast.file.mediaplayer.browser;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;

import androidx.core.util.ObjectsCompat;

import com.milevo.toast.file.common.util.MediaItems;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.mediaplayer.MediaPlayerManager;
import com.milevo.toast.file.remote.model.FileInfo;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

public class CachedMediaLoader extends BaseMediaLoader {
    @Override
    public Single<List<MediaBrowserCompat.MediaItem>> loadChildren(Context context, String rootMediaId) {
        // Always empty, whatever the parent id.
        return Single.just(Collections.emptyList());
    }

    @Override
    public Single<List<MediaBrowserCompat.MediaItem>> scanSource(Context context, String rootMediaId) {
        if (ObjectsCompat.equals(rootMediaId, "Unknown") || context == null) {
            return Single.just(Collections.emptyList());
        }

        List<FileInfo> files = MediaPlayerManager.getInstance().getFileInfos(rootMediaId);
        if (files == null || files.isEmpty()) {
            return Single.just(Collections.emptyList());
        }

        return Observable.fromIterable(files)
            .subscribeOn(Schedulers.io())
            .filter(fileInfo -> MediaUtil.isAudio(fileInfo.getObjectName()))
            .map(fileInfo -> MediaItems.extractMetadata(context, fileInfo.getKey(), fileInfo.getObjectName()))
            .toList()
            .map(this::toMediaItems)
            .onErrorReturnItem(Collections.emptyList());
    }
}
