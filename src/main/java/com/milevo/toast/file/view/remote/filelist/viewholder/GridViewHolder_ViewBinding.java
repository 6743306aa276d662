/*
 * Wires each view of a GridViewHolder to its layout id and clears those fields again on unbind.
 * The constructor looks up every id in the source view and casts it to the field's type. unbind
 * nulls the holder reference before clearing the fields, so it can run only once per binding
 * object.
 */
package com.milevo.toast.file.view.remote.filelist.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class GridViewHolder_ViewBinding implements Unbinder {
    /**
     * Holds the bound holder until unbind; null afterwards marks the bindings as cleared.
     */
    private GridViewHolder target;

    @UiThread
    public GridViewHolder_ViewBinding(GridViewHolder target, View source) {
        this.target = target;

        // findRequiredView throws if the id is missing from the layout, so a layout without one of
        // these ids fails here at construction and not later at bind time.
        target.gridCellLayout = Utils.findRequiredView(source, R.id.grid_cell_layout, "field 'gridCellLayout'");
        target.fileImageView = Utils.findRequiredViewAsType(source, R.id.file_imageview, "field 'fileImageView'", ImageView.class);
        target.imageShadowCoverView = Utils.findRequiredViewAsType(source, R.id.image_shadow_cover_view, "field 'imageShadowCoverView'", ImageView.class);
        target.videoCoverImageView = Utils.findRequiredViewAsType(source, R.id.video_cover_imageview, "field 'videoCoverImageView'", ImageView.class);
        target.fileNameTextView = Utils.findRequiredViewAsType(source, R.id.file_name_textview, "field 'fileNameTextView'", TextView.class);
        target.storageIconView = Utils.findRequiredViewAsType(source, R.id.drive_icon_img, "field 'storageIconView'", ImageView.class);
        // The select button is kept as a plain View, so no cast is checked for it, unlike the
        // ImageView fields.
        target.selectButton = Utils.findRequiredView(source, R.id.select_button, "field 'selectButton'");
        target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The reference is copied and nulled before the fields are cleared, so a second unbind
        // call throws IllegalStateException instead of clearing twice.
        GridViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gridCellLayout = null;
        target.fileImageView = null;
        target.imageShadowCoverView = null;
        target.videoCoverImageView = null;
        target.fileNameTextView = null;
        target.storageIconView = null;
        target.selectButton = null;
        target.actionButton = null;
    }
}
