/*
 * Media browser service that plays audio through ExoPlayer behind a MediaSessionCompat. onCreate
 * builds the session, then a controller on it, the noisy-audio receiver and notification factory,
 * the player, and finally the session connector, which needs the player, session and controller.
 * Controller callbacks go to updateForegroundState, which posts or cancels the playback
 * notification, enters or leaves the foreground, and registers or unregisters the noisy receiver.
 * onLoadChildren returns local items to the browser, and announces remote items through a session
 * command.
 */
package com.milevo.toast.file.application.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.milevo.toast.file.application.receiver.BecomingNoisyReceiver;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.mediaplayer.MediaPlaybackPreparer;
import com.milevo.toast.file.mediaplayer.MediaPlayerManager;
import com.milevo.toast.file.mediaplayer.MediaSessionConnection;
import com.milevo.toast.file.mediaplayer.metadata.MediaMetadataProvider;
import com.milevo.toast.file.mediaplayer.playlist.MediaControllerWrapper;
import com.milevo.toast.file.mediaplayer.playlist.MediaRepository;
import com.milevo.toast.file.mediaplayer.playlist.MediaSessionWrapper;
import com.milevo.toast.file.mediaplayer.playlist.MediaSourceHolder;
import com.milevo.toast.file.push.notification.MediaNotificationFactory;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class MediaPlaybackService extends MediaBrowserServiceCompat {
    /**
     * A shared singleton that loads local and remote items; one error type also clears it.
     */
    private final MediaPlayerManager playerManager = MediaPlayerManager.getInstance();
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat mediaController;
    private com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector mediaSessionConnector;
    private SimpleExoPlayer player;
    private NotificationManagerCompat notificationManager;
    private MediaNotificationFactory mediaNotification;
    private BecomingNoisyReceiver noisyReceiver;
    /**
     * Holds the loads started by onLoadChildren. It is cleared on each new load and on destroy.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Records whether startForeground has been called, so foreground state is entered and left
     * only once per playback cycle.
     */
    private boolean isForeground = false;

    @SuppressLint("SwitchIntDef")
    private void handlePlaybackError(ExoPlaybackException e) {
        //해당 부분에서 에러 처리
        switch (e.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                // For a source error, the current item is removed from the queue by its
                // description and playback is retried. Without metadata, nothing is done, and the
                // player is not stopped.
                if (mediaController != null && mediaController.getMetadata() != null) {
                    mediaController.removeQueueItem(mediaController.getMetadata().getDescription());
                    player.retry();
                }
                break;
            // This error type also clears the manager's state before stopping.
            case 4:
                playerManager.clearAll();
                player.stop();
                break;
            // Any other error type just stops the player.
            default:
                player.stop();
                break;
        }
    }

    private void initPlayer() {
        player = new SimpleExoPlayer.Builder(this).build();
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException e) {
                handlePlaybackError(e);
            }
        });

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(2)
                .setUsage(1)
                .build();
        // Passing true lets ExoPlayer manage audio focus for these attributes.
        player.setAudioAttributes(audioAttributes, true);
    }

    private void initMediaController() {
        if (mediaSession == null) {
            return;
        }

        // The controller is attached to this service's own session, so its callbacks report every
        // state and metadata change the connector publishes.
        mediaController = new MediaControllerCompat(this, mediaSession);
        mediaController.registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                updateForegroundState(state);
            }

            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                // A metadata change reuses the current playback state, so the notification is
                // rebuilt with the new track.
                updateForegroundState(mediaController.getPlaybackState());
            }
        });
    }

    private void initMediaSession() {
        PendingIntent pendingIntent;
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // If the launch intent can't be turned into a PendingIntent, the error is logged and
            // the session has no activity. The request code is the same number used below as the
            // notification id.
            pendingIntent = PendingIntent.getActivity(this, 45881, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            BaseLog.d(e);
            pendingIntent = null;
        }
        mediaSession = new MediaSessionCompat(this, "MediaPlaybackService");
        mediaSession.setActive(true);
        mediaSession.setFlags(4);

        if (pendingIntent != null) {
            mediaSession.setSessionActivity(pendingIntent);
        }

        // Publishing the token is what lets browser clients connect to this session.
        setSessionToken(mediaSession.getSessionToken());
    }

    private void initMediaSessionConnector() {
        // Needs all three objects from the earlier init steps; if any is missing, no connector is
        // built.
        if (player == null || mediaSession == null || mediaController == null) {
            return;
        }

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "toast.file"), null);
        com.google.android.exoplayer2.ext.mediasession.TimelineQueueEditor.MediaSourceFactory mediaSource = new MediaRepository(dataSourceFactory);
        // When the preparer builds a ConcatenatingMediaSource, its callback calls
        // attachMediaSource, which installs a queue editor over that source.
        MediaPlaybackPreparer mediaPlaybackPreparer = new MediaPlaybackPreparer(
                mediaController,
                playerManager,
                player,
                mediaSource,
                sourceBuilt -> attachMediaSource(mediaSource, sourceBuilt));

        mediaSessionConnector = new com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector(mediaSession);
        mediaSessionConnector.setPlayer(player);
        mediaSessionConnector.setPlaybackPreparer(mediaPlaybackPreparer);
        // Metadata shown by the session is taken from the controller.
        MediaMetadataProvider metadataProvider = new MediaMetadataProvider(mediaController, null);
        mediaSessionConnector.setMediaMetadataProvider(metadataProvider);

        MediaSessionWrapper playlistStore = new MediaSessionWrapper(mediaSession);
        mediaSessionConnector.setQueueNavigator(playlistStore);
        // The same playlist store is shared with MediaSessionConnection.
        MediaSessionConnection.setPlaylistStore(playlistStore);
    }

    private void initNoisyReceiverAndNotification() {
        notificationManager = NotificationManagerCompat.from(this);
        mediaNotification = new MediaNotificationFactory(this);

        try {
            // The receiver is bound to the session token. If creating it fails, the error is
            // logged and the field stays null.
            noisyReceiver = new BecomingNoisyReceiver(this, mediaSession.getSessionToken());
        } catch (Exception e) {
            BaseLog.d(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Order matters: the controller needs the session, and the connector needs the session,
        // the controller and the player.
        initMediaSession();
        initMediaController();
        initNoisyReceiverAndNotification();
        initPlayer();
        initMediaSessionConnector();
        // Resets the connection singleton so it points at this service's component.
        MediaSessionConnection.resetInstance(new ComponentName(this, MediaPlaybackService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released first, then pending loads are dropped, and only then is the
        // session deactivated and released.
        player.release();
        subscriptions.clear();
        mediaSession.setActive(false);
        mediaSession.release();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@androidx.annotation.NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root, with its hints passed back unchanged.
        return new BrowserRoot("/TOAST File", rootHints);
    }

    @Override
    public void onLoadChildren(@androidx.annotation.NonNull String parentId, @androidx.annotation.NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

        // 결과는 비동기로 전달합니다.
        result.detach();

        // Disposes loads still pending for an earlier parentId, so they cannot answer after this
        // request.
        subscriptions.clear();
        // The queue title is the parent id that was requested.
        mediaSession.setQueueTitle(parentId);

        // Only local items answer the browser. An error answers with null, so the detached result
        // is still completed.
        Disposable localSubscription = playerManager.loadLocalItems(this, parentId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result::sendResult, throwable -> result.sendResult(null));

        // Remote items do not reach the browser result; they trigger sendMediaPrepared on the main
        // thread, and their errors are ignored.
        Disposable remoteSubscription = playerManager.loadRemoteItems(this, parentId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(mediaItems -> sendMediaPrepared(parentId, mediaItems), throwable -> { });

        subscriptions.addAll(localSubscription, remoteSubscription);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //미디어 버튼을 누를 시 전달되는 부분에 대해 핸들링
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void attachMediaSource(com.google.android.exoplayer2.ext.mediasession.TimelineQueueEditor.MediaSourceFactory mediaSource, ConcatenatingMediaSource mediaSourceToAttach) {
        // Combines the built source, a wrapper around the controller and the source factory. Each
        // call replaces the connector's previous queue editor.
        MediaSourceHolder mediaSourceHolder = new MediaSourceHolder(
                mediaSourceToAttach,
                new MediaControllerWrapper(mediaController),
                mediaSource);

        mediaSessionConnector.setQueueEditor(mediaSourceHolder);
    }

    private void sendMediaPrepared(String parentId, List mediaItems) throws Exception {
        // An empty list sends no command. The items themselves are never sent; only the parent
        // path goes in the extras.
        if (mediaController == null || mediaItems.isEmpty()) {
            return;
        }

        Bundle extra = new Bundle();
        extra.putString("EXTRA_PARENT_PATH", parentId);
        mediaController.sendCommand("ACTION_MEDIA_PREPARED_ALL", extra, null);
    }

    private boolean isPlayingState(int state) {
        // Buffering counts as playing, so the notification and foreground state stay up while a
        // track loads.
        return state == PlaybackStateCompat.STATE_BUFFERING
                || state == PlaybackStateCompat.STATE_PLAYING;
    }


    private void updateForegroundState(PlaybackStateCompat state) {
        // A null state maps to -1, which is not a playing state, so it takes the else branch
        // below.
        int playbackStatus = state == null ? -1 : state.getState();

        Notification notification = null;
        // A notification is built only when there is a state, metadata with a description, and a
        // state other than STOPPED or NONE.
        if (state != null && mediaController.getMetadata() != null && mediaController.getMetadata().getDescription() != null) {
            if (playbackStatus != PlaybackStateCompat.STATE_STOPPED
                    && playbackStatus != PlaybackStateCompat.STATE_NONE) {
                try {
                    notification = mediaNotification.createNotification(mediaSession.getSessionToken());
                } catch (RemoteException re) {
                    BaseLog.w("Notify background playback error: ", re);
                }
            }
        }

        // Example: on the first PLAYING state with metadata, the noisy receiver is registered, the
        // notification is posted, the service starts itself and calls startForeground, and
        // isForeground becomes true. A later PLAYING state only posts the notification again.
        if (isPlayingState(playbackStatus)) {
            noisyReceiver.register();
            if (notification != null) {
                notificationManager.notify(45881, notification);
                if (!isForeground) {
                    // Starting itself makes the service started, not only bound, before it enters
                    // the foreground.
                    ContextCompat.startForegroundService(getApplicationContext(),
                            new Intent(getApplicationContext(), MediaPlaybackService.class));
                    startForeground(45881, notification);
                    isForeground = true;
                }
            }
        } else {
            noisyReceiver.unregister();
            if (isForeground) {
                // When paused with a notification, stopForeground(false) keeps the notification
                // visible; with no notification, it is removed.
                stopForeground(notification == null);
                isForeground = false;

                // Before Oreo, reaching STATE_NONE also stops the service.
                if (playbackStatus == PlaybackStateCompat.STATE_NONE) {
                    if (!VersionUtils.isOreoOrLater()) {
                        stopSelf();
                    }
                }

                // Posting again after leaving the foreground keeps the paused notification showing
                // the current state.
                if (notification != null) {
                    notificationManager.notify(45881, notification);
                }
            }
        }

        // Every case without a notification, such as a stopped state or missing metadata, removes
        // any notification with this id.
        if (notification == null) {
            notificationManager.cancel(45881);
        }
    }
}
