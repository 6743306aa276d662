/*
 * A compact player bar that inflates its own layout and shows the current track's title, artist
 * and embedded album art. Its play/pause button sends commands through MediaControllerCompat
 * transport controls. Callers push updates through updatePlaybackState and updateMetadata, and
 * they must call setTransportControls before the button has any effect. The last playback state is
 * the shared state that decides the button icon, whether play or pause is sent, and whether the
 * bar may appear. Only PLAYING and PAUSED let it show. Click listeners set on the bar go to its
 * inner root view.
 */
package com.milevo.toast.file.view.local.audioplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import app.image.transform.RoundedBitmapTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.local.mediaplayer.NowPlayingMetadata;
import com.milevo.toast.file.remote.RemoteConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

public class BottomPlayingBar extends FrameLayout {
    /**
     * Null until setTransportControls is called; while null, play/pause clicks do nothing.
     */
    private MediaControllerCompat.TransportControls transportControls;

    private View rootView;
    private View defaultAlbumArtView;
    private ImageView albumArtImageView;
    private TextView titleTextView;
    private TextView albumNameTextView;
    private ImageButton playPauseButton;
    private ImageButton playlistButton;

    /**
     * Last non-null state passed to updatePlaybackState; null until the first call.
     */
    private AudioPlaybackViewModel.PlaybackViewState playbackViewState;

    public BottomPlayingBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomPlayingBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    /**
     * Returns the embedded thumbnail, or null when the id is null or any step throws; errors are
     * only logged, so the caller shows the default art instead.
     */
    @Nullable
    private Bitmap loadAlbumArt(String mediaId) {
        if (mediaId == null) {
            return null;
        }

        try {
            String url = RemoteConfig.toLocalPath(mediaId);
            return MediaUtil.getEmbeddedThumbnail(getContext(), url);
        } catch (Exception e) {
            BaseLog.d(e);
        }

        return null;
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.bottom_playing_bar, this);

        bindViews();

        // Starts hidden; with no state yet, isPlayingOrPaused is false, so even
        // setBarVisible(true) would keep it GONE.
        setBarVisible(false);
    }

    private boolean isPlayingOrPaused() {
        return (playbackViewState != null) &&
            (playbackViewState == AudioPlaybackViewModel.PlaybackViewState.PLAYING ||
                playbackViewState == AudioPlaybackViewModel.PlaybackViewState.PAUSED);
    }

    private boolean isPlaying() {
        return isPlayingOrPaused() && playbackViewState == AudioPlaybackViewModel.PlaybackViewState.PLAYING;
    }

    private void onPlayPauseClick(View view) {
        togglePlayback();
    }

    private void bindViews() {
        rootView = findViewById(R.id.root_view);
        defaultAlbumArtView = findViewById(R.id.default_album_art);
        albumArtImageView = findViewById(R.id.album_art_imageview);
        titleTextView = findViewById(R.id.title_textview);
        albumNameTextView = findViewById(R.id.album_name_textview);
        playPauseButton = findViewById(R.id.play_pause_button);
        playlistButton = findViewById(R.id.go_playlist_button);

        playPauseButton.setOnClickListener(this::onPlayPauseClick);
    }

    private void togglePlayback() {
        if (transportControls == null) {
            return;
        }

        // Any state other than PLAYING, including PAUSED and null, sends play: a PAUSED bar sends
        // play(), a PLAYING bar sends pause().
        if (isPlaying()) {
            transportControls.pause();
        } else {
            transportControls.play();
        }
    }

    public void updatePlaylistButton(CharSequence curSubTitle) {
        // Only a String equal to "Playlist" shows the button: null hides it, and so does a
        // non-String CharSequence with the same text, such as a SpannableString.
        boolean isShown = ObjectsCompat.equals("Playlist", curSubTitle);
        playlistButton.setVisibility(isShown ? VISIBLE : GONE);
    }

    /**
     * A request to show is honoured only in PLAYING or PAUSED; for example, setBarVisible(true)
     * before any state arrives still leaves the bar GONE.
     */
    public void setBarVisible(boolean isVisible) {
        if (isVisible && isPlayingOrPaused()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    // No use View.Visibility
    @Override
    public boolean isShown() {
        // Reports playback state, not actual visibility: after setBarVisible(false) in PAUSED
        // state the bar is GONE yet still returns true.
        return isPlayingOrPaused();
    }

    public void updatePlaybackState(AudioPlaybackViewModel.PlaybackViewState state) {
        // A null state is ignored and the previous state is kept.
        if (state == null) {
            return;
        }

        // The state is stored before the STOPPED check, so isPlayingOrPaused also turns false and
        // later setBarVisible(true) calls keep the bar hidden.
        this.playbackViewState = state;

        if (state == AudioPlaybackViewModel.PlaybackViewState.STOPPED ||
            state == AudioPlaybackViewModel.PlaybackViewState.ERROR_CREATE_PLAYLIST) {
            setBarVisible(false);
            return;
        }

        // Every state that reaches here except PLAYING, PAUSED included, shows the play icon.
        if (state == AudioPlaybackViewModel.PlaybackViewState.PLAYING) {
            playPauseButton.setImageResource(R.drawable.btn_minibar_pause_selector);
        } else {
            playPauseButton.setImageResource(R.drawable.btn_minibar_play_selector);
        }

        // The bar appears only if the stored state is PLAYING or PAUSED.
        setBarVisible(true);
    }

    public void updateMetadata(NowPlayingMetadata metadata) {
        // Null metadata leaves the previous text and art in place.
        if (metadata == null) {
            return;
        }

        titleTextView.setText(metadata.getTitle());
        albumNameTextView.setText(metadata.getArtist());

        // The thumbnail is read on the calling thread; Glide only crops the bitmap and rounds its
        // corners by 4 dp.
        Bitmap albumArt = loadAlbumArt(metadata.getMediaId());
        if (albumArt == null) {
            defaultAlbumArtView.setVisibility(VISIBLE);
            albumArtImageView.setVisibility(GONE);
        } else {
            Glide.with(this)
                .load(albumArt)
                .transform(new CenterCrop(), new RoundedBitmapTransformation(ViewUtils.dpToPx(4)))
                .into(albumArtImageView);

            defaultAlbumArtView.setVisibility(GONE);
            albumArtImageView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        // Guards calls made before inflateLayout has run, when rootView is still null; such a
        // listener is dropped.
        if (rootView == null) {
            return;
        }

        rootView.setOnClickListener(onClickListener);
    }

    public void setPlaylistButtonClickListener(@Nullable OnClickListener onClickListener) {
        if (playlistButton == null) {
            return;
        }

        playlistButton.setOnClickListener(onClickListener);
    }

    /**
     * Passing null disables the play/pause button again.
     */
    public void setTransportControls(MediaControllerCompat.TransportControls controls) {
        transportControls = controls;
    }
}
