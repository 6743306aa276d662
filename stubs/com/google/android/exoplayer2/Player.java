/* Stand-in for ExoPlayer 2.11 (not served here): keeps the playlist and play state, decodes no sound. */
package com.google.android.exoplayer2;

public interface Player {
    /**
     * Lacks ExoPlayer's STATE_BUFFERING, which is 2.
     */
    int STATE_IDLE = 1;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
    int REPEAT_MODE_ALL = 2;

    interface EventListener {
        default void onTimelineChanged(Timeline timeline, int reason) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }

    void addListener(EventListener listener);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getRepeatMode();

    boolean getShuffleModeEnabled();

    Timeline getCurrentTimeline();

    int getCurrentWindowIndex();

    Object getCurrentTag();

    long getDuration();

    long getCurrentPosition();

    boolean isPlayingAd();

    boolean isCurrentWindowDynamic();

    boolean hasNext();

    boolean hasPrevious();

    void next();

    void previous();

    void seekTo(int windowIndex, long positionMs);

    /**
     * ExoPlayer also has stop(boolean reset); this stub lacks it.
     */
    void stop();
}
