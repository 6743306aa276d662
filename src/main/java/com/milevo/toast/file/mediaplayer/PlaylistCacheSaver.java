/*
 * Lets an RxJava stream record each PlaylistCache in the store as it passes, for example inside a
 * map step; the index returned by the store is discarded.
 */
package com.milevo.toast.file.mediaplayer;

import com.milevo.toast.file.model.local.mediaplayer.PlaylistCache;

import io.reactivex.functions.Function;

// 입력된 PlaylistCache를 PlaylistCacheStore에 전달한 뒤 그대로 반환하는 함수
public final class PlaylistCacheSaver implements Function {

    public final static PlaylistCacheSaver INSTANCE = new PlaylistCacheSaver();

    private PlaylistCacheSaver() {
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        // The input must be a PlaylistCache. Any other type throws ClassCastException, which
        // RxJava delivers as a stream error.
        PlaylistCache cache = (PlaylistCache) obj;
        PlaylistCacheStore.addPlaylistCache(cache.getMediaId(), cache);

        return (cache);
    }
}
