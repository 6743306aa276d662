/* Stand-in for ExoPlayer 2.11 (not served here): keeps the playlist and play state, decodes no sound. */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays nothing: the position stays where it was sought to, and a prepared non-empty playlist is
 * READY at once. Edits of a prepared ConcatenatingMediaSource update the timeline.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private Timeline timeline = Timeline.EMPTY;
    private int windowIndex;
    private long positionMs;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean released;
    private AudioAttributes audioAttributes;

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignores the context and returns a bare player, unlike ExoPlayer's builder, which builds
         * renderers from it.
         */
        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Only stores the attributes and ignores handleAudioFocus, where ExoPlayer would request and
     * manage audio focus.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        this.audioAttributes = audioAttributes;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        this.mediaSource = mediaSource;
        if (mediaSource instanceof ConcatenatingMediaSource) {
            ((ConcatenatingMediaSource) mediaSource).setChangeListener(this::refreshTimeline);
        }
        windowIndex = 0;
        positionMs = 0;
        refreshTimeline();
    }

    @Override
    public void retry() {
        if (mediaSource != null && playbackState == STATE_IDLE) {
            prepare(mediaSource);
        }
    }

    private void refreshTimeline() {
        List<Object> tags = mediaSource instanceof ConcatenatingMediaSource
                ? ((ConcatenatingMediaSource) mediaSource).getTags()
                : mediaSource == null ? Collections.emptyList() : Collections.singletonList(mediaSource.getTag());
        Object playing = getCurrentTag();
        timeline = new Timeline(tags);
        // As ExoPlayer does, the item playing goes on playing where an edit of the playlist moved it.
        for (int i = 0; playing != null && i < tags.size(); i++) {
            if (tags.get(i) == playing) {
                windowIndex = i;
                break;
            }
        }
        if (windowIndex >= tags.size()) {
            windowIndex = Math.max(0, tags.size() - 1);
        }
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, 1);
        }
        setState(tags.isEmpty() ? STATE_ENDED : STATE_READY);
    }

    private void setState(int state) {
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        // Notifies listeners even when the value did not change, unlike ExoPlayer, which reports
        // only changes.
        setState(playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public boolean getShuffleModeEnabled() {
        // Always false and there is no setter, unlike ExoPlayer's shuffle mode.
        return false;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public Object getCurrentTag() {
        return timeline.isEmpty() ? null : timeline.getWindow(windowIndex, new Timeline.Window()).tag;
    }

    @Override
    public long getDuration() {
        // Always unset here; ExoPlayer gives the current window's duration once it is known.
        return C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        return positionMs;
    }

    @Override
    public boolean isPlayingAd() {
        return false;
    }

    @Override
    public boolean isCurrentWindowDynamic() {
        return false;
    }

    @Override
    public boolean hasNext() {
        return timeline.getNextWindowIndex(windowIndex, repeatMode, false) != C.INDEX_UNSET;
    }

    @Override
    public boolean hasPrevious() {
        return timeline.getPreviousWindowIndex(windowIndex, repeatMode, false) != C.INDEX_UNSET;
    }

    @Override
    public void next() {
        if (hasNext()) {
            seekTo(timeline.getNextWindowIndex(windowIndex, repeatMode, false), 0);
        }
    }

    @Override
    public void previous() {
        if (hasPrevious()) {
            seekTo(timeline.getPreviousWindowIndex(windowIndex, repeatMode, false), 0);
        }
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (windowIndex < 0 || (!timeline.isEmpty() && windowIndex >= timeline.getWindowCount())) {
            // ExoPlayer throws IllegalSeekPositionException in this case, not
            // IllegalArgumentException.
            throw new IllegalArgumentException("windowIndex " + windowIndex);
        }
        this.windowIndex = windowIndex;
        this.positionMs = Math.max(0, positionMs);
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(1);
        }
    }

    @Override
    public void stop() {
        setState(STATE_IDLE);
    }

    public void release() {
        released = true;
        stop();
        listeners.clear();
    }
}
