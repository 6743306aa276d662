/* Stand-in for ExoPlayer 2.11 (not served here): keeps the playlist and play state, decodes no sound. */
package com.google.android.exoplayer2.source;

/**
 * Only getTag exists here; nothing can be prepared or loaded.
 */
public interface MediaSource {
    Object getTag();
}
