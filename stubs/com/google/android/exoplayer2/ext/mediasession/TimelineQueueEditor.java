/* Stand-in for the ExoPlayer 2.11 MediaSession extension (not served here): routes session commands to the app parts and mirrors player state into the session. */
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.MediaDescriptionCompat;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * Only nested types exist here; the library's class is a QueueEditor that edits a
 * ConcatenatingMediaSource.
 */
public final class TimelineQueueEditor {
    public interface MediaSourceFactory {
        MediaSource createMediaSource(MediaDescriptionCompat description);
    }

    public interface QueueDataAdapter {
        void add(int position, MediaDescriptionCompat description);

        void remove(int position);

    }

    public interface MediaDescriptionEqualityChecker {
        boolean equals(MediaDescriptionCompat d1, MediaDescriptionCompat d2);
    }

    public static final class MediaIdEqualityChecker implements MediaDescriptionEqualityChecker {
        @Override
        public boolean equals(MediaDescriptionCompat d1, MediaDescriptionCompat d2) {
            return java.util.Objects.equals(d1.getMediaId(), d2.getMediaId());
        }
    }
}
