/*
 * Picks a MediaLoader by exact, case-sensitive match on the encoded path. "Playlist", "Recent" and
 * "Search" each map to their own loader, and every other path, null included, gets a
 * FolderMediaLoader. Each call builds a new loader.
 */
package com.milevo.toast.file.mediaplayer;

import androidx.core.util.ObjectsCompat;

import com.milevo.toast.file.mediaplayer.browser.CachedMediaLoader;
import com.milevo.toast.file.mediaplayer.browser.FileTypeMediaLoader;
import com.milevo.toast.file.mediaplayer.browser.FolderMediaLoader;
import com.milevo.toast.file.mediaplayer.browser.MediaLoader;
import com.milevo.toast.file.mediaplayer.browser.MediaStoreLoader;

/**
 * 경로에 따라 미디어 소스 객체를 생성하는 기능을 제공하는 클래스.
 */
public class MediaSourceFactory {

    public MediaLoader createSource(String encodedPath) {
        MediaLoader handler;
        if (ObjectsCompat.equals(encodedPath,
                                 "Playlist")) {
            handler = new MediaStoreLoader();
        } else if (ObjectsCompat.equals(encodedPath,
                                        "Recent")) {
            handler = new FileTypeMediaLoader();
        } else if (ObjectsCompat.equals(encodedPath,
                                      "Search")) {
            handler = new CachedMediaLoader();
        } else {
            handler = new FolderMediaLoader();
        }

        return (handler);
    }
}
