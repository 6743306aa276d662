/*
 * Connects each @BindView field of a GridViewHolder to the view with the matching id inside
 * source, and clears those fields again in unbind. Utils reports a missing or mistyped view using
 * the quoted field name.
 */
package com.milevo.toast.file.view.drive.filelist.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class GridViewHolder_ViewBinding implements Unbinder
{
    /**
     * Becomes null after unbind, so a second unbind throws IllegalStateException.
     */
    private GridViewHolder target;

    @UiThread
    public GridViewHolder_ViewBinding(GridViewHolder target, View source)
    {
        this.target = target;

        // rootView and selectButton are looked up as plain View; the other fields are checked
        // against ImageView or TextView.
        target.rootView = Utils.findRequiredView(source, R.id.grid_cell_layout, "field 'rootView'");
        target.fileImageView = Utils.findRequiredViewAsType(source, R.id.file_imageview, "field 'fileImageView'", ImageView.class);
        target.videoCoverImageView = Utils.findRequiredViewAsType(source, R.id.video_cover_imageview, "field 'videoCoverImageView'", ImageView.class);
        target.imageShadowCoverView = Utils.findRequiredViewAsType(source, R.id.image_shadow_cover_view, "field 'imageShadowCoverView'", ImageView.class);
        target.bookmarkIconView = Utils.findRequiredViewAsType(source, R.id.bookmark_icon_img, "field 'bookmarkIconView'", ImageView.class);
        target.fileNameTextView = Utils.findRequiredViewAsType(source, R.id.file_name_textview, "field 'fileNameTextView'", TextView.class);
        target.selectButton = Utils.findRequiredView(source, R.id.select_button, "field 'selectButton'");
        target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind()
    {
        GridViewHolder target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before the fields are nulled, so a repeated call is caught by the check above.
        this.target = null;

        target.rootView = null;
        target.fileImageView = null;
        target.videoCoverImageView = null;
        target.imageShadowCoverView = null;
        target.bookmarkIconView = null;
        target.fileNameTextView = null;
        target.selectButton = null;
        target.actionButton = null;
    }
}
