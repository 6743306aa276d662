/*
 * Serves as the session's queue navigator. It publishes up to maxQueueSize queue items around the
 * player's current timeline window, uses each item's window index as its id, and carries out skip
 * commands by seeking through the ControlDispatcher. activeQueueItemId is shared between the
 * timeline callbacks and getActiveQueueItemId, and each lookup overwrites the reused
 * Timeline.Window. Queue, timeline and repeat-mode changes also recompute a title that is posted
 * to the LiveData exposed through TitleSource.
 */
package com.milevo.toast.file.mediaplayer.playlist;

import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.MutableLiveData;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.Timeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

public class MediaSessionWrapper
    implements MediaSessionConnector.QueueNavigator,
    TitleSource {

    private final MediaSessionCompat session;
    private final int maxQueueSize;
    /**
     * Scratch window reused by every getWindow call so that lookups do not allocate; its fields
     * hold only for the most recent call.
     */
    private final Timeline.Window window;

    private final MutableLiveData<CharSequence> title;
    /**
     * Window index of the current item, or UNKNOWN_ID (-1) before a queue is built or after the
     * timeline empties; cast to int, it also serves as the window index passed to updateTitle.
     */
    private long activeQueueItemId;

    public MediaSessionWrapper(MediaSessionCompat mediaSessionCompat) {
        // Default queue limit of 10 items.
        this(mediaSessionCompat, 10);
    }

    public MediaSessionWrapper(MediaSessionCompat mediaSessionCompat, int maxQueueSize) {
        // Requires maxQueueSize above 0.
        Assertions.checkArgument(maxQueueSize > 0);
        this.session = mediaSessionCompat;
        this.maxQueueSize = maxQueueSize;
        this.activeQueueItemId = MediaSessionCompat.QueueItem.UNKNOWN_ID;
        this.window = new Timeline.Window();
        this.title = new MutableLiveData<>();
    }

    @Override
    public boolean onCommand(@NonNull Player player, @NonNull ControlDispatcher controlDispatcher, @NonNull String command, @Nullable Bundle extras, @Nullable ResultReceiver cb) {
        // Repeat mode decides which window updateTitle reads, so the title is recomputed for the
        // same active id; true marks the command as handled, and any other command returns false.
        if (ObjectsCompat.equals("ACTION_REPEAT_MODE_CHANGED", command)) {
            updateTitle(player, (int)activeQueueItemId);
            return true;
        }

        return false;
    }

    @Override
    public final void onTimelineChanged(@NonNull Player player) {
        // The queue is rebuilt when no active id exists yet, or when the timeline has more windows
        // than the queue holds. Otherwise only the active id is moved to the current window index.
        if ((activeQueueItemId == MediaSessionCompat.QueueItem.UNKNOWN_ID)
            || (player.getCurrentTimeline().getWindowCount() > maxQueueSize)) {
            updateQueue(player);
        } else if (!player.getCurrentTimeline().isEmpty()) {
            // Between rebuilds the published queue is kept, and only the active id follows the
            // player's current window.
            activeQueueItemId = player.getCurrentWindowIndex();
        }

        updateTitle(player, (int) activeQueueItemId);
    }

    @Override
    public void onSkipToQueueItem(Player player, @NonNull ControlDispatcher controlDispatcher, long id) {
        Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty() || player.isPlayingAd()) {
            return;
        }
        // Queue ids are window indices, so the id is used directly; an id outside
        // 0..windowCount-1, such as 7 with 5 windows, is ignored.
        int windowIndex = (int) id;
        if (0 <= windowIndex && windowIndex < timeline.getWindowCount()) {
            // C.TIME_UNSET seeks to the window's default position.
            controlDispatcher.dispatchSeekTo(player, windowIndex, C.TIME_UNSET);
        }
    }

    @Override
    public void onSkipToNext(Player player, @NonNull ControlDispatcher controlDispatcher) {
        Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty() || player.isPlayingAd()) {
            return;
        }
        // REPEAT_MODE_ALL is passed whatever the player's own repeat mode is, so next wraps from
        // the last window to the first.
        int windowIndex = player.getCurrentWindowIndex();
        timeline.getWindow(windowIndex, window);
        // If getNextWindowIndex(...) returns -1, a seek to the current window happens only when window.isDynamic holds;
        // otherwise nothing happens.
        int nextWindowIndex = timeline.getNextWindowIndex(windowIndex, Player.REPEAT_MODE_ALL, player.getShuffleModeEnabled());
        if (nextWindowIndex != C.INDEX_UNSET) {
            controlDispatcher.dispatchSeekTo(player, nextWindowIndex, C.TIME_UNSET);
        } else if (timeline.getWindow(windowIndex, window).isDynamic) {
            // no following window: move to the default position of the current one
            controlDispatcher.dispatchSeekTo(player, windowIndex, C.TIME_UNSET);
        }
    }

    @Override
    public void onSkipToPrevious(Player player, @NonNull ControlDispatcher controlDispatcher) {
        Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty() || player.isPlayingAd()) {
            return;
        }
        int windowIndex = player.getCurrentWindowIndex();
        timeline.getWindow(windowIndex, window);
        // Also uses REPEAT_MODE_ALL, so previous wraps from the first window to the last.
        int previousWindowIndex = timeline.getPreviousWindowIndex(windowIndex, Player.REPEAT_MODE_ALL, player.getShuffleModeEnabled());
        boolean isWithinPositionThreshold =
            player.getCurrentPosition() <= 3000; // miliseconds
        // Moves back a window only within the first 3000 ms, or when the window is dynamic and not
        // seekable; otherwise the current window restarts at 0. Example: at 5000 ms in an ordinary
        // file the first press restarts the item, and a second press within 3 s moves to the
        // previous one.
        if ((previousWindowIndex != C.INDEX_UNSET)
            && (isWithinPositionThreshold || (window.isDynamic && !window.isSeekable))) {
            controlDispatcher.dispatchSeekTo(player, previousWindowIndex, C.TIME_UNSET);
        } else {
            controlDispatcher.dispatchSeekTo(player, windowIndex, 0);
        }
    }

    @Override
    public long getSupportedQueueNavigatorActions(Player player) {
        int windowCount = player.getCurrentTimeline().getWindowCount();
        if (windowCount <= 1) {
            return computeActions(player);
        } else {
            // For two or more windows a fixed action mask is returned without consulting the
            // player.
            return 4144;
        }
    }

    /**
     * ORs the PlaybackStateCompat action bits for the three flags; an empty timeline or a playing
     * ad yields 0.
     */
    private long computeActions(Player player) {
        boolean enableSkipTo;
        boolean enablePrevious;
        boolean enableNext;

        Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty() || player.isPlayingAd()) {
            enableSkipTo = false;
            enablePrevious = false;
            enableNext = false;
        } else {
            timeline.getWindow(player.getCurrentWindowIndex(), window);
            // Only true for more than one window, which never happens here because getSupportedQueueNavigatorActions calls this
            // only for one window or fewer.
            enableSkipTo = timeline.getWindowCount() > 1;
            // Previous is offered unless the window is dynamic, not seekable and has no previous
            // window; next is offered for dynamic windows or when a next window exists.
            enablePrevious = window.isSeekable || !window.isDynamic || player.hasPrevious();
            enableNext = window.isDynamic || player.hasNext();
        }

        long actions = 0;
        if (enableSkipTo) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;
        }
        if (enablePrevious) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (enableNext) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }

        return actions;
    }

    @Override
    public final long getActiveQueueItemId(@Nullable Player player) {
        return activeQueueItemId;
    }

    @Override
    public final void onCurrentWindowIndexChanged(@NonNull Player player) {
        // Every window change rebuilds the whole queue so that it centres on the new current
        // window, and the active id and title follow.
        updateQueue(player);
    }

    private void updateQueue(Player player) {
        Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty()) {
            // The early return skips updateTitle; onTimelineChanged still posts "" afterwards,
            // because the -1 id fails the windowIndex check.
            session.setQueue(Collections.<MediaSessionCompat.QueueItem>emptyList());
            activeQueueItemId = MediaSessionCompat.QueueItem.UNKNOWN_ID;
            return;
        }

        // A deque so items can be added at both ends while the current window stays in place.
        ArrayDeque<MediaSessionCompat.QueueItem> queue = new ArrayDeque<>();
        // Example: 4 windows, current window 2, shuffle off, limit 10 give a queueSize of 4; the
        // loop builds [2], then [1,2,3], then [0,1,2,3], and stops.
        int queueSize = Math.min(maxQueueSize, timeline.getWindowCount());
        int currentWindowIndex = player.getCurrentWindowIndex();
        queue.add(new MediaSessionCompat.QueueItem(getMediaDescription(player, currentWindowIndex),
            currentWindowIndex));

        boolean shuffleModeEnabled = player.getShuffleModeEnabled();
        int firstIndex = currentWindowIndex;
        int lastIndex = currentWindowIndex;
        // Each round adds at most one index from getNextWindowIndex at the back and one from getPreviousWindowIndex at the front, so
        // the current window stays near the middle. The loop stops at queueSize or when both
        // directions return -1.
        while ((firstIndex != C.INDEX_UNSET || lastIndex != C.INDEX_UNSET)
            && queue.size() < queueSize) {
            if (lastIndex != C.INDEX_UNSET) {
                // REPEAT_MODE_OFF stops each direction at the end of the timeline order instead of
                // wrapping, so no window is listed twice.
                lastIndex = timeline.getNextWindowIndex(lastIndex, Player.REPEAT_MODE_OFF, shuffleModeEnabled);
                if (lastIndex != C.INDEX_UNSET) {
                    queue.add(new MediaSessionCompat.QueueItem(
                        getMediaDescription(player, lastIndex), lastIndex));
                }
            }

            if (firstIndex != C.INDEX_UNSET && queue.size() < queueSize) {
                firstIndex = timeline.getPreviousWindowIndex(firstIndex, Player.REPEAT_MODE_OFF, shuffleModeEnabled);
                if (firstIndex != C.INDEX_UNSET) {
                    queue.addFirst(new MediaSessionCompat.QueueItem(
                        getMediaDescription(player, firstIndex), firstIndex));
                }
            }
        }

        // Copied into an ArrayList for setQueue; the ids stay window indices, which
        // onSkipToQueueItem relies on.
        session.setQueue(new ArrayList<>(queue));
        activeQueueItemId = currentWindowIndex;
        updateTitle(player, currentWindowIndex);
    }

    /**
     * postValue allows calls off the main thread; if several posts arrive before dispatch,
     * observers see only the last.
     */
    private void updateTitle(Player player, int windowIndex) {
        final CharSequence title;

        Timeline timeline = player.getCurrentTimeline();
        // An unknown active id cast to int is -1 and gives an empty title.
        if (timeline.isEmpty() || (windowIndex < 0)) {
            title = "";
        } else {
            int repeatMode = player.getRepeatMode();
            // Unless repeatMode is REPEAT_MODE_ONE, the title is taken from the window getNextWindowIndex(...) returns, not from
            // windowIndex itself.
            if (repeatMode != Player.REPEAT_MODE_ONE) {
                // Example: with REPEAT_MODE_OFF on the last window this returns -1 and the title
                // becomes ""; with REPEAT_MODE_ALL it wraps to window 0.
                windowIndex = timeline.getNextWindowIndex(windowIndex, repeatMode, player.getShuffleModeEnabled());
            }
            if (windowIndex == C.INDEX_UNSET) {
                title = "";
            } else {
                @NonNull
                MediaDescriptionCompat description =
                    getMediaDescription(player, windowIndex);
                // A description without a title posts null.
                title = description.getTitle();
            }
        }
        this.title.postValue(title);
    }

    @NonNull
    public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
        // This fills the shared window field, overwriting whatever an earlier getWindow(...) call put
        // there.
        Object tag = player.getCurrentTimeline().getWindow(windowIndex, window).tag;
        if (tag instanceof MediaDescriptionCompat) {
            return (MediaDescriptionCompat)tag;
        } else {
            // Fallback when the window tag is not a MediaDescriptionCompat, as MediaRepository
            // sets it; its title is null.
            return new MediaDescriptionCompat.Builder().setMediaUri(Uri.EMPTY).setMediaId("").build();
        }
    }

    @Override
    public MutableLiveData<CharSequence> getTitleLiveData() {
        // Returns the mutable instance itself, not a read-only copy.
        return title;
    }

}
