/*
 * Caches, for each encoded folder path, the media items and file information used by playback. Two
 * maps hold local and remote item lists. loadLocalItems and loadRemoteItems fill them when their
 * returned Single succeeds. getLocalItems and getRemoteItems read them back and give an empty list
 * for unknown paths. insertRemoteItem and removeRemoteItem edit a cached remote list in place.
 * setFileInfos stores file information for a path and drops both item lists for that path, so the
 * items must be loaded again afterwards. A lazily created process-wide instance is available
 * through getInstance.
 */
package com.milevo.toast.file.mediaplayer;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;

import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.remote.model.FileInfo;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 경로별 미디어 목록을 캐시하는 클래스.
 */
public class MediaPlayerManager {

    /**
     * Created on the first getInstance call. The public constructor still allows separate
     * instances, each with its own caches.
     */
    private static MediaPlayerManager instance;

    /** 로컬/공유 디렉토리 미디어 소스 생성 */
    private final MediaSourceFactory sourceFactory;

    /* 경로별 미디어 목록 캐시 */
    private final Map<String, List<MediaBrowserCompat.MediaItem>>   localItemsByPath;
    private final Map<String, List<MediaBrowserCompat.MediaItem>>   remoteItemsByPath;

    /** 경로별 파일 정보 캐시 */
    private final Map<String, List<FileInfo>> fileInfoCache;

    public MediaPlayerManager() {
        this.sourceFactory = new MediaSourceFactory();
        this.fileInfoCache = new ConcurrentHashMap<>();
        this.localItemsByPath = new ConcurrentHashMap<>();
        this.remoteItemsByPath = new ConcurrentHashMap<>();
    }

    public static MediaPlayerManager getInstance() {
        if (instance == null) {
            instance = new MediaPlayerManager();
        }
        return instance;
    }

    /**
     * 입력 위치에 공유 콘텐츠를 추가합니다.
     */
    public void insertRemoteItem(String encodedParentPath, int idx, MediaBrowserCompat.MediaItem item) {
        List<MediaBrowserCompat.MediaItem> items = remoteItemsByPath.get(encodedParentPath);

        if (items == null) {
            return;
        }

        // 유효한 위치인 경우에만 목록을 갱신
        synchronized (remoteItemsByPath) {
            // The list changes only if CollectionUtils accepts idx for it. Otherwise the call is
            // silently ignored.
            if (!CollectionUtils.isInvalidIndex(idx, items)) {
                items.add(idx, item);
                // The same list object is removed and put back, so the map keeps the edited list
                // under the same key.
                remoteItemsByPath.remove(encodedParentPath);
                remoteItemsByPath.put(encodedParentPath, items);
            }
        }
    }

    public void clearAll() {
        this.localItemsByPath.clear();
        this.remoteItemsByPath.clear();
        // fileInfoCache is locked here, as in getFileInfos and setFileInfos. The item maps rely
        // only on the concurrent map for their clear.
        synchronized (fileInfoCache) {
            fileInfoCache.clear();
        }
    }

    public List<MediaBrowserCompat.MediaItem> getLocalItems(String encodedPath) {
        List<MediaBrowserCompat.MediaItem> items = localItemsByPath.get(encodedPath);
        if (items == null) {
            // Returns the cached list itself, not a copy, so callers see later in-place inserts
            // and removals. Unknown paths give an immutable empty list.
            return (Collections.emptyList());
        }
        return (items);
    }

    public Single<List<MediaBrowserCompat.MediaItem>> loadLocalItems(Context context,
                                                         final String encodedPath) {
        // 디렉토리 소스 생성
        return sourceFactory.createSource(encodedPath)
                .loadChildren(context, encodedPath)
                .doOnSuccess((List<MediaBrowserCompat.MediaItem> items) -> {
                    // Caching happens only on success. A failed load leaves the previous list for
                    // the path untouched.
                    storeLocalItems(encodedPath, items);
                });
    }

    public Single<List<MediaBrowserCompat.MediaItem>> loadRemoteItems(Context context,
                                                          final String encodedPath) {
        // 디렉토리 소스 생성
        return sourceFactory.createSource(encodedPath)
                .scanSource(context, encodedPath)
                .doOnSuccess((List<MediaBrowserCompat.MediaItem> items) -> {
                    // Remote lists come from scanSource instead of loadChildren and are also
                    // cached only on success.
                    storeRemoteItems(encodedPath, items);
                });
    }

    public List<MediaBrowserCompat.MediaItem> getRemoteItems(String encodedPath) {
        List<MediaBrowserCompat.MediaItem> items = remoteItemsByPath.get(encodedPath);
        if (items == null) {
            return (Collections.emptyList());
        }
        return (items);
    }

    /**
     * 음원 목록을 조회합니다.
     */
    public List<FileInfo> getFileInfos(String encodedPath) {
        synchronized (fileInfoCache) {
            List<FileInfo> output = fileInfoCache.get(encodedPath);
            if (output == null) {
                output = Collections.emptyList();
            } else {
                // Unlike the item getters, this returns a copy, so callers cannot change the
                // cached list.
                output = new ArrayList<FileInfo>(output);
            }

            return (output);
        }
    }

    /**
     * 입력 위치에 공유 콘텐츠를 삭제합니다.
     */
    public void removeRemoteItem(String encodedParentPath, int idx) {
        List<MediaBrowserCompat.MediaItem> items = remoteItemsByPath.get(encodedParentPath);

        if (items == null) {
            return;
        }

        // 유효한 위치인 경우에만 목록을 갱신
        synchronized (remoteItemsByPath) {
            if (!CollectionUtils.isInvalidIndex(idx, items)) {
                items.remove(idx);
                remoteItemsByPath.remove(encodedParentPath);
                remoteItemsByPath.put(encodedParentPath, items);
            }
        }
    }

    /**
     * Declared to throw Exception so that it fits RxJava's doOnSuccess consumer. It replaces any
     * list already cached for the path.
     */
    private void storeLocalItems(final String encodedPath,
                                    final List<MediaBrowserCompat.MediaItem> items) throws Exception {
        // 캐시된 항목 제거
        this.localItemsByPath.remove(encodedPath);

        // 저장
        this.localItemsByPath.put(encodedPath, items);
    }

    private void storeRemoteItems(final String encodedPath,
                                    final List<MediaBrowserCompat.MediaItem> items) throws Exception {
        // 캐시된 항목 제거
        this.remoteItemsByPath.remove(encodedPath);
        // 저장
        this.remoteItemsByPath.put(encodedPath, items);
    }

    public void setFileInfos(String encodedPath, List<FileInfo> output) {
        // 캐시된 항목 제거
        this.localItemsByPath.remove(encodedPath);
        // New file information invalidates both item lists for the path, so the item getters
        // return empty lists until a load runs again.
        this.remoteItemsByPath.remove(encodedPath);

        // 저장
        synchronized (fileInfoCache) {
            fileInfoCache.remove(encodedPath);
            fileInfoCache.put(encodedPath, output);
        }
    }
}
