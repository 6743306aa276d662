/*
 * Builds Glide cache signatures from mime type, frame time and version joined by "|", e.g.
 * "video/mp4|1000|2"; changing any part makes Glide miss the image cached under the old key.
 */
package com.milevo.toast.file.common.util;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Glide signatures for thumbnails, so that one file gives a new cache entry per frame and version.
 */
public final class ImageCacheKeys {
    private ImageCacheKeys() {
    }

    public static Key createImageKey(String mimeType, long frameTime, int version) {
        return new ObjectKey(StringUtils.concat(mimeType, "|", String.valueOf(frameTime), "|", String.valueOf(version)));
    }
}
