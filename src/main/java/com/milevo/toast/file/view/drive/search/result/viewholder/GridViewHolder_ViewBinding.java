/*
 * Assigns each bound field of GridViewHolder from the item view by id, using ButterKnife's
 * required lookups. The typed lookups check each found view against the field's type. unbind nulls
 * the same fields again.
 */
package com.milevo.toast.file.view.drive.search.result.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class GridViewHolder_ViewBinding implements Unbinder {
    private GridViewHolder target;

    @UiThread
    public GridViewHolder_ViewBinding(GridViewHolder target, View view) {
        this.target = target;

        target.fileImageView = Utils.findRequiredViewAsType(view, R.id.file_imageview, "field 'fileImageView'", ImageView.class);
        target.videoCoverImageView = Utils.findRequiredViewAsType(view, R.id.video_cover_imageview, "field 'videoCoverImageView'", ImageView.class);
        target.imageShadowCoverView = Utils.findRequiredViewAsType(view, R.id.image_shadow_cover_view, "field 'imageShadowCoverView'", ImageView.class);
        target.bookmarkIconView = Utils.findRequiredViewAsType(view, R.id.bookmark_icon_img, "field 'bookmarkIconView'", ImageView.class);
        target.driveIconView = Utils.findRequiredViewAsType(view, R.id.drive_icon_img, "field 'driveIconView'", ImageView.class);
        target.fileNameTextView = Utils.findRequiredViewAsType(view, R.id.file_name_textview, "field 'fileNameTextView'", TextView.class);
        // selectButton is declared as plain View, so it is looked up without a type cast.
        target.selectButton = Utils.findRequiredView(view, R.id.select_button, "field 'selectButton'");
        target.actionButton = Utils.findRequiredViewAsType(view, R.id.action_button, "field 'actionButton'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GridViewHolder target = this.target;
        // unbind may run only once: target is cleared before the fields are, so a second call
        // throws IllegalStateException instead of touching the holder again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fileImageView = null;
        target.videoCoverImageView = null;
        target.imageShadowCoverView = null;
        target.bookmarkIconView = null;
        target.driveIconView = null;
        target.fileNameTextView = null;
        target.selectButton = null;
        target.actionButton = null;
    }
}
