/*
 * Contract for the media loaders: each returns a Single list of browser items, either for a
 * parent's children or from scanning a source.
 */
package com.milevo.toast.file.mediaplayer.browser;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;

import io.reactivex.Single;

import java.util.List;

public interface MediaLoader {
    Single<List<MediaBrowserCompat.MediaItem>> loadChildren(Context context, String parentId);

    Single<List<MediaBrowserCompat.MediaItem>> scanSource(Context context, String rootMediaId);
}
