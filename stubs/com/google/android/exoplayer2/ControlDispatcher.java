/* Stand-in for ExoPlayer 2.11 (not served here): keeps the playlist and play state, decodes no sound. */
package com.google.android.exoplayer2;

/**
 * Lacks ExoPlayer's repeat and shuffle dispatch methods.
 */
public interface ControlDispatcher {
    boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady);

    boolean dispatchSeekTo(Player player, int windowIndex, long positionMs);

    boolean dispatchStop(Player player, boolean reset);
}
