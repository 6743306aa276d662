/* Stand-in for ExoPlayer 2.11 (not served here): keeps the playlist and play state, decodes no sound. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource);

    void retry();
}
