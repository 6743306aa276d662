/* Stand-in for ExoPlayer 2.11 (not served here): keeps the playlist and play state, decodes no sound. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/** A single media item: its uri and tag. Nothing is loaded. */
public final class ProgressiveMediaSource implements MediaSource {
    private final Uri uri;
    private final Object tag;

    private ProgressiveMediaSource(Uri uri, Object tag) {
        this.uri = uri;
        this.tag = tag;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private Object tag;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setTag(Object tag) {
            // A tag can be set after sources were created; the library's factory throws
            // IllegalStateException then.
            this.tag = tag;
            return this;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri, tag);
        }
    }
}
