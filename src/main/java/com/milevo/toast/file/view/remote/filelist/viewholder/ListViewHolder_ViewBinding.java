/*
 * Wires each view of a ListViewHolder to its layout id and clears those fields again on unbind.
 * The constructor looks up every id in the source view and casts it to the field's type, including
 * the two Button fields and the ConstraintLayout Group. unbind nulls the holder reference before
 * clearing the fields, so a binding object can be unbound only once.
 */
package com.milevo.toast.file.view.remote.filelist.viewholder;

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

public class ListViewHolder_ViewBinding implements Unbinder {
    /**
     * Holds the bound holder until unbind; null afterwards marks the bindings as cleared.
     */
    private ListViewHolder target;

    @UiThread
    public ListViewHolder_ViewBinding(ListViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not of the given class, so a
        // layout mismatch fails here during binding and not later in bindItem.
        target.fileImageView = Utils.findRequiredViewAsType(source, R.id.file_imageview, "field 'fileImageView'", ImageView.class);
        target.videoCoverImageView = Utils.findRequiredViewAsType(source, R.id.video_cover_imageview, "field 'videoCoverImageView'", ImageView.class);
        target.fileNameTextView = Utils.findRequiredViewAsType(source, R.id.file_name_textview, "field 'fileNameTextView'", TextView.class);
        target.storageIconView = Utils.findRequiredViewAsType(source, R.id.drive_icon_img, "field 'storageIconView'", ImageView.class);
        target.fileInfoTextView = Utils.findRequiredViewAsType(source, R.id.file_info_textview, "field 'fileInfoTextView'", TextView.class);
        // Both buttons are cast to Button here, so the layout must use Button or a subclass for
        // these ids.
        target.selectButton = Utils.findRequiredViewAsType(source, R.id.select_button, "field 'selectButton'", Button.class);
        target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", Button.class);
        target.storageIconGroup = Utils.findRequiredViewAsType(source, R.id.drive_icon_group, "field 'storageIconGroup'", Group.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The reference is copied and nulled before the fields are cleared, so a second unbind
        // call throws IllegalStateException instead of running again.
        ListViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fileImageView = null;
        target.videoCoverImageView = null;
        target.fileNameTextView = null;
        target.storageIconView = null;
        target.fileInfoTextView = null;
        target.selectButton = null;
        target.actionButton = null;
        target.storageIconGroup = null;
    }
}
