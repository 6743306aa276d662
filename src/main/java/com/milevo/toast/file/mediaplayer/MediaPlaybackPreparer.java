/*
 * Turns a play-by-media-id request from a media session into an ExoPlayer playlist.
 * onPrepareFromMediaId first takes the cached item list for the folder named in the extras, trying
 * the remote list and then the local one. It builds one concatenated source from that list. If the
 * requested id is not in the list, it creates an item for the id and inserts it, and also records
 * the item in the playlist cache store when the folder is the playlist. The player is then
 * prepared and moved to the requested item, and the listener is told. A later
 * ACTION_MEDIA_PREPARED_ALL command relays the recorded added item and position to the controller.
 */
package com.milevo.toast.file.mediaplayer;

import android.media.MediaMetadata;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueEditor;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ControlDispatcher;
import com.milevo.toast.file.common.util.MediaItems;
import com.milevo.toast.file.model.local.mediaplayer.PlaylistCache;
import com.milevo.toast.file.remote.RemoteConfig;

import java.util.List;

/**
 * Media Resource을 제공하는 클래스.
 */
public class MediaPlaybackPreparer implements MediaSessionConnector.PlaybackPreparer {

    /**
     * Used only to forward the replace-playlist command in onCommand.
     */
    private final MediaControllerCompat     controller;
    private final ExoPlayer                 player;
    private final TimelineQueueEditor.MediaSourceFactory            mediaSourceFactory;
    private final MediaPlayerManager repository;
    /**
     * Rebuilt on every onPrepareFromMediaId call. It stays null until the first such call, and
     * onCommand treats that as having no playlist.
     */
    private ConcatenatingMediaSource   playlistSource;

    private final OnMediaSourcePreparedListener listener;

    /* 재생 목록에 추가된 경우 아이템 및 인덱스 */
    @Nullable
    private MediaBrowserCompat.MediaItem addedItem     = null;
    /**
     * -1 and null mean the requested item was already in the browsed list. Both fields are reset
     * at the start of every onPrepareFromMediaId call.
     */
    private int       addedPosition = -1;

    public MediaPlaybackPreparer(final MediaControllerCompat controller,
                                 final MediaPlayerManager repository,
                                 final ExoPlayer player,
                                 final TimelineQueueEditor.MediaSourceFactory mediaSourceFactory,
                                 final OnMediaSourcePreparedListener listener) {
        this.controller = controller;
        this.repository = repository;
        this.player = player;
        this.mediaSourceFactory = mediaSourceFactory;
        this.listener = listener;
    }

    private MediaSource createMediaSource(final MediaBrowserCompat.MediaItem item) {
        MediaDescriptionCompat description = item.getDescription();
        // The description is rebuilt with a non-null Bundle, so the factory never receives null
        // extras. An item with no extras gets an empty Bundle.
        Bundle descriptionExtras = (description.getExtras() == null)? new Bundle(): description.getExtras();
        MediaDescriptionCompat newDescription = new MediaDescriptionCompat.Builder()
                .setDescription(description.getDescription())
                .setExtras(descriptionExtras)
                .setMediaId(description.getMediaId())
                .setMediaUri(description.getMediaUri())
                .setSubtitle(description.getSubtitle())
                .setTitle(description.getTitle())
                .build();
        return mediaSourceFactory.createMediaSource(newDescription);
    }

    /**
     * Builds one source per item, in list order. An empty list gives an empty ConcatenatingMediaSource.
     */
    private ConcatenatingMediaSource buildPlaylist(final List<MediaBrowserCompat.MediaItem> items) {
        ConcatenatingMediaSource source = new ConcatenatingMediaSource();
        for (MediaBrowserCompat.MediaItem item : items) {
            source.addMediaSource(createMediaSource(item));
        }
        return source;
    }

    @Nullable
    private MediaBrowserCompat.MediaItem createMediaItem(final String mediaId, final Bundle extras) {
        String title = extras.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, "unknown");
        String albumTitle = extras.getString(MediaMetadata.METADATA_KEY_ALBUM, "");
        String artist = extras.getString(MediaMetadata.METADATA_KEY_ARTIST, "unknown");
        // An id that maps to a null or empty local path produces no item, so that id is neither
        // played nor added.
        String localPath = RemoteConfig.toLocalPath(mediaId);
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        return MediaItems.createMediaItem(mediaId, localPath, title, artist, albumTitle);
    }

    private PlaylistCache createPlaylistCache(final String mediaId, final Bundle bundle) {
        String title = bundle.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, "unknown");
        // Missing keys fall back to -1 for numbers and to "unknown" or "" for strings. The cursor
        // position becomes the cache entry's id index.
        long lastModifiedOrId = bundle.getLong("EXTRA_MODIFIED_TIMESTAMP", -1L);
        long size = bundle.getLong("EXTRA_FILE_SIZE", -1L);
        int playlistIndex = bundle.getInt("EXTRA_CURSOR_POSITION", -1);
        String extension = bundle.getString("EXTRA_FILE_NAME", "");
        PlaylistCache cache = new PlaylistCache(mediaId, title, extension, lastModifiedOrId, size);
        cache.setIdIndex(playlistIndex);

        return cache;
    }

    @Override
    public long getSupportedPrepareActions() {
        // Only the media-id actions are advertised. Preparing from a search or a URI is accepted
        // but does nothing below.
        return (PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID);
    }

    /**
     * A plain prepare does nothing, because a playlist is built only from a media id.
     */
    @Override
    public void onPrepare(final boolean playWhenReady) {
    }

    @Override
    public void onPrepareFromMediaId(@NonNull final String mediaId,
                  final boolean playWhenReady,
                  @NonNull final Bundle extras) {

        // 이전 재생목록에 추가된 콘텐츠 정보 초기화
        this.addedPosition = -1;
        this.addedItem = null;
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }

        String encodedPath = extras.getString("EXTRA_PARENT_PATH", "Unknown");
        List<MediaBrowserCompat.MediaItem> remoteItems = repository.getRemoteItems(encodedPath);
        // The remote list is preferred. The local list is used only when the remote cache for the
        // path is empty or missing. Both lists come from MediaPlayerManager's caches, so nothing
        // is loaded here.
        if (remoteItems.isEmpty()) {
            remoteItems = repository.getLocalItems(encodedPath);
        }

        /*
        MediaBrowser가 조회한 결과 목록에 존재하는 경우 인덱스를 저장
        */
        int addedIdx = com.google.common.collect.Iterables.indexOf(remoteItems,
                                                              (MediaBrowserCompat.MediaItem item) -> {
                                                                  // Null entries never match and ids are compared
                                                                  // null-safely. The result is the index of the first
                                                                  // item with an equal media id, or -1 when none
                                                                  // matches.
                                                                  if (item == null) {
                                                                      return (false);
                                                                  }
                                                                  return (ObjectsCompat.equals(item.getMediaId(), mediaId));
                                                              });

        // 재생 목록 설정
        this.playlistSource = buildPlaylist(remoteItems);

        // MediaBrowser가 조회한 결과 목록에 없는 경우 재생 및 재생 목록에 추가
        MediaBrowserCompat.MediaItem item = null;
        // An item is added only when the request is missing from the browsed list. Example: the
        // list is [a,b,c], the request is d, the path is "Playlist" and the store returns 1. Then
        // d is inserted at index 1, and the player seeks there.
        if (addedIdx == -1) {
            item = createMediaItem(mediaId, extras);
            if (item != null) {
                if (ObjectsCompat.equals(encodedPath, "Playlist")) {
                    PlaylistCache newCache = createPlaylistCache(mediaId, extras);
                    // The store's returned index is used both as the reported added position and
                    // as the insert index in the player's playlist.
                    this.addedPosition = PlaylistCacheStore.addPlaylistCache(mediaId, newCache);
                    addedIdx = addedPosition;
                }
                // An index equal to getSize() appends at the end. Any other out-of-range index is
                // clamped to 0. For example, -1, or a store index of 5 when getSize() returns 3, both
                // insert at 0.
                if (addedIdx < 0 || addedIdx > playlistSource.getSize()) {
                    addedIdx = 0;
                }
                playlistSource.addMediaSource(addedIdx, createMediaSource(item));
                // For paths other than "Playlist", addedItem is set while addedPosition stays -1.
                this.addedItem = item;
            }
        }

        // exoplayer에 재생 여부 및 재생 목록을 설정함.
        player.setPlayWhenReady(playWhenReady);
        // The player is prepared after the insertion so it sees the final list.
        player.prepare(playlistSource);

        // The guard keeps the seek in range. If the id was not found and no item could be created,
        // addedIdx is -1, so no seek happens and playback starts at the default position.
        if (addedIdx >= 0 && addedIdx < playlistSource.getSize()) {
            player.seekTo(addedIdx, 0);
        }

        // 완료 이벤트 전송
        this.listener.onMediaSourcePrepared(playlistSource);
    }

    @Override
    public void onPrepareFromSearch(@NonNull String mediaId, boolean playWhenReady,
                  @NonNull Bundle extras) {

    }

    @Override
    public boolean onCommand(@NonNull Player player, @NonNull ControlDispatcher controlDispatcher,
                     @NonNull String command, Bundle extras,
                     ResultReceiver cb) {

        // 재생 목록이 없거나 비어있는 경우
        if ((this.playlistSource == null) || (this.playlistSource.getSize() == 0)) {
            // Returning false tells the connector that this preparer did not handle the command.
            return (false);
        }

        if (ObjectsCompat.equals(command, "ACTION_MEDIA_PREPARED_ALL")) {
            // The caller's own extras are reused, with the added position and item written into
            // them. They are forwarded with the caller's ResultReceiver under a different command
            // name.
            extras.putInt("EXTRA_ADDED_POSITION", this.addedPosition);
            extras.putParcelable("EXTRA_ADDED_ITEM", this.addedItem);
            this.controller.sendCommand("ACTION_REPLACE_PLAYLIST_SILENCE",
                                             extras,
                                             cb);
            return (true);
        }

        return (false);
    }

    @Override
    public void onPrepareFromUri(@NonNull Uri uri, boolean playWhenReady,
                  @NonNull Bundle extras) {

    }

    // 재생 목록 준비가 완료되었음을 알리는 콜백을 정의.
    public interface OnMediaSourcePreparedListener {
        /**
         * Receives the same ConcatenatingMediaSource the player was just prepared with, after any
         * seek.
         */
        void onMediaSourcePrepared(ConcatenatingMediaSource playlist);
    }
}
