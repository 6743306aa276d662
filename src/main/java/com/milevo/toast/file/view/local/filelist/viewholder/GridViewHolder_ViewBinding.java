/*
 * Looks up the eleven view fields of GridViewHolder among the item view's children by id and
 * assigns them, and later sets them back to null. The constructor does the lookups, and unbind
 * releases the references exactly once.
 */
package com.milevo.toast.file.view.local.filelist.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.local.audioplayer.NowPlayingIconView;

public class GridViewHolder_ViewBinding implements Unbinder {
    /**
     * Holds the holder until unbind; null means the bindings have been cleared.
     */
    private GridViewHolder target;

    @UiThread
    public GridViewHolder_ViewBinding(GridViewHolder target, View source) {
        this.target = target;

        // gridCellLayout, iconLayout and selectButton are plain View fields, so they are looked up
        // without a type check.
        target.gridCellLayout = Utils.findRequiredView(source, R.id.grid_cell_layout, "field 'gridCellLayout'");
        target.fileImageView = Utils.findRequiredViewAsType(source, R.id.file_imageview, "field 'fileImageView'", ImageView.class);
        target.imageShadowCoverView = Utils.findRequiredViewAsType(source, R.id.image_shadow_cover_view, "field 'imageShadowCoverView'", ImageView.class);
        target.videoCoverImageView = Utils.findRequiredViewAsType(source, R.id.video_cover_imageview, "field 'videoCoverImageView'", ImageView.class);
        target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
        target.iconLayout = Utils.findRequiredView(source, R.id.icon_layout, "field 'iconLayout'");
        target.fileNameTextView = Utils.findRequiredViewAsType(source, R.id.file_name_textview, "field 'fileNameTextView'", TextView.class);
        target.storageIconView = Utils.findRequiredViewAsType(source, R.id.drive_icon_img, "field 'storageIconView'", ImageView.class);
        target.selectButton = Utils.findRequiredView(source, R.id.select_button, "field 'selectButton'");
        target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", ImageView.class);
        target.playingMaskView = Utils.findRequiredViewAsType(source, R.id.audio_playing_mask, "field 'playingMaskView'", NowPlayingIconView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        GridViewHolder target = this.target;
        // A second call throws, because the first call nulled the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.gridCellLayout = null;
        target.fileImageView = null;
        target.imageShadowCoverView = null;
        target.videoCoverImageView = null;
        target.iconView = null;
        target.iconLayout = null;
        target.fileNameTextView = null;
        target.storageIconView = null;
        target.selectButton = null;
        target.actionButton = null;
        target.playingMaskView = null;

        // Clearing the target lets the guard above detect a repeated unbind.
        this.target = null;
    }
}
