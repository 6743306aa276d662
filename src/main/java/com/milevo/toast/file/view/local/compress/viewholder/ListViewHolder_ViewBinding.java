/*
 * Connects the ListViewHolder fields to the views of one inflated row and later releases them. The
 * constructor looks up each field by its id with findRequiredViewAsType, which throws when a view
 * is missing or has another type. A layout lacking any of these ids therefore fails at bind time,
 * not on first use. unbind sets the same fields to null so the holder no longer keeps the views.
 */
package com.milevo.toast.file.view.local.compress.viewholder;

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
     * Set to null by unbind, which is how a second call is detected.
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
        target.selectButton = Utils.findRequiredViewAsType(source, R.id.select_button, "field 'selectButton'", Button.class);
        target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", Button.class);
        target.storageIconGroup = Utils.findRequiredViewAsType(source, R.id.drive_icon_group, "field 'storageIconGroup'", Group.class);
        target.playingMaskView = Utils.findRequiredViewAsType(source, R.id.audio_playing_mask, "field 'playingMaskView'", NowPlayingIconView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Takes a local copy and clears the field first, so a repeated unbind throws instead of
        // clearing the fields twice.
        ListViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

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
    }
}
