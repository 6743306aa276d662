/*
 * Singleton bridge between UI code and MediaPlaybackService: the constructor starts a
 * MediaBrowserCompat connection, onConnected builds a MediaControllerCompat and restores saved
 * shuffle and repeat modes, and controllerCallback turns session changes into LiveData values that
 * observers read. Commands from the UI go through the controller's transport controls or custom
 * commands, and each needs onConnected to have run first, because mediaController is null before
 * that. Playlist edits update PlaylistCacheStore and, when the session accepts queue commands, the
 * session queue too; playlistStore is a static TitleSource shared by every instance.
 */
package com.milevo.toast.file.mediaplayer;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.preferences.MediaPreferences;
import com.milevo.toast.file.application.service.MediaPlaybackService;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsCustomClickEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.MediaItems;
import com.milevo.toast.file.mediaplayer.playlist.TitleSource;
import com.milevo.toast.file.model.local.mediaplayer.PlaylistCache;
import com.milevo.toast.file.remote.model.FileInfo;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

/**
 * Process-wide client of MediaPlaybackService. It creates a MediaControllerCompat once the browser
 * connects and republishes session state through LiveData.
 */
public class MediaSessionConnection {

    /**
     * Created lazily by getInstance and replaced only by resetInstance.
     */
    private static MediaSessionConnection instance;

    /**
     * Static, so it survives resetInstance and serves every instance; set only through
     * setPlaylistStore.
     */
    private static TitleSource playlistStore;

    /**
     * Posted when the session reports no state or empty metadata, so observers always receive a
     * non-null value.
     */
    public static final PlaybackStateCompat EMPTY_PLAYBACK_STATE = new PlaybackStateCompat.Builder()
            .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
            .build();

    /**
     * Carries an empty media id and a zero duration, so reading either key never yields a missing
     * value.
     */
    public static final MediaMetadataCompat EMPTY_METADATA = new MediaMetadataCompat.Builder()
            .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, "")
            .putLong(MediaMetadata.METADATA_KEY_DURATION, 0L)
            .build();

    /**
     * Replaced on every onConnected and never cleared, so after a suspend or session destruction
     * it still refers to the last controller.
     */
    @Nullable
    private MediaControllerCompat mediaController;

    /**
     * Null only when the MediaBrowserCompat constructor threw; subscribe and unsubscribe then do
     * nothing.
     */
    @Nullable
    private MediaBrowserCompat mediaBrowser;

    private final MediaBrowserCompat.ConnectionCallback    browserCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            // mediaBrowser is null here if its construction threw in the constructor.
            if (mediaBrowser == null) {
                return;
            }
            Context context = AppApplication.appContext;
            // The session token is only valid once the browser is connected, which is why the
            // controller is built here and not in the constructor.
            mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
            mediaController.registerCallback(controllerCallback);

            // Persisted shuffle and repeat modes are pushed into the session on every connect.
            MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
            if (controls != null) {
                // The saved boolean becomes 1 or 0, matching the values onShuffleModeChanged reads
                // back.
                controls.setShuffleMode((MediaPreferences.isShuffleMode() ? 1 : 0));
                controls.setRepeatMode(MediaPreferences.getRepeatMode());
            }
            // postValue lets these callbacks run off the main thread; observers receive only
            // the latest value.
            isConnected.postValue(true);
        }

        @Override
        public void onConnectionSuspended() {
            // mediaController is left set, so isConnected turning false is the only signal of the
            // loss.
            isConnected.postValue(false);
        }

        @Override
        public void onConnectionFailed() {
            isConnected.postValue(false);
        }
    };

    /**
     * Maps session events onto the LiveData fields below and mirrors shuffle and repeat changes
     * into MediaPreferences, so they are restored on the next connect.
     */
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // A null state becomes EMPTY_PLAYBACK_STATE (STATE_NONE at position 0) rather than a
            // null LiveData value.
            if (state == null) {
                playbackState.postValue(EMPTY_PLAYBACK_STATE);
            } else {
                playbackState.postValue(state);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Empty metadata also clears queueSubtitle. Non-empty metadata leaves queueSubtitle
            // unchanged.
            if ((metadata == null) || (metadata.getBundle().isEmpty())) {
                MediaSessionConnection.this.metadata.postValue(EMPTY_METADATA);
                MediaSessionConnection.this.queueSubtitle.postValue("");
            } else {
                MediaSessionConnection.this.metadata.postValue(metadata);
            }
        }

        @Override
        public void onQueueTitleChanged(CharSequence title) {
            // A null title is posted as is; only playback state and metadata get placeholders.
            MediaSessionConnection.this.queueTitle.postValue(title);
        }

        @Override
        public void onShuffleModeChanged(int shuffleMode) {
            // Only the value 1 is stored as shuffle enabled; every other value is stored as
            // disabled.
            MediaPreferences.setShuffleMode((shuffleMode == 1));
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // The mode is persisted first, then the session is told through
            // ACTION_REPEAT_MODE_CHANGED.
            MediaPreferences.setRepeatMode(repeatMode);

            if (mediaController != null) {
                // Sent with no extras and no result receiver, so the command carries only its
                // name.
                mediaController.sendCommand("ACTION_REPEAT_MODE_CHANGED",
                                                 null,
                                                 null);
            }
        }

        @Override
        public void onSessionDestroyed() {
            // Treated as a suspended connection, so isConnected becomes false.
            browserCallback.onConnectionSuspended();
        }
    };

    /**
     * Holds no value until the first post, so observers get nothing before the browser reports a
     * connection result.
     */
    private final MutableLiveData<Boolean>                  isConnected     = new MutableLiveData<>();
    private final MutableLiveData<PlaybackStateCompat>      playbackState   = new MutableLiveData<>();
    private final MutableLiveData<MediaMetadataCompat>      metadata        = new MutableLiveData<>();
    private final MutableLiveData<CharSequence>             queueTitle      = new MutableLiveData<>();
    private final MutableLiveData<CharSequence>             queueSubtitle   = new MutableLiveData<>();

    /**
     * Failures are only logged. The instance is then left without a browser and never posts
     * isConnected.
     */
    private MediaSessionConnection(final Context context,
                                final ComponentName serviceComponent) {
        try {
            // browserCallback is already assigned here because field initializers run before the
            // constructor body.
            this.mediaBrowser = new MediaBrowserCompat(context,
                                                                   serviceComponent,
                                                                   browserCallback,
                                                                   null);
            // mediaController stays null until onConnected runs, so every method that needs it
            // returns early before that.
            this.mediaBrowser.connect();

        } catch (Exception ex) {
            BaseLog.d(ex);
        }
    }

    /**
     * Null is ignored, and the previous store is kept.
     */
    public static void setPlaylistStore(TitleSource titleSource) {
        // Because null is dropped, a store once set can be replaced but never cleared.
        if (titleSource == null) {
            return;
        }
        playlistStore = titleSource;
    }

    /**
     * The session queue is updated only when the store accepted the item (index above -1) and the
     * session handles queue commands. Otherwise only the store changes.
     */
    private void addToQueue(FileInfo fileInfo) {
        // Before connection neither the store nor the session changes.
        if (mediaController == null) {
            return;
        }
        String mediaId = fileInfo.getKey();
        String subtitle = fileInfo.getObjectName();
        // The store returns the position it used, for example 3, and that same position is passed
        // to addQueueItem so both lists stay aligned.
        int addedIdx = PlaylistCacheStore.addPlaylistCache(mediaId, PlaylistCache.fromFileInfo(fileInfo));
        if (addedIdx > -1) {
            if (supportsQueueEdit()) {
                Context context = AppApplication.appContext;
                // Metadata is built from the key as media id and the object name as subtitle, and
                // only its description is sent to the session.
                MediaMetadataCompat metadataCompat = MediaItems.extractMetadata(context, mediaId, subtitle);
                MediaDescriptionCompat description = metadataCompat.getDescription();
                mediaController.addQueueItem(description, addedIdx);
            }
        }
    }

    /**
     * synchronized, so concurrent first calls share one instance.
     */
    public static synchronized MediaSessionConnection getInstance() {
        // AppApplication.appContext must already be set when the first call arrives.
        if (instance == null) {
            Context context = AppApplication.appContext;
            instance = new MediaSessionConnection(context,
                                                            new ComponentName(context,
                                                                              MediaPlaybackService.class));
        }
        return instance;
    }

    /**
     * Always builds a new instance, even when one exists. Callers still holding the old instance
     * keep using it.
     */
    public static synchronized void resetInstance(final ComponentName serviceComponent) {
        Context context = AppApplication.appContext;
        // Builds a browser for the given component, which need not be MediaPlaybackService, and
        // starts connecting at once.
        instance = new MediaSessionConnection(context, serviceComponent);
    }

    /**
     * Reads the session flags on every call, so a change in the session's flags is seen without
     * reconnecting.
     */
    private boolean supportsQueueEdit() {
        if (mediaController == null) {
            return (false);
        }

        // Queue edits require FLAG_HANDLES_QUEUE_COMMANDS on the session.
        return ((mediaController.getFlags() & MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS) != 0);
    }

    /**
     * Only the bundle reaches the session, under ACTION_REPLACE_PLAYLIST_SILENCE with no result
     * receiver.
     */
    private void replacePlaylist(Bundle bundle, List<MediaBrowserCompat.MediaItem> items) throws Exception {
        if (mediaController == null) {
            return;
        }

        mediaController.sendCommand("ACTION_REPLACE_PLAYLIST_SILENCE",
                                         bundle,
                                         null);
    }

    /**
     * Passes the mode number through unchanged, while setShuffleEnabled maps a boolean to 1 or 0.
     */
    public void setShuffleMode(int shuffleMode) {
        if ((mediaController == null) || (getTransportControls() == null)) {
            return;
        }

        getTransportControls().setShuffleMode(shuffleMode);
    }

    public void setShuffleEnabled(final boolean shuffleEnabled) {
        if (getTransportControls() == null) {
            return;
        }

        getTransportControls().setShuffleMode((shuffleEnabled ? 1 : 0));
    }

    /**
     * Gated only on mediaBrowser, not on mediaController, so it runs even before onConnected.
     */
    public void subscribe(final String parentId,
                          final MediaBrowserCompat.SubscriptionCallback callback) {
        if (mediaBrowser == null) {
            return;
        }

        mediaBrowser.subscribe(parentId, callback);
    }

    public void toggleQueueItem(FileInfo fileInfo) {
        if (mediaController == null) {
            return;
        }
        // fileInfo must not be null; its key is the media id used in both the store and the
        // session queue.
        String mediaId = fileInfo.getKey();
        // Membership in PlaylistCacheStore decides between add and remove, and the matching
        // analytics event is logged either way.
        if (PlaylistCacheStore.getMediaIds().contains(mediaId)) {
            removeFromQueue(mediaId);
            FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.AUDIO_PLAYLIST_REMOVE);
        } else {
            addToQueue(fileInfo);
            FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.AUDIO_PLAYLIST_ADD);
        }
    }

    public void unsubscribe(final String parentId) {
        // An empty or null parentId is ignored.
        if ((mediaBrowser == null) || (TextUtils.isEmpty(parentId))) {
            return;
        }
        mediaBrowser.unsubscribe(parentId);
    }

    /**
     * If setPlaylistStore has not been called, the NullPointerException is caught and an empty
     * MutableLiveData is returned. That LiveData is never updated.
     */
    public LiveData<CharSequence>                 getPlaylistTitle() {
        // Returns the store's own LiveData, so observers follow title changes made through the
        // store.
        LiveData<CharSequence> title = null;
        try {
            title = playlistStore.getTitleLiveData();
        } catch (NullPointerException e) {
            BaseLog.d(e);
            title = new MutableLiveData<>();
        }
        return title;
    }

    public LiveData<MediaMetadataCompat>          getMetadata() {
        return this.metadata;
    }

    public LiveData<PlaybackStateCompat>          getPlaybackState() {
        return this.playbackState;
    }

    public LiveData<CharSequence>                 getQueueTitle() {
        return this.queueTitle;
    }

    /**
     * Null until onConnected runs, so callers must check the result before using it.
     */
    public MediaControllerCompat.TransportControls getTransportControls() {
        if (mediaController == null) {
            return (null);
        }
        return (mediaController.getTransportControls());
    }

    public LiveData<Boolean>                      isConnectedLiveData() {
        return this.isConnected;
    }

    public void removeFromQueue(String mediaId) {
        if (mediaController == null) {
            return;
        }
        // The store entry is removed even when the session cannot edit its queue.
        if (supportsQueueEdit()) {
            // The description is built from the media id alone, unlike addToQueue, which also
            // passes the subtitle.
            MediaMetadataCompat metadataCompat = MediaItems.createMetadata(mediaId);
            MediaDescriptionCompat description = metadataCompat.getDescription();
            mediaController.removeQueueItem(description);
        }

        PlaylistCacheStore.removePlaylistCache(mediaId);
    }

    public void sendCommand(String command, Bundle extras) {
        if ((mediaController == null) || (getTransportControls() == null)) {
            return;
        }

        // The key and extras are the file to play (MediaPlaybackPreparer.onPrepareFromMediaId reads them); a custom
        // action of that name reached no handler, so nothing played.
        getTransportControls().playFromMediaId(command, extras);
    }

    /**
     * Forwards the mode as given; onRepeatModeChanged persists it in MediaPreferences once the
     * session reports the change.
     */
    public void setRepeatMode(int repeatMode) {
        if (getTransportControls() == null) {
            return;
        }

        getTransportControls().setRepeatMode(repeatMode);
    }

    /**
     * The subscription is not kept. Load errors are only logged.
     */
    @SuppressLint("CheckResult")
    public void loadPlaylist(Bundle bundle) {
        // A bundle without EXTRA_PARENT_PATH loads from the path "Unknown".
        String encodedPath = bundle.getString("EXTRA_PARENT_PATH",
                                                              "Unknown");

        // 디렉토리 소스 생성
        MediaPlayerManager.getInstance()
                .loadRemoteItems(AppApplication.appContext,
                                 encodedPath)
                .subscribe((List<MediaBrowserCompat.MediaItem> items) -> {
                    // The same bundle that supplied the path is forwarded to the session, so
                    // EXTRA_PARENT_PATH goes along with it.
                    replacePlaylist(bundle, items);
                }, BaseLog::d);
    }
}
