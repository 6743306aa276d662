package com.milevo.toast.file.mediaplayer.playlist;

import android.support.v4.media.MediaDescriptionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.b1.a.c_2;
import com.google.android.exoplayer2.source.a0;
import com.google.android.exoplayer2.source.x;

/**
 * Builds each source from the description's media URI, with the description itself passed to b
 * before a(...) is called.
 */
public class MediaRepository
    implements c_2 {

    private final com.google.android.exoplayer2.upstream.j.a upstreamFactory;

    public MediaRepository(com.google.android.exoplayer2.upstream.j.a upstreamFactory) {
        this.upstreamFactory = upstreamFactory;
    }

    @Nullable
    @Override
    public x a(@NonNull MediaDescriptionCompat description) {
        return new a0.a(upstreamFactory)
            .b(description)
            .a(description.getMediaUri());
    }

}
