/*
 * Connects each @BindView field of a ListViewHolder to the view with the matching id inside
 * source, and nulls all of them in unbind. Utils reports a missing or mistyped view using the
 * quoted field name.
 */
package com.milevo.toast.file.view.drive.filelist.viewholder;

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

public class ListViewHolder_ViewBinding implements Unbinder
{
    /**
     * Becomes null after unbind, so a second unbind throws IllegalStateException.
     */
    private ListViewHolder target;

    @UiThread
    public ListViewHolder_ViewBinding(ListViewHolder target, View source)
    {
        this.target = target;

        target.fileImageView = Utils.findRequiredViewAsType(source, R.id.file_imageview, "field 'fileImageView'", ImageView.class);
        target.videoCoverImageView = Utils.findRequiredViewAsType(source, R.id.video_cover_imageview, "field 'videoCoverImageView'", ImageView.class);
        target.fileNameTextView = Utils.findRequiredViewAsType(source, R.id.file_name_textview, "field 'fileNameTextView'", TextView.class);
        target.fileInfoTextView = Utils.findRequiredViewAsType(source, R.id.file_info_textview, "field 'fileInfoTextView'", TextView.class);
        // selectButton is typed as TextView and actionButton as Button here, unlike the grid
        // holder, so the layout must use matching view types.
        target.selectButton = Utils.findRequiredViewAsType(source, R.id.select_button, "field 'selectButton'", TextView.class);
        target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", Button.class);
        target.bookmarkIconGroup = Utils.findRequiredViewAsType(source, R.id.bookmark_icon_group, "field 'bookmarkIconGroup'", Group.class);
        target.tagIconGroup = Utils.findRequiredViewAsType(source, R.id.tag_icon_group, "field 'tagIconGroup'", Group.class);
    }

    @CallSuper
    @Override
    public void unbind()
    {
        ListViewHolder target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before the fields are nulled, so a repeated call is caught by the check above.
        this.target = null;

        target.fileImageView = null;
        target.videoCoverImageView = null;
        target.fileNameTextView = null;
        target.fileInfoTextView = null;
        target.selectButton = null;
        target.actionButton = null;
        target.bookmarkIconGroup = null;
        target.tagIconGroup = null;
    }
}
