/*
 * Connects ItemViewHolder's view fields to the views in a row layout and disconnects them again.
 * The constructor looks up each view by id and assigns it to the holder's matching field.
 * findRequiredViewAsType fails when a view is missing or has another type. unbind first forgets
 * the holder and then sets every field back to null, and a second call throws
 * IllegalStateException.
 */
package com.milevo.toast.file.view.local.report.duplicatefile.viewholder;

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

public class ItemViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being bound; it becomes null once unbind has run, which is how a repeated unbind
     * is detected.
     */
    private ItemViewHolder target;

    @UiThread
    public ItemViewHolder_ViewBinding(ItemViewHolder target, View source) {
        this.target = target;

        target.fileImageView = Utils.findRequiredViewAsType(source, R.id.file_imageview, "field 'fileImageView'", ImageView.class);
        target.fileNameTextView = Utils.findRequiredViewAsType(source, R.id.file_name_textview, "field 'fileNameTextView'", TextView.class);
        target.fileInfoTextView = Utils.findRequiredViewAsType(source, R.id.file_info_textview, "field 'fileInfoTextView'", TextView.class);
        // thumbnailBorder is looked up as a plain View, so no type check applies to it.
        target.thumbnailBorder = Utils.findRequiredView(source, R.id.thumbnail_border, "field 'thumbnailBorder'");
        target.selectButton = Utils.findRequiredViewAsType(source, R.id.select_button, "field 'selectButton'", Button.class);
        target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", Button.class);
        target.videoCoverImageView = Utils.findRequiredViewAsType(source, R.id.video_cover_imageview, "field 'videoCoverImageView'", ImageView.class);
        target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
        target.storageIconView = Utils.findRequiredViewAsType(source, R.id.drive_icon_img, "field 'storageIconView'", ImageView.class);
        target.storageIconGroup = Utils.findRequiredViewAsType(source, R.id.drive_icon_group, "field 'storageIconGroup'", Group.class);
        target.fileSizeTextView = Utils.findRequiredViewAsType(source, R.id.file_size_textview, "field 'fileSizeTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared before the fields, so any later call trips the guard above instead of running
        // the nulling again.
        this.target = null;

        target.fileImageView = null;
        target.fileNameTextView = null;
        target.fileInfoTextView = null;
        target.thumbnailBorder = null;
        target.selectButton = null;
        target.actionButton = null;
        target.videoCoverImageView = null;
        target.iconView = null;
        target.storageIconView = null;
        target.storageIconGroup = null;
        target.fileSizeTextView = null;
    }
}
