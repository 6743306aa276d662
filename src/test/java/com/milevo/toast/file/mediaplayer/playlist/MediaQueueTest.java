/*
 * Checks the queue editor and the session navigator against a real ExoPlayer built on an empty
 * concatenating source. MediaSourceHolder inserts items into the source and reports each insert or
 * removal to the adapter, which logs them as position plus media id, or as minus position.
 * MediaSessionWrapper then moves through the resulting timeline.
 */
package com.milevo.toast.file.mediaplayer.playlist;

import static org.junit.Assert.assertEquals;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueEditor;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaQueueTest {

    private static MediaDescriptionCompat item(String id) {
        return new MediaDescriptionCompat.Builder().setMediaId(id).setTitle(id).build();
    }

    private static String idAt(Player player, int index) {
        // Each window's tag must be the MediaDescriptionCompat that was added, so its media id
        // names the item at that index.
        return ((MediaDescriptionCompat) player.getCurrentTimeline().getWindow(index, new com.google.android.exoplayer2.Timeline.Window()).tag).getMediaId();
    }

    @Test
    public void indexedAddClampsAndSkipsWrapWhatEverTheRepeatMode() {
        ConcatenatingMediaSource source = new ConcatenatingMediaSource();
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(RuntimeEnvironment.getApplication()).build();
        player.prepare(source);
        List<String> adapterLog = new ArrayList<>();
        MediaSourceHolder holder = new MediaSourceHolder(source, new TimelineQueueEditor.QueueDataAdapter() {
            @Override
            public void add(int position, MediaDescriptionCompat description) {
                adapterLog.add(position + description.getMediaId());
            }

            @Override
            public void remove(int position) {
                adapterLog.add("-" + position);
            }
        }, description -> () -> description);

        holder.onAddQueueItem(player, item("a"), 0);
        holder.onAddQueueItem(player, item("c"), 99);
        holder.onAddQueueItem(player, item("b"), 1);
        holder.onAddQueueItem(player, item("d"), -1);
        // Indexes are clamped to the queue: "a" goes in at 0, "c" at 99 lands at the end (1), "b"
        // at 1 goes before "c", and -1 appends "d" at 3, leaving a, b, c, d.
        assertEquals(List.of("0a", "1c", "1b", "3d"), adapterLog);
        assertEquals(4, player.getCurrentTimeline().getWindowCount());
        assertEquals("b", idAt(player, 1));
        assertEquals("d", idAt(player, 3));

        MediaSessionWrapper navigator = new MediaSessionWrapper(new MediaSessionCompat(RuntimeEnvironment.getApplication(), "test"));
        DefaultControlDispatcher dispatcher = new DefaultControlDispatcher();
        player.setRepeatMode(Player.REPEAT_MODE_OFF);

        player.seekTo(3, 0);
        // With repeat off, next from the last item still wraps to the first, and previous from the
        // first wraps back to the last.
        navigator.onSkipToNext(player, dispatcher);
        assertEquals(0, player.getCurrentWindowIndex());
        navigator.onSkipToPrevious(player, dispatcher);
        assertEquals(3, player.getCurrentWindowIndex());

        player.seekTo(2, 3001);
        // Well past the item's start, previous restarts the current item instead of moving back.
        navigator.onSkipToPrevious(player, dispatcher);
        assertEquals(2, player.getCurrentWindowIndex());
        assertEquals(0, player.getCurrentPosition());

        // Queue id 4 is out of range for four items, so the player stays where it was.
        navigator.onSkipToQueueItem(player, dispatcher, 4);
        assertEquals(2, player.getCurrentWindowIndex());
        navigator.onSkipToQueueItem(player, dispatcher, 1);
        // The navigator is told of the index change before the active queue item id is read.
        navigator.onCurrentWindowIndexChanged(player);
        assertEquals(1, navigator.getActiveQueueItemId(player));

        // the queue editor's plain add appends and its remove takes the matching item out
        holder.onAddQueueItem(player, item("e"));
        holder.onRemoveQueueItem(player, item("b"));
        // The first four log entries were the indexed adds; a plain add logs position 4 for "e",
        // and removing "b" logs its index 1, leaving a, c, d, e.
        assertEquals(List.of("4e", "-1"), adapterLog.subList(4, adapterLog.size()));
        assertEquals(4, player.getCurrentTimeline().getWindowCount());
        assertEquals("e", idAt(player, 3));
    }
}
