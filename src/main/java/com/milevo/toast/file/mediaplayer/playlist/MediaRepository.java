/*
 * Turns queue descriptions into progressive media sources that read through the injected
 * DataSource.Factory.
 */
package com.milevo.toast.file.mediaplayer.playlist;

import android.support.v4.media.MediaDescriptionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ext.mediasession.TimelineQueueEditor;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

/**
 * Builds each source from the description's media URI, with the description itself passed to setTag
 * before createMediaSource(...) is called.
 */
public class MediaRepository
    implements TimelineQueueEditor.MediaSourceFactory {

    private final com.google.android.exoplayer2.upstream.DataSource.Factory upstreamFactory;

    public MediaRepository(com.google.android.exoplayer2.upstream.DataSource.Factory upstreamFactory) {
        this.upstreamFactory = upstreamFactory;
    }

    @Nullable
    @Override
    public MediaSource createMediaSource(@NonNull MediaDescriptionCompat description) {
        // A new ProgressiveMediaSource.Factory is made per call. The tag lets
        // MediaSessionWrapper.getMediaDescription and MediaSourceHolder's tag checks recover the
        // description from the timeline window or the source.
        return new ProgressiveMediaSource.Factory(upstreamFactory)
            .setTag(description)
            .createMediaSource(description.getMediaUri());
    }

}
