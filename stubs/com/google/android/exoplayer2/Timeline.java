/* Stand-in for ExoPlayer 2.11 (not served here): keeps the playlist and play state, decodes no sound. */
package com.google.android.exoplayer2;

import java.util.ArrayList;
import java.util.List;

/** A playlist snapshot: one window per media source, in order. */
public class Timeline {
    public static final Timeline EMPTY = new Timeline(new ArrayList<>());

    public static final class Window {
        public Object tag;
        public boolean isSeekable;
        public boolean isDynamic;
    }

    private final List<Object> tags;

    public Timeline(List<Object> tags) {
        this.tags = new ArrayList<>(tags);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public int getWindowCount() {
        return tags.size();
    }

    public Window getWindow(int windowIndex, Window window) {
        window.tag = tags.get(windowIndex);
        // Every window is reported seekable and non-dynamic here, whatever it holds; in ExoPlayer
        // these flags come from the media source's own timeline.
        window.isSeekable = true;
        window.isDynamic = false;
        return window;
    }

    /** The shuffle flag is accepted but the order stays the playlist order. */
    public int getNextWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
        if (repeatMode == Player.REPEAT_MODE_ONE) {
            return windowIndex;
        }
        if (windowIndex + 1 < tags.size()) {
            return windowIndex + 1;
        }
        return repeatMode == Player.REPEAT_MODE_ALL && !tags.isEmpty() ? 0 : C.INDEX_UNSET;
    }

    public int getPreviousWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
        if (repeatMode == Player.REPEAT_MODE_ONE) {
            return windowIndex;
        }
        if (windowIndex > 0) {
            return windowIndex - 1;
        }
        return repeatMode == Player.REPEAT_MODE_ALL && !tags.isEmpty() ? tags.size() - 1 : C.INDEX_UNSET;
    }
}
