/*
 * Forwards queue edits to MediaPlayerManager so that its remote item list follows the playback
 * queue, using the controller's queue title as the key. add wraps the description in a playable
 * MediaItem and inserts it at the given index, and remove deletes the entry at an index.
 * MediaSourceHolder calls both before it changes its ConcatenatingMediaSource, so the indices
 * match that source at the time of the call.
 */
package com.milevo.toast.file.mediaplayer.playlist;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ext.mediasession.TimelineQueueEditor;
import com.milevo.toast.file.mediaplayer.MediaPlayerManager;

/**
 * Mirrors queue insertions and removals into MediaPlayerManager's remote items, keyed by
 * controller.getQueueTitle().
 */
public class MediaControllerWrapper
    implements TimelineQueueEditor.QueueDataAdapter {

    private final MediaControllerCompat controller;

    public MediaControllerWrapper(MediaControllerCompat controller) {
        this.controller = controller;
    }

    @Override
    public void add(int index, @NonNull MediaDescriptionCompat src) {
        // Without a controller, or when getQueueTitle() is empty, the change is not recorded anywhere.
        if (controller == null) {
            return;
        }

        CharSequence mediaId = controller.getQueueTitle();
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }

        MediaPlayerManager manager = MediaPlayerManager.getInstance();
        // The index is passed through unchanged; MediaSourceHolder has already clamped it to
        // 0..getSize().
        manager.insertRemoteItem(
            mediaId.toString(),
            index,
            new MediaBrowserCompat.MediaItem(src, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
        );
    }

    @Override
    public void remove(int index) {
        if (controller == null) {
            return;
        }

        CharSequence mediaId = controller.getQueueTitle();
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }

        MediaPlayerManager manager = MediaPlayerManager.getInstance();
        manager.removeRemoteItem(mediaId.toString(), index);
    }
}
