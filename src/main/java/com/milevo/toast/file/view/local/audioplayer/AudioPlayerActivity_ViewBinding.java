/*
 * Connects AudioPlayerActivity's view fields to views found under the given root view, and routes
 * clicks on seven views to the activity's handler methods through ButterKnife's
 * DebouncingOnClickListener. The constructor looks up each view, stores it on the activity, and
 * keeps each clickable view in its own field. unbind uses those fields to clear the activity's
 * fields, remove every listener it set, and then run the base class unbind. A second unbind throws
 * IllegalStateException.
 */
package com.milevo.toast.file.view.local.audioplayer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class AudioPlayerActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
    /**
     * Set in the constructor and set to null in unbind, which is how a repeated unbind is
     * detected.
     */
    private AudioPlayerActivity target;

    /**
     * Each view* field keeps a view that was given a click listener so unbind can remove it; for
     * prev, next and back this is the only reference, since the activity has no field for them.
     */
    private View viewMediaButton;

    private View viewShuffleModeButton;

    private View viewRepeatModeButton;

    private View viewGoPlaylistButton;

    private View viewMediaPrevButton;

    private View viewMediaNextButton;

    private View viewBackButton;

    @UiThread
    public AudioPlayerActivity_ViewBinding(AudioPlayerActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView throws when the id is missing from source, and the description string
        // is what that error names.
        target.defaultAlbumArtView = Utils.findRequiredView(source, R.id.default_album_art, "field 'defaultAlbumArtView'");
        target.albumArtImageView = Utils.findRequiredViewAsType(source, R.id.album_art_imageview, "field 'albumArtImageView'", ImageView.class);
        // A view that is both a field and a click target is looked up once; castView checks its
        // type, so the same instance is stored and gets the listener.
        view = Utils.findRequiredView(source, R.id.media_button, "field 'mediaButton' and method 'onClickMediaButton'");
        target.mediaButton = Utils.castView(view, R.id.media_button, "field 'mediaButton'", ImageButton.class);
        viewMediaButton = view;
        // The debouncing listener ignores a click that arrives before the previous one has been
        // fully handled on the main thread, so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickMediaButton();
            }
        });
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
        target.subtitleText = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleText'", TextView.class);
        target.albumText = Utils.findRequiredViewAsType(source, R.id.album_name_textview, "field 'albumText'", TextView.class);
        target.positionText = Utils.findRequiredViewAsType(source, R.id.position, "field 'positionText'", TextView.class);
        target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekBar'", AppCompatSeekBar.class);
        target.nextAudioTitleText = Utils.findRequiredViewAsType(source, R.id.next_audio_title, "field 'nextAudioTitleText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.shuffle_mode_button, "field 'shuffleModeButton' and method 'onClickShuffleMode'");
        target.shuffleModeButton = Utils.castView(view, R.id.shuffle_mode_button, "field 'shuffleModeButton'", ImageButton.class);
        viewShuffleModeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickShuffleMode();
            }
        });
        view = Utils.findRequiredView(source, R.id.repeat_mode_button, "field 'repeatModeButton' and method 'onClickRepeatMode'");
        target.repeatModeButton = Utils.castView(view, R.id.repeat_mode_button, "field 'repeatModeButton'", ImageButton.class);
        viewRepeatModeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.onClickRepeatMode();
            }
        });
        target.titleFadeView = Utils.findRequiredView(source, R.id.title_fade_view, "field 'titleFadeView'");
        view = Utils.findRequiredView(source, R.id.go_playlist_button, "field 'goPlaylistButton' and method 'onClickPlaylistButton'");
        // Stored as a plain View with no cast, so the layout may use any view type for this id.
        target.goPlaylistButton = view;
        viewGoPlaylistButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPlaylistButton();
            }
        });
        // Prev, next and back are looked up only to attach their click handlers.
        view = Utils.findRequiredView(source, R.id.media_prev_button, "method 'onClickPrevButton'");
        viewMediaPrevButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPrevButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.media_next_button, "method 'onClickNextButton'");
        viewMediaNextButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickNextButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClickBackButton'");
        viewBackButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickBackButton();
            }
        });
    }

    @Override
    public void unbind() {
        AudioPlayerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first makes any later unbind fail the check above.
        this.target = null;

        target.defaultAlbumArtView = null;
        target.albumArtImageView = null;
        target.mediaButton = null;
        target.titleText = null;
        target.subtitleText = null;
        target.albumText = null;
        target.positionText = null;
        target.duration = null;
        target.seekBar = null;
        target.nextAudioTitleText = null;
        target.shuffleModeButton = null;
        target.repeatModeButton = null;
        target.titleFadeView = null;
        target.goPlaylistButton = null;

        // Listeners are removed before the references are dropped, because each anonymous listener
        // holds the activity, and a view that outlives the binding would otherwise keep it
        // reachable.
        viewMediaButton.setOnClickListener(null);
        viewMediaButton = null;
        viewShuffleModeButton.setOnClickListener(null);
        viewShuffleModeButton = null;
        viewRepeatModeButton.setOnClickListener(null);
        viewRepeatModeButton = null;
        viewGoPlaylistButton.setOnClickListener(null);
        viewGoPlaylistButton = null;
        viewMediaPrevButton.setOnClickListener(null);
        viewMediaPrevButton = null;
        viewMediaNextButton.setOnClickListener(null);
        viewMediaNextButton = null;
        viewBackButton.setOnClickListener(null);
        viewBackButton = null;

        // The base class cleanup runs last, after this class has cleared its own members.
        super.unbind();
    }
}
