/*
 * Bridges a media session connection's playback state and metadata into screen-level LiveData for
 * now playing, view state and position, and turns user actions into transport commands. The
 * playback position is polled every second on the main thread. playFile takes one of two paths. If
 * the file's parent path is already the session's queue and it has items, it sends the play
 * command at once. Otherwise it stores the selection, adds album and artist tags to the extras,
 * subscribes to the parent path and sends the command only after the children load. Callers pair
 * registerEventBus and unregisterEventBus so that remote delete events for the current device
 * remove items from the queue.
 */
package com.milevo.toast.file.view.local.audioplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.util.MediaItems;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.mediaplayer.MediaPlayerManager;
import com.milevo.toast.file.mediaplayer.MediaSessionConnection;
import com.milevo.toast.file.mediaplayer.PlaylistCacheStore;
import com.milevo.toast.file.model.FileObject;
import com.milevo.toast.file.model.local.mediaplayer.NowPlayingMetadata;
import com.milevo.toast.file.model.local.mediaplayer.PlaylistCache;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteDeleteFileEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Connects MediaSessionConnection's LiveData to this screen's own LiveData for now playing, view
 * state and position. The constructor registers observers with observeForever, which has no
 * lifecycle owner, so onCleared must remove them or the manager keeps referencing this model.
 */
public class AudioPlaybackViewModel extends ViewModel {
    /**
     * Holds the position polling subscription, plus any restarted after an error, so onCleared can
     * dispose them all at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private MutableLiveData<NowPlayingMetadata> nowPlaying = new MutableLiveData<>();
    private MutableLiveData<PlaybackViewState> viewState = new MutableLiveData<>();
    private MutableLiveData<Long> position = new MutableLiveData<>();
    /**
     * Starts at EMPTY_PLAYBACK_STATE rather than null so isPlaying and getPlaybackPosition can
     * read it before the first callback. onPlaybackStateChanged also maps null back to this value.
     */
    private PlaybackStateCompat playbackState = MediaSessionConnection.EMPTY_PLAYBACK_STATE;

    private MediaSessionConnection playbackManager;

    /**
     * The observers are kept as fields so removeObservers passes the same instances that
     * addObservers registered. A fresh lambda would not match, and the observer would stay
     * attached.
     */
    private Observer<PlaybackStateCompat> playbackStateObserver = state -> onPlaybackStateChanged(state);
    private Observer<MediaMetadataCompat> metadataObserver = item -> onMetadataChanged(item);

    /**
     * The activity updates its button for PLAYING and PAUSED and finishes on the other two values.
     * ERROR_CREATE_PLAYLIST is posted only when subscribing to a parent path fails.
     */
    public enum PlaybackViewState {
        PLAYING,
        PAUSED,
        STOPPED,
        ERROR_CREATE_PLAYLIST
    }

    public AudioPlaybackViewModel(MediaSessionConnection playbackManager) {
        this.playbackManager = playbackManager;

        // Observers are attached before polling starts. The first tick is ignored anyway while
        // viewState has no value.
        addObservers();
        startPositionPolling();
    }

    /**
     * An empty parent path returns without any command or state change. The old queue title is
     * unsubscribed before the new path is subscribed. Sending the command from onChildrenLoaded
     * ensures the session already has the folder's items when playback of the key begins.
     */
    private void playPlaylist(String key, String parentPath, Bundle extras) {
        if (TextUtils.isEmpty(parentPath)) {
            return;
        }

        playbackManager.unsubscribe(getCurrentTitle());
        playbackManager.subscribe(parentPath, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
                playbackManager.sendCommand(key, extras);
            }

            @Override
            public void onError(@NonNull String parentId) {
                postViewState(PlaybackViewState.ERROR_CREATE_PLAYLIST);
            }
        });
    }

    private void postNowPlaying(NowPlayingMetadata metadata) {
        NowPlayingMetadata old = nowPlaying.getValue();
        // Skips a post when the media id matches the current value. getValue does not see a
        // still-pending postValue, so two quick posts of the same item can both go through.
        if (old != null && ObjectsCompat.equals(old.getMediaId(), metadata.getMediaId())) {
            return;
        }

        nowPlaying.postValue(metadata);
    }

    private void postViewState(PlaybackViewState viewState) {
        PlaybackViewState oldState = this.viewState.getValue();
        // Enum values are singletons, so identity comparison is enough to drop repeated states,
        // for example a second PLAYING after a buffering update.
        if (oldState != null && oldState == viewState) {
            return;
        }

        this.viewState.postValue(viewState);
    }

    private void removeObservers() {
        playbackManager.getPlaybackState().removeObserver(playbackStateObserver);
        playbackManager.getMetadata().removeObserver(metadataObserver);
    }

    private void addObservers() {
        playbackManager.getPlaybackState().observeForever(playbackStateObserver);
        playbackManager.getMetadata().observeForever(metadataObserver);
    }

    private void startPositionPolling() {
        // interval with zero initial delay emits at once and then every 1000 ms. observeOn moves
        // the ticks to the main thread, where LiveData is read.
        disposables.add(
                Observable.interval(0L, 1000L, TimeUnit.MILLISECONDS)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                tick -> onPositionTick(tick),
                                error -> onPositionError(error)
                        )
        );
    }

    /**
     * Returns early, leaving the extras unchanged, when the key has no local path, the URI is
     * empty or null, the file is missing or it is a directory. Otherwise it reads the album and
     * artist tags into the extras under the MediaMetadataCompat keys. A failure while reading is
     * only logged, and the retriever is released in every case.
     */
    private void fillMetadata(Bundle extra, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        String filePath = RemoteConfig.toLocalPath(key);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        Context context = AppApplication.appContext;
        Uri uri = MediaItems.getUri(filePath);
        DocumentFile file = DocumentFileHelper.getDocumentFile(context, filePath);
        if (uri == Uri.EMPTY || uri == null || !DocumentFileHelper.exists(context, filePath) || file.isDirectory()) {
            return;
        }

        final MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(context, uri);
            String album = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

            extra.putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM, album);
            extra.putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
        } catch (Exception e) {
            BaseLog.d(e);
        } finally {
            // release() declares IOException on API 29 and later.
            try {
                metaRetriever.release();
            } catch (Exception e) {
                BaseLog.d(e);
            }
        }
    }

    /**
     * The display title and the file name both come from the object name. The EXTRA_ keys are
     * plain strings that the receiving side must read with the same spelling.
     */
    private Bundle createExtras(FileInfo fileInfo, String parentPath) {
        Bundle bundle = new Bundle();

        bundle.putString("EXTRA_PARENT_PATH", parentPath);
        bundle.putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, fileInfo.getObjectName());

        bundle.putLong("EXTRA_MODIFIED_TIMESTAMP", fileInfo.getModifiedTimestamp());
        bundle.putLong("EXTRA_FILE_SIZE", fileInfo.getObjectSize());
        bundle.putInt("EXTRA_CURSOR_POSITION", fileInfo.getCursorPosition());
        bundle.putString("EXTRA_FILE_NAME", fileInfo.getObjectName());

        return bundle;
    }

    //[Begin] Utils
    private String getCurrentTitle() {
        CharSequence title = playbackManager.getQueueTitle().getValue();
        // Returns an empty string rather than null when there is no queue title, so comparisons
        // with a parent path or with "Playlist" just return false.
        return title != null ? title.toString() : "";
    }

    private long getPlaybackPosition() {
        // While playing, getCurrentPosition(null) extrapolates from the last reported position
        // using elapsed time and playback speed. When paused, it reports the stored position
        // unchanged.
        return isPlaying() ? playbackState.getCurrentPosition(null) : playbackState.getPosition();
    }

    private boolean isPlaying() {
        if (playbackState == null) {
            return false;
        }

        int state = playbackState.getState();
        // Buffering counts as playing, so the play/pause toggle pauses and the view shows PLAYING
        // while data loads.
        return state == PlaybackStateCompat.STATE_PLAYING ||
                state == PlaybackStateCompat.STATE_BUFFERING;
    }

    private boolean isCurrentPlaylist(String title) {
        String queueTitle = getCurrentTitle();
        return ObjectsCompat.equals(queueTitle, title);
    }
    //[End] Utils

    //[Begin] State Listener
    private void onPlaybackStateChanged(PlaybackStateCompat stateCompat) {
        playbackState = stateCompat == null ? MediaSessionConnection.EMPTY_PLAYBACK_STATE : stateCompat;

        // A missing or STATE_NONE state is treated as stopped. It also clears MediaPlayerManager's
        // stored items, so the next playFile rebuilds the playlist.
        if (stateCompat == null || stateCompat == MediaSessionConnection.EMPTY_PLAYBACK_STATE || playbackState.getState() == PlaybackStateCompat.STATE_NONE) {
            postViewState(PlaybackViewState.STOPPED);

            MediaPlayerManager mediaPlayerManager = MediaPlayerManager.getInstance();
            mediaPlayerManager.clearAll();
        } else if (isPlaying()){
            postViewState(PlaybackViewState.PLAYING);
        } else {
            postViewState(PlaybackViewState.PAUSED);
        }
    }

    private void onMetadataChanged(MediaMetadataCompat metadata) {
        // Empty metadata posts STOPPED but leaves the last nowPlaying value in place.
        if (metadata == null || metadata == MediaSessionConnection.EMPTY_METADATA) {
            postViewState(PlaybackViewState.STOPPED);
            return;
        }
        NowPlayingMetadata nowPlaying = NowPlayingMetadata.fromMediaMetadata(metadata);
        postNowPlaying(nowPlaying);
    }
    //[End] State Listener

    //[Begin] Position Polling
    private void onPositionTick(Long tick) throws Exception {
        // Does nothing while no observer is active, such as when the activity is stopped or the
        // seek bar is being dragged. It also does nothing before any view state exists.
        if (!position.hasActiveObservers() || viewState.getValue() == null) {
            return;
        }

        long position = getPlaybackPosition();
        Long oldPosition = this.position.getValue();

        // oldPosition is unboxed for the comparison, so it is numeric. For example, a paused track
        // at 61000 ms posts once and not again on later ticks.
        if (oldPosition == null || oldPosition != position) {
            this.position.postValue(position);
        }
    }

    /**
     * Logs the error and starts a fresh interval, since the failed stream has terminated. The new
     * subscription joins the same composite.
     */
    private void onPositionError(Throwable e) throws Exception {
        BaseLog.d(e);
        startPositionPolling();
    }
    //[End] Position Polling

    //[Begin] MediaController Controls
    public void notifyParentPath(String parentPath) {
        // Reloads the playlist only while something is playing. Otherwise the parent path is
        // ignored.
        NowPlayingMetadata metadata = nowPlaying.getValue();
        if (metadata != null) {
            Bundle extras = new Bundle();
            extras.putString("EXTRA_PARENT_PATH", parentPath);
            playbackManager.loadPlaylist(extras);
        }
    }

    public void setPlaylist(List<FileInfo> fileInfoList) {
        // blockingGet runs the conversion synchronously on the calling thread and returns the
        // whole mapped list before it is stored.
        List<PlaylistCache> playlistCaches = Observable.fromIterable(fileInfoList)
                .map(PlaylistCache::fromFileInfo)
                .toList()
                .blockingGet();

        PlaylistCacheStore.setPlaylistCaches(playlistCaches);

        // Only when the session is already playing the "Playlist" queue are the manager's items
        // cleared and the queue reloaded from the new cache.
        if (ObjectsCompat.equals(getCurrentTitle(), "Playlist")) {
            MediaPlayerManager mediaPlayerManager = MediaPlayerManager.getInstance();
            mediaPlayerManager.clearAll();

            notifyParentPath("Playlist");
        }
    }

    public void seekTo(int position) {
        playbackManager.getTransportControls().seekTo(position);
    }

    public void setRepeatMode(int mode) {
        playbackManager.setRepeatMode(mode);
    }

    public void setShuffleMode(boolean enabled) {
        // The session receives 1 for shuffle on and 0 for off.
        playbackManager.setShuffleMode(enabled ? 1 : 0);
    }

    public void skipToNext() {
        playbackManager.getTransportControls().skipToNext();
    }

    public void skipToPrevious() {
        playbackManager.getTransportControls().skipToPrevious();
    }

    public void resumeIfPaused() {
        // Any non-playing state, including stopped, triggers play, provided transport controls
        // exist.
        if (!isPlaying() && playbackManager.getTransportControls() != null) {
            playbackManager.getTransportControls().play();
        }
    }

    public void togglePlayPause() {
        // Ignored until a real playback state has arrived and the controller is connected.
        if (playbackState == null || playbackState == MediaSessionConnection.EMPTY_PLAYBACK_STATE || playbackManager.getTransportControls() == null) {
            return;
        }

        MediaControllerCompat.TransportControls controls = playbackManager.getTransportControls();
        if (isPlaying()) {
            controls.pause();
        } else {
            controls.play();
        }
    }

    public void playFile(FileInfo fileInfo, List<FileInfo> selected, String parentPath) {
        String key = fileInfo.getKey();
        Bundle extras = createExtras(fileInfo, parentPath);

        // Example: tapping a second song in the folder already playing, with items loaded, sends
        // only the command. A song from another folder first replaces the manager's file list,
        // then fills the metadata and resubscribes.
        if (isCurrentPlaylist(parentPath) && !MediaPlayerManager.getInstance().getRemoteItems(parentPath).isEmpty()) {
            playbackManager.sendCommand(key, extras);
        } else {
            MediaPlayerManager.getInstance().setFileInfos(parentPath, selected);
            fillMetadata(extras, key);
            playPlaylist(key, parentPath, extras);
        }
    }
    //[End] MediaController Controls

    //[Begin] LiveData Accessors
    public LiveData<CharSequence> getTitleLiveData() {
        return playbackManager.getQueueTitle();
    }

    public LiveData<Long> getPositionLiveData() {
        return position;
    }

    public LiveData<CharSequence> getNextTitleLiveData() {
        return playbackManager.getPlaylistTitle();
    }

    public LiveData<NowPlayingMetadata> getNowPlayingLiveData() {
        return nowPlaying;
    }

    public LiveData<PlaybackViewState> getViewStateLiveData() {
        return viewState;
    }

    public MediaControllerCompat.TransportControls getMediaController() {
        return playbackManager.getTransportControls();
    }

    /**
     * deleteFile only decides whether the playlist cache entry is dropped. Removal from the
     * session queue happens only while something is playing.
     */
    public void removeItem(FileObject item, boolean deleteFile) {
        if (item == null) {
            return;
        }

        String key = item.getKey();
        if (deleteFile) {
            PlaylistCacheStore.removePlaylistCache(key);
        }

        NowPlayingMetadata metadata = nowPlaying.getValue();
        if (metadata == null) {
            return;
        }

        playbackManager.removeFromQueue(key);
    }

    public LiveData<Boolean> getShuffleState() {
        return this.playbackManager.isConnectedLiveData();
    }
    //[End] LiveData Accessors

    //[Begin] Lifecycle
    @Override
    protected void onCleared() {
        // Unsubscribes the current queue before removing the observers and stopping the polling.
        playbackManager.unsubscribe(getCurrentTitle());
        removeObservers();
        disposables.dispose();
    }
    //[End] Lifecycle

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteDeleteFileEvent remoteDeleteFileEvent) {
        // Ignores deletions reported for other devices. Matching items are removed from the queue
        // but kept in the playlist cache.
        if (!StringUtils.isEqual(remoteDeleteFileEvent.deviceId, AppSession.getCurrentDeviceId())) {
            return;
        }
        for (FileInfoForAction fileInfoForAction : remoteDeleteFileEvent.deletedFileInfoList) {
            removeItem(fileInfoForAction, false);
        }
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ignores modelClass and always builds an AudioPlaybackViewModel with the given connection, so
     * it serves only requests for that class.
     */
    public static class AudioPlaybackViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private MediaSessionConnection playbackManager;

        public AudioPlaybackViewModelFactory(MediaSessionConnection playbackManager) {
            this.playbackManager = playbackManager;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new AudioPlaybackViewModel(playbackManager);
        }
    }
}
