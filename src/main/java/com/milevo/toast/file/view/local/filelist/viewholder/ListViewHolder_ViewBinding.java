/*
 * Looks up the ten view fields of ListViewHolder among the row's children by id, casting each to
 * its declared type, and later sets them back to null. The constructor does the lookups, and
 * unbind releases the references exactly once.
 */
package com.milevo.toast.file.view.local.filelist.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.local.audioplayer.NowPlayingIconView;

public class ListViewHolder_ViewBinding implements Unbinder {
    /**
     * Holds the holder until unbind; null means the bindings have been cleared.
     */
    private ListViewHolder target;

    @UiThread
    public ListViewHolder_ViewBinding(ListViewHolder target, View source) {
        this.target = target;

        target.fileImageView = Utils.findRequiredViewAsType(source, R.id.file_imageview, "field 'fileImageView'", ImageView.class);
        target.videoCoverImageView = Utils.findRequiredViewAsType(source, R.id.video_cover_imageview, "field 'videoCoverImageView'", ImageView.class);
        target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
        target.fileNameTextView = Utils.findRequiredViewAsType(source, R.id.file_name_textview, "field 'fileNameTextView'", TextView.class);
        target.storageIconView = Utils.findRequiredViewAsType(source, R.id.drive_icon_img, "field 'storageIconView'", ImageView.class);
        target.fileInfoTextView = Utils.findRequiredViewAsType(source, R.id.file_info_textview, "field 'fileInfoTextView'", TextView.class);
        // Both buttons are cast to Button, so the row layout must use Button or a subclass for
        // these ids.
        target.selectButton = Utils.findRequiredViewAsType(source, R.id.select_button, "field 'selectButton'", Button.class);
        target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", Button.class);
        // The ConstraintLayout Group helper is found and cast like any other view.
        target.storageIconGroup = Utils.findRequiredViewAsType(source, R.id.drive_icon_group, "field 'storageIconGroup'", Group.class);
        target.playingMaskView = Utils.findRequiredViewAsType(source, R.id.audio_playing_mask, "field 'playingMaskView'", NowPlayingIconView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ListViewHolder target = this.target;
        // A second call throws, because the first call nulled the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.fileImageView = null;
        target.videoCoverImageView = null;
        target.iconView = null;
        target.fileNameTextView = null;
        target.storageIconView = null;
        target.fileInfoTextView = null;
        target.selectButton = null;
        target.actionButton = null;
        target.storageIconGroup = null;
        target.playingMaskView = null;

        this.target = null;
    }
}
