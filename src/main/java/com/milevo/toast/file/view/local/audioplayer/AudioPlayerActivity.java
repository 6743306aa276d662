/*
 * Shows the audio player screen. It gets its view model from the shared MediaSessionConnection and
 * renders now-playing metadata, the play/pause icon, the next title and the position. Button taps
 * are forwarded to the view model. Repeat and shuffle read the current mode from MediaPreferences,
 * send the new mode and update their icons at once. Dragging the seek bar detaches the position
 * observer so polling cannot move the thumb; releasing it seeks and reattaches. Any view state
 * other than PLAYING or PAUSED closes the screen.
 */
package com.milevo.toast.file.view.local.audioplayer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.OnClick;

import app.image.transform.RoundedBitmapTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.MediaPreferences;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsCustomClickEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.mediaplayer.MediaSessionConnection;
import com.milevo.toast.file.model.local.mediaplayer.NowPlayingMetadata;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.pridalio.android.toastappbase.log.BaseLog;

public class AudioPlayerActivity extends BaseAppCompatActivity {
    private AudioPlaybackViewModel viewModel;

    /**
     * Declaration order sets the tap cycle: OFF, then ALL, then REPEAT_ONE, then back to OFF. The
     * stateCode sequence is therefore 0, 2, 1, 0, which differs from the ordinal order.
     */
    private enum RepeatMode {
        OFF(0, R.drawable.selector_icon_repeat_off),
        ALL(2, R.drawable.selector_icon_repeat_all),
        REPEAT_ONE(1, R.drawable.selector_icon_repeat_one);

        @DrawableRes
        private final int iconRes;
        private final int stateCode;

        RepeatMode(int stateCode, @DrawableRes int iconRes) {
            this.stateCode = stateCode;
            this.iconRes = iconRes;
        }

        /**
         * Looks up a mode by state code, not by icon. An unknown code such as 3 falls back to OFF.
         */
        public static RepeatMode getRepeatModeIcon(int repeatMode) {
            for (RepeatMode mode : RepeatMode.values()) {
                if (mode.stateCode == repeatMode) {
                    return mode;
                }
            }

            return RepeatMode.OFF;
        }

        public RepeatMode getNextMode() {
            int index = ordinal();
            // After the last declared mode (REPEAT_ONE) the cycle wraps to OFF.
            if (index == RepeatMode.values().length - 1) {
                return RepeatMode.OFF;
            } else {
                return RepeatMode.values()[index + 1];
            }
        }
    }

    @BindView(R.id.seekbar)
    AppCompatSeekBar seekBar;
    @BindView(R.id.position)
    TextView positionText;
    @BindView(R.id.duration)
    TextView duration;
    @BindView(R.id.title_fade_view)
    View titleFadeView;
    @BindView(R.id.title)
    TextView titleText;
    @BindView(R.id.subtitle)
    TextView subtitleText;
    @BindView(R.id.album_name_textview)
    TextView albumText;
    @BindView(R.id.next_audio_title)
    TextView nextAudioTitleText;
    @BindView(R.id.album_art_imageview)
    ImageView albumArtImageView;
    @BindView(R.id.default_album_art)
    View defaultAlbumArtView;
    @BindView(R.id.media_button)
    ImageButton mediaButton;
    @BindView(R.id.repeat_mode_button)
    ImageButton repeatModeButton;
    @BindView(R.id.shuffle_mode_button)
    ImageButton shuffleModeButton;
    @BindView(R.id.go_playlist_button)
    View goPlaylistButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this returns true, onCreate stops before the layout and view model are set up. This
        // is why the click handlers check viewModel for null.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_audio_player);

        setupViewModel();
        setupControls();
    }

    @Override
    protected void onResume() {
        super.onResume();

        FirebaseAnalyticsLogger.logScreenViewByResId(this, R.string.fa_screen_audio_player);
    }

    private void updateNextTitle(CharSequence queueName) {
        // A null title keeps whatever text was shown before.
        if (queueName == null) {
            return;
        }
        nextAudioTitleText.setText(queueName);
    }

    private void observePosition() {
        // Skips registration while an observer is already active, so repeated calls do not add
        // duplicate observers.
        if (viewModel != null && !viewModel.getPositionLiveData().hasActiveObservers()) {
            viewModel.getPositionLiveData().observe(this, this::updatePosition);
        }
    }

    private void updateRepeatButton(RepeatMode repeatMode) {
        repeatModeButton.setImageResource(repeatMode.iconRes);
        // Off modes are dimmed to 60 percent opacity. ALL and REPEAT_ONE are fully opaque.
        repeatModeButton.setAlpha(repeatMode == RepeatMode.OFF ? 0.6f : 1.0f);
    }

    private void updateShuffleButton(boolean isShuffleEnabled) {
        int iconRes = isShuffleEnabled ? R.drawable.selector_icon_shuffle_on : R.drawable.selector_icon_shuffle_off;
        shuffleModeButton.setImageResource(iconRes);
        shuffleModeButton.setAlpha(isShuffleEnabled ? 1.0f : 0.6f);
    }

    @OnClick
    void onClickMediaButton() {
        if (viewModel == null) {
            return;
        }
        viewModel.togglePlayPause();
    }

    @OnClick
    void onClickPrevButton() {
        if (viewModel == null) {
            return;
        }
        viewModel.skipToPrevious();
    }

    @OnClick
    void onClickNextButton() {
        if (viewModel == null) {
            return;
        }
        viewModel.skipToNext();
    }

    @OnClick
    void onClickBackButton() {
        onBackPressed();
    }

    @OnClick
    void onClickPlaylistButton() {
        ActivityNavigator.openEditPlaylist(this);

        FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.AUDIO_EDIT_PLAYLIST);
    }

    @OnClick
    void onClickRepeatMode() {
        if (viewModel == null) {
            return;
        }

        // The current mode comes from the stored preference, not from the session. For example, a
        // stored 0 maps to OFF, so the next mode is ALL and 2 is sent.
        RepeatMode currentRepeatMode = RepeatMode.getRepeatModeIcon(MediaPreferences.getRepeatMode());
        RepeatMode nextRepeatMode = currentRepeatMode.getNextMode();
        viewModel.setRepeatMode(nextRepeatMode.stateCode);
        updateRepeatButton(nextRepeatMode);
    }

    @OnClick
    void onClickShuffleMode() {
        if (viewModel == null) {
            return;
        }

        boolean isShuffleEnabled = MediaPreferences.isShuffleMode();
        // The icon is flipped right away from the preference value rather than waiting for the
        // session to confirm.
        viewModel.setShuffleMode(!isShuffleEnabled);
        updateShuffleButton(!isShuffleEnabled);
    }

    private void setupViewModel() {
        AudioPlaybackViewModel.AudioPlaybackViewModelFactory factory = new AudioPlaybackViewModel.AudioPlaybackViewModelFactory(
                MediaSessionConnection.getInstance());
        // ViewModelProvider returns the existing model for this activity across configuration
        // changes, so the factory runs only on the first creation.
        viewModel = new ViewModelProvider(this, factory).get(AudioPlaybackViewModel.class);

        viewModel.getNowPlayingLiveData().observe(this, this::updateMetadata);
        viewModel.getViewStateLiveData().observe(this, this::updateMediaButton);
        viewModel.getNextTitleLiveData().observe(this, this::updateNextTitle);
        // The queue title drives the playlist button's visibility. The separate next-title
        // LiveData fills the upcoming track label.
        viewModel.getTitleLiveData().observe(this, this::updateGoPlaylistButton);
        observePosition();
    }

    private void setupControls() {
        updateShuffleButton(MediaPreferences.isShuffleMode());
        updateRepeatButton(RepeatMode.getRepeatModeIcon(MediaPreferences.getRepeatMode()));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the thumb is held, the bar gets 3 dp bottom padding and the pressed
                // drawable. The position observer is removed so polling ticks do not pull the
                // thumb back.
                seekBar.setPadding(0, 0, 0, ViewUtils.dpToPx(3));
                seekBar.setProgressDrawable(ContextCompat.getDrawable(AudioPlayerActivity.this, R.drawable.seekbar_pressed));
                viewModel.getPositionLiveData().removeObservers(AudioPlayerActivity.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.setPadding(0, 0, 0, ViewUtils.dpToPx(6));
                seekBar.setProgressDrawable(ContextCompat.getDrawable(AudioPlayerActivity.this, R.drawable.seekbar_drawable));
                // Progress is in milliseconds because updateMetadata sets the bar's maximum to the
                // track duration.
                viewModel.seekTo(seekBar.getProgress());
                // Re-attaches the position observer that onStartTrackingTouch removed.
                observePosition();
            }
        });
    }

    private void updateMetadata(NowPlayingMetadata metadata) {
        if (metadata == null) {
            return;
        }

        // The media id is used as the file path for embedded art. When there is no art, a default
        // placeholder is shown instead of the image.
        Bitmap artBitmap = loadAlbumArt(metadata.getMediaId());
        if (artBitmap == null) {
            defaultAlbumArtView.setVisibility(View.VISIBLE);
        } else {
            Glide.with(this).load(artBitmap)
                    .transform(new CenterCrop(), new RoundedBitmapTransformation(ViewUtils.dpToPx(12)))
                    .into(albumArtImageView);
            defaultAlbumArtView.setVisibility(View.GONE);
        }

        titleText.setText(metadata.getTitle());
        titleText.setSelected(true);
        // Runs after setText, so it reads whatever layout the TextView currently has.
        updateTitleFade();
        subtitleText.setText(metadata.getArtist());
        albumText.setText(metadata.getAlbum());
        ViewUtils.setVisible(albumText, !TextUtils.isEmpty(metadata.getAlbum()));

        duration.setText(metadata.getDurationText());
        seekBar.setMax((int) metadata.getDuration());
        // Each new track resets the bar to zero until the next position tick arrives.
        seekBar.setProgress(0);
    }

    private void updateMediaButton(AudioPlaybackViewModel.PlaybackViewState playState) {
        if (playState == null) {
            return;
        }

        if (playState == AudioPlaybackViewModel.PlaybackViewState.PLAYING) {
            mediaButton.setImageResource(R.drawable.selector_icon_pause);
        } else if (playState == AudioPlaybackViewModel.PlaybackViewState.PAUSED){
            mediaButton.setImageResource(R.drawable.selector_icon_play);
        }
        else{
            // STOPPED and ERROR_CREATE_PLAYLIST both close the player.
            finish();
        }
    }

    private void updatePosition(Long playbackPosition) {
        // Null or negative positions are ignored, leaving the bar and label as they were.
        if (playbackPosition == null || playbackPosition < 0) {
            return;
        }
        seekBar.setProgress(playbackPosition.intValue());
        positionText.setText(NowPlayingMetadata.convertDurationToText(playbackPosition));
    }

    @Nullable
    private Bitmap loadAlbumArt(@Nullable String filePath) {
        if (filePath == null) {
            return null;
        }

        Bitmap albumArt = null;
        try {
            String objectKey = RemoteConfig.toLocalPath(filePath);
            albumArt = MediaUtil.getEmbeddedThumbnail(this, objectKey);
        } catch (Exception e) {
            BaseLog.d(e);
        }

        return albumArt;
    }

    private void updateGoPlaylistButton(CharSequence queueTitle) {
        // The button appears only when the queue title is exactly "Playlist", the same title
        // setPlaylist checks before reloading.
        ViewUtils.setVisible(goPlaylistButton, ObjectsCompat.equals("Playlist", queueTitle));
    }

    /**
     * Returns early before the first layout pass, when getLayout is null.
     */
    private void updateTitleFade() {
        Layout titleTextLayout = titleText.getLayout();
        if (titleTextLayout == null) {
            return;
        }

        // getEllipsisCount(0) is the number of characters cut from the first line. The fade view
        // shows only when the title is truncated.
        int titleLineCount = titleTextLayout.getEllipsisCount(0);
        ViewUtils.setVisible(titleFadeView, titleLineCount > 0);
    }
}
