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

import com.google.android.exoplayer2.b1.a.a;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.util.e_2;
import com.google.android.exoplayer2.v;
import com.google.android.exoplayer2.x0;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Publishes up to maxQueueSize queue items around the current window, using window indices as
 * queue ids, and posts the title of the window it selects.
 */
public class MediaSessionWrapper
    implements a.k,
    TitleSource {

    private final MediaSessionCompat session;
    private final int maxQueueSize;
    private final x0.c_2 window;

    private final MutableLiveData<CharSequence> title;
    private long activeQueueItemId;

    public MediaSessionWrapper(MediaSessionCompat mediaSessionCompat) {
        // Default queue size is 10.
        this(mediaSessionCompat, 10);
    }

    public MediaSessionWrapper(MediaSessionCompat mediaSessionCompat, int maxQueueSize) {
        // The condition checked here is maxQueueSize > 0.
        e_2.f(maxQueueSize > 0);
        this.session = mediaSessionCompat;
        this.maxQueueSize = maxQueueSize;
        this.activeQueueItemId = MediaSessionCompat.QueueItem.UNKNOWN_ID;
        this.window = new x0.c_2();
        this.title = new MutableLiveData<>();
    }

    @Override
    public boolean a(@NonNull n0 n0Var, @NonNull v vVar, @NonNull String command, @Nullable Bundle extras, @Nullable ResultReceiver cb) {
        if (ObjectsCompat.equals("ACTION_REPEAT_MODE_CHANGED", command)) {
            // UNKNOWN_ID is negative after the cast, and updateTitle posts "" for it.
            updateTitle(n0Var, (int)activeQueueItemId);
            return true;
        }

        return false;
    }

    @Override
    public final void c(@NonNull n0 n0Var) {
        // The queue is rebuilt when no active id exists yet, or when the timeline has more windows
        // than the queue holds. Otherwise only the active id is moved to A().
        if ((activeQueueItemId == MediaSessionCompat.QueueItem.UNKNOWN_ID)
            || (n0Var.P().p() > maxQueueSize)) {
            updateQueue(n0Var);
        } else if (!n0Var.P().q()) {
            activeQueueItemId = n0Var.A();
        }

        updateTitle(n0Var, (int) activeQueueItemId);
    }

    @Override
    public void d(n0 player, @NonNull v vVar, long id) {
        x0 timeline = player.P();
        if (timeline.q() || player.f()) {
            return;
        }
        // Queue ids are window indices (see updateQueue). An id outside the timeline is ignored.
        int windowIndex = (int) id;
        if (0 <= windowIndex && windowIndex < timeline.p()) {
            vVar.c(player, windowIndex, -9223372036854775807L);
        }
    }

    @Override
    public void f(n0 player, @NonNull v vVar) {
        x0 timeline = player.P();
        if (timeline.q() || player.f()) {
            return;
        }
        int windowIndex = player.A();
        timeline.n(windowIndex, window);
        // If e(...) returns -1, a seek to the current window happens only when window.h holds;
        // otherwise nothing happens.
        int previousWindowIndex = timeline.e(windowIndex, 2, player.R());
        if (previousWindowIndex != -1) {
            vVar.c(player, previousWindowIndex, -9223372036854775807L);
        } else if (timeline.n(windowIndex, window).h) {
            // no following window: move to the default position of the current one
            vVar.c(player, windowIndex, -9223372036854775807L);
        }
    }

    @Override
    public void h(n0 player, @NonNull v vVar) {
        x0 timeline = player.P();
        if (timeline.q() || player.f()) {
            return;
        }
        int windowIndex = player.A();
        timeline.n(windowIndex, window);
        int previousWindowIndex = timeline.l(windowIndex, 2, player.R());
        boolean isAfterPositionThreshold =
            player.getCurrentPosition() <= 3000; // miliseconds
        if ((previousWindowIndex != -1)
            && (isAfterPositionThreshold || (window.h && !window.g))) {
            vVar.c(player, previousWindowIndex, -9223372036854775807L);
        } else {
            vVar.c(player, windowIndex, 0);
        }
    }

    @Override
    public long i(n0 player) {
        int windowCount = player.P().p();
        // 4144 = 4096 + 32 + 16, that is ACTION_SKIP_TO_QUEUE_ITEM | ACTION_SKIP_TO_NEXT |
        // ACTION_SKIP_TO_PREVIOUS, always sent when there are two or more windows.
        if (windowCount <= 1) {
            return computeActions(player);
        } else {
            return 4144;
        }
    }

    private long computeActions(n0 player) {
        boolean enableSkipTo;
        boolean enablePrevious;
        boolean enableNext;

        x0 timeline = player.P();
        if (timeline.q() || player.f()) {
            enableSkipTo = false;
            enablePrevious = false;
            enableNext = false;
        } else {
            timeline.n(player.A(), window);
            // Only true for more than one window, which never happens here because i() calls this
            // only for one window or fewer.
            enableSkipTo = timeline.p() > 1;
            enablePrevious = window.g || !window.h || player.hasPrevious();
            enableNext = window.h || player.hasNext();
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
    public final long j(@Nullable n0 n0Var) {
        return activeQueueItemId;
    }

    @Override
    public final void s(@NonNull n0 n0Var) {
        updateQueue(n0Var);
    }

    /**
     * An empty timeline clears the session queue and resets the active id to UNKNOWN_ID.
     */
    private void updateQueue(n0 player) {
        x0 timeline = player.P();
        if (timeline.q()) {
            session.l(Collections.<MediaSessionCompat.QueueItem>emptyList());
            activeQueueItemId = MediaSessionCompat.QueueItem.UNKNOWN_ID;
            return;
        }

        ArrayDeque<MediaSessionCompat.QueueItem> queue = new ArrayDeque<>();
        int queueSize = Math.min(maxQueueSize, timeline.p());
        int currentWindowIndex = player.A();
        queue.add(new MediaSessionCompat.QueueItem(getMediaDescription(player, currentWindowIndex),
            currentWindowIndex));

        boolean shuffleModeEnabled = player.R();
        int firstIndex = currentWindowIndex;
        int lastIndex = currentWindowIndex;
        // Each round adds at most one index from e() at the back and one from l() at the front, so
        // the current window stays near the middle. The loop stops at queueSize or when both
        // directions return -1.
        while ((firstIndex != -1 || lastIndex != -1)
            && queue.size() < queueSize) {
            if (lastIndex != -1) {
                lastIndex = timeline.e(lastIndex, 0, shuffleModeEnabled);
                if (lastIndex != -1) {
                    queue.add(new MediaSessionCompat.QueueItem(
                        getMediaDescription(player, lastIndex), lastIndex));
                }
            }

            if (firstIndex != -1 && queue.size() < queueSize) {
                firstIndex = timeline.l(firstIndex, 0, shuffleModeEnabled);
                if (firstIndex != -1) {
                    queue.addFirst(new MediaSessionCompat.QueueItem(
                        getMediaDescription(player, firstIndex), firstIndex));
                }
            }
        }

        session.l(new ArrayList<>(queue));
        // The active id is the window index, matching the ids given to the QueueItems.
        activeQueueItemId = currentWindowIndex;
        updateTitle(player, currentWindowIndex);
    }

    private void updateTitle(n0 player, int windowIndex) {
        final CharSequence title;

        x0 timeline = player.P();
        if (timeline.q() || (windowIndex < 0)) {
            title = "";
        } else {
            int repeatMode = player.v();
            // Unless repeatMode is 1, the title is taken from the window e(...) returns, not from
            // windowIndex itself.
            if (repeatMode != 1) {
                windowIndex = timeline.e(windowIndex, repeatMode, player.R());
            }
            if (windowIndex == -1) {
                title = "";
            } else {
                @NonNull
                MediaDescriptionCompat description =
                    getMediaDescription(player, windowIndex);
                title = description.getTitle();
            }
        }
        // postValue lets this run off the main thread. Observers get the latest value posted.
        this.title.postValue(title);
    }

    @NonNull
    public MediaDescriptionCompat getMediaDescription(n0 player, int windowIndex) {
        // This fills the shared window field, overwriting whatever an earlier n(...) call put
        // there.
        Object tag = player.P().n(windowIndex, window).c;
        if (tag instanceof MediaDescriptionCompat) {
            return (MediaDescriptionCompat)tag;
        } else {
            // A new placeholder is built whenever the tag is not a MediaDescriptionCompat, so this
            // never returns null.
            return new MediaDescriptionCompat.b_2().g(Uri.EMPTY).f("").a();
        }
    }

    @Override
    public MutableLiveData<CharSequence> getTitleLiveData() {
        return title;
    }

}
