/*
 * Applies single-item queue edits and a playlist-replacement command to a
 * ConcatenatingMediaSource, telling the QueueDataAdapter about each add or remove first. The
 * command reads MediaPlayerManager's remote items for a parent path, can insert one added item,
 * and makes a source for every item through the MediaSourceFactory. It then rebuilds the
 * concatenation. If the playing media id is in the new list, the playing entry stays and the other
 * entries are removed and re-added around it; otherwise the source is cleared and refilled. Each
 * rebuild step runs in a Handler callback after the previous modification completes.
 */
package com.milevo.toast.file.mediaplayer.playlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Pair;

import com.google.android.exoplayer2.ext.mediasession.TimelineQueueEditor;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ControlDispatcher;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.mediaplayer.MediaPlayerManager;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

public class MediaSourceHolder
    implements com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector.QueueEditor {

    private final ConcatenatingMediaSource mediaSource;
    private final TimelineQueueEditor.QueueDataAdapter listener;
    private final TimelineQueueEditor.MediaSourceFactory mediaSourceFactory;
    /**
     * Compares descriptions by media id only.
     */
    private final TimelineQueueEditor.MediaIdEqualityChecker playlistMapper;
    /**
     * Taken once from the singleton at construction.
     */
    private final MediaPlayerManager mediaPlayer;

    public MediaSourceHolder(ConcatenatingMediaSource mediaSource, TimelineQueueEditor.QueueDataAdapter listener, TimelineQueueEditor.MediaSourceFactory mediaSourceFactory) {
        this.mediaSource = mediaSource;
        this.listener = listener;
        this.mediaSourceFactory = mediaSourceFactory;
        this.playlistMapper = new TimelineQueueEditor.MediaIdEqualityChecker();
        this.mediaPlayer = MediaPlayerManager.getInstance();
    }

    @Override
    public void onRemoveQueueItem(@NonNull Player player, @NonNull MediaDescriptionCompat src) {
        final int size = mediaSource.getSize();
        for (int i = 0; i < size; i++) {
            // A source whose tag is not a description is skipped. Matching is by media id, so the
            // first entry with src's id is removed even if its other fields differ. The adapter is
            // told before the source changes, while i still names the same entry in both lists.
            Object tag = mediaSource.getMediaSource(i).getTag();
            if ((!(tag instanceof MediaDescriptionCompat))
                || (!playlistMapper.equals((MediaDescriptionCompat) tag, src))) {
                continue;
            }

            // remove browser items
            listener.remove(i);

            // The toast is shown and the entry is still removed, leaving the concatenation empty.
            if (size == 1) {
                // the only item in the queue is being removed
                MessageHelper.showToastRes(R.string.message_remove_playing_item);
            }

            // remove exoplayer items
            mediaSource.removeMediaSource(i);

            // Only the first match is removed. This also keeps size and i valid, since the loop ends
            // right after the entry is removed.
            break;
        }
    }

    @Override
    public void onAddQueueItem(@NonNull Player player, @NonNull MediaDescriptionCompat src) {
        // Any index outside 0..getSize()-1 is clamped to getSize() in the overload below, so this
        // appends when getWindowCount() is at least getSize().
        onAddQueueItem(player, src, player.getCurrentTimeline().getWindowCount());
    }

    @Override
    public void onAddQueueItem(@NonNull Player player, @NonNull MediaDescriptionCompat src, int index) {
        if (mediaSource != null) {
            if ((index < 0) || (index >= mediaSource.getSize())) {
                // Example: with 3 sources, -1 or 5 becomes 3 and the item is appended, while 1
                // inserts it before the current second entry.
                index = mediaSource.getSize();
            }
            MediaSource mediaSourceItem = mediaSourceFactory.createMediaSource(src);
            // The listener is given the index after clamping, so it matches the position passed to
            // addMediaSource.
            listener.add(index, src);

            mediaSource.addMediaSource(index, mediaSourceItem);
        }
    }

    /**
     * Optional item to splice into the replacement list, read from the command extras; a position
     * of -1 or a null item means there is none.
     */
    private static class AddRequest {

        private final int position;
        private final MediaBrowserCompat.MediaItem item;

        public AddRequest(int position, MediaBrowserCompat.MediaItem item) {
            this.position = position;
            this.item = item;
        }

    }

    /**
     * Runs after the entries before the playing one are gone, so the playing entry is at 0.
     * Everything after it is removed, then appendAndReinsert puts appendFrontItems at 0 and
     * appendTailItems at the end, giving front + playing + tail. With one entry or none there is
     * nothing to remove.
     */
    private void reinsertTail(final Handler handler, final List appendFrontItems,
                              final List appendTailItems) {
        int size = mediaSource.getSize();
        if (size > 1) {
            mediaSource.removeMediaSourceRange(1, size, handler, () ->
                appendAndReinsert(appendFrontItems, handler, appendTailItems)
            );
        } else {
            mediaSource.addMediaSources(0, appendFrontItems, handler, () ->
                appendTail(appendTailItems)
            );
        }
    }

    private void trimQueueTail(List queueItems) {
        int queueSize = mediaSource.getSize();
        // One more than the item count, to allow for the entry left at index 0. Example: 3 queue
        // items give 4, so entries 4..queueSize go to removeMediaSourceRange.
        int restrictedSize = queueItems.size() + 1;
        if (queueSize > restrictedSize) {
            mediaSource.removeMediaSourceRange(restrictedSize, queueSize);
        }
    }

    /**
     * lastPlayedIndex is the playing media's position in the concatenation before it was cleared,
     * reused as an index into the refilled one.
     */
    private void seekOrSkipNext(final int lastPlayedIndex, Player exoPlayer) {
        // 0 and -1 both fall through to next(). An index not below getSize() does too.
        if ((lastPlayedIndex > 0) && (mediaSource.getSize() > lastPlayedIndex)) {
            exoPlayer.seekTo(lastPlayedIndex, 0);
        } else {
            exoPlayer.next();
        }
    }

    private void appendItems(List items) {
        mediaSource.addMediaSources(items);
    }

    /**
     * The first list goes in at index 0, and the second is appended at the end only after that
     * insertion completes.
     */
    private void appendAndReinsert(List appendTailItems, Handler handler,
                                   List appendGreedyHeadItems) {
        mediaSource.addMediaSources(0, appendTailItems, handler, () ->
            appendItems(appendGreedyHeadItems));
    }

    private void appendTail(List items) {
        mediaSource.addMediaSources(items);
    }

    private void prepareAndSeek(List queueItems, Handler handler, int position,
                                Player exoPlayer) {
        // Seeks only after the handler reports the sources added, when the target index exists.
        mediaSource.addMediaSources(queueItems, handler, () -> seekOrSkipNext(position, exoPlayer));
    }

    private void replacePlaylist(Player player, Bundle extras) {
        // A missing EXTRA_PARENT_PATH reads as "Unknown", and the command then changes nothing,
        // though onCommand still reports it handled.
        String parentPath = extras.getString("EXTRA_PARENT_PATH", "Unknown");
        if (ObjectsCompat.equals(parentPath, "Unknown")) {
            return;
        }
        // The added item is inserted into the list getRemoteItems returns.
        List<MediaBrowserCompat.MediaItem> mediaList = mediaPlayer.getRemoteItems(parentPath);

        AddRequest addRequest = readAddRequest(extras);
        if ((addRequest.position >= 0) && (addRequest.item != null)) {
            int position = addRequest.position;
            // When isInvalidIndex reports the position as unusable for this list, the item is
            // appended instead.
            if (CollectionUtils.isInvalidIndex(position, mediaList)) {
                mediaList.add(addRequest.item);
            } else {
                mediaList.add(position, addRequest.item);
            }
        }

        String lastPlayedMediaId = getCurrentMediaId(player);
        Pair<List<MediaSource>, Integer> result =
            toSourcesAndFindIndex(mediaList, lastPlayedMediaId);

        List<MediaSource> mediaSources =
            result.first == null ? new ArrayList<>() : result.first;
        int mediaIdPosition =
            result.second == null ? -1 : result.second;
        // The playing media id is located twice: in the new list (mediaIdPosition) and in the
        // current concatenation (lastPlayedIndex).
        int lastPlayedIndex =
            indexOfMediaId(lastPlayedMediaId);

        Handler handler = new Handler();

        try {
            // Three cases: an id missing from the new list clears and refills the source, seeking
            // to lastPlayedIndex; an id first in the new list goes to removeFirstItem; otherwise
            // splitReplace keeps the playing entry with new items before and after it.
            if ((mediaIdPosition == -1) ||
                CollectionUtils.isInvalidIndex(mediaIdPosition, mediaSources)) {
                prepareQueue(player, mediaSources, lastPlayedIndex, handler);
            } else if (mediaIdPosition == 0) {
                removeFirstItem(mediaSources, lastPlayedIndex, handler);
            } else {
                splitReplace(mediaSources, lastPlayedIndex, mediaIdPosition, handler);
            }
        } catch (Exception e) {
            BaseLog.d("Replace Playlist Error - ", e);

            // The fallback refills from scratch and passes -1, so seekOrSkipNext calls next()
            // instead of seeking.
            prepareQueue(player, mediaSources, -1, handler);
        }
    }

    private void prepareQueue(Player player, List<MediaSource> mediaSources, int lastPlayedIndex,
                              Handler handler) {
        mediaSource.clear(handler, () ->
            prepareAndSeek(mediaSources, handler, lastPlayedIndex, player));
    }

    private void splitReplace(List<MediaSource> mediaSources, int lastPlayedIndex, int mediaIdPosition,
                              Handler handler) {
        int onAfterTargetIndex = mediaIdPosition + 1;
        // Example: a new list [A,B,P,C] with P at 2 gives head [A,B] and tail [C]; P's new source
        // is dropped because the existing playing entry is kept.
        List prefetchedHead = mediaSources.subList(0, mediaIdPosition);
        List prefetchedTail =  (onAfterTargetIndex < mediaSources.size()) ?
            mediaSources.subList(onAfterTargetIndex, mediaSources.size()) : new ArrayList<>();
        // Removes the entries before the playing one, moving it to index 0.
        mediaSource.removeMediaSourceRange(0, lastPlayedIndex, handler, () ->
            reinsertTail(handler, prefetchedHead, prefetchedTail));
    }

    private void removeFirstItem(List<MediaSource> mediaSources, int lastPlayedIndex,
                                 Handler handler) {
        // The new list's first source matches the playing entry, which stays in place, so the new
        // one is dropped.
        mediaSources.remove(0);
        if (lastPlayedIndex > 0) {
            mediaSource.removeMediaSourceRange(0, lastPlayedIndex);
        }

        if (mediaSources.isEmpty()) {
            // Only the playing entry is still wanted, so everything after it is removed.
            int validSize = mediaSource.getSize();
            if (validSize > 1) {
                mediaSource.removeMediaSourceRange(1, validSize);
            }
        } else {
            // Example: new list [P,B,C] and current [X,P,Y,Z] with lastPlayedIndex 1: removing
            // 0..1 gives [P,Y,Z], inserting at 1 gives [P,B,C,Y,Z], and trimQueueTail (2 items, so
            // 3) removes 3..5, leaving [P,B,C].
            mediaSource.addMediaSources(1, mediaSources, handler, () -> trimQueueTail(mediaSources));
        }
    }

    private String getCurrentMediaId(Player player) {
        Object tag = player.getCurrentTag();
        return (tag instanceof MediaDescriptionCompat) ?
            ((MediaDescriptionCompat) tag).getMediaId() : "";
    }

    /**
     * Returns the first entry whose tag description has this media id, or -1.
     */
    private int indexOfMediaId(String mediaId) {
        int validSize = mediaSource.getSize();
        for (int i = 0; i < validSize; i++) {
            Object backupTag = mediaSource.getMediaSource(i).getTag();
            if ((backupTag instanceof MediaDescriptionCompat) &&
                (ObjectsCompat.equals(((MediaDescriptionCompat) backupTag).getMediaId(), mediaId))) {
                return i;
            }
        }
        return -1;
    }

    private AddRequest readAddRequest(Bundle extras) {
        int position = extras.getInt("EXTRA_ADDED_POSITION", -1);
        MediaBrowserCompat.MediaItem item =
            extras.getParcelable("EXTRA_ADDED_ITEM");

        return new AddRequest(position, item);
    }

    /**
     * Every item gets a source; when several share the media id, the loop keeps the last index.
     * Example: matches at 1 and 4 give 4.
     */
    private Pair<List<MediaSource>, Integer> toSourcesAndFindIndex(
        List<MediaBrowserCompat.MediaItem> mediaList, String mediaId) {
        List<MediaSource> mediaQueue = new ArrayList<>();
        int mediaIdIndex = -1;
        for (int i = 0; i < mediaList.size(); i++) {
            MediaBrowserCompat.MediaItem item = mediaList.get(i);
            mediaQueue.add(mediaSourceFactory.createMediaSource(item.getDescription()));

            if (ObjectsCompat.equals(item.getMediaId(), mediaId)) {
                mediaIdIndex = i;
            }
        }
        return Pair.create(mediaQueue, mediaIdIndex);
    }

    @Override
    public boolean onCommand(@NonNull Player player, @NonNull ControlDispatcher controlDispatcher,
                     @NonNull String command, @Nullable Bundle extras,
                     @Nullable ResultReceiver cb) {
        // Only ACTION_REPLACE_PLAYLIST_SILENCE with non-null extras is handled; everything else
        // returns false.
        if (ObjectsCompat.equals(
            "ACTION_REPLACE_PLAYLIST_SILENCE", command) &&
            (extras != null)) {
            replacePlaylist(player, extras);
            return true;
        }

        return false;
    }

}
