/*
 * Connects ListViewHolder's five view fields to views in the row layout and clears them again on
 * unbind. Each lookup requires the view to exist with the stated type, otherwise ButterKnife
 * throws.
 */
package com.milevo.toast.file.view.local.folderchooser.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class ListViewHolder_ViewBinding implements Unbinder {
    private ListViewHolder target;

    @UiThread
    public ListViewHolder_ViewBinding(ListViewHolder target, View source) {
        this.target = target;

        target.fileImageView = Utils.findRequiredViewAsType(source, R.id.file_imageview, "field 'fileImageView'", ImageView.class);
        target.fileNameTextView = Utils.findRequiredViewAsType(source, R.id.file_name_textview, "field 'fileNameTextView'", TextView.class);
        target.fileInfoTextView = Utils.findRequiredViewAsType(source, R.id.file_info_textview, "field 'fileInfoTextView'", TextView.class);
        target.selectButton = Utils.findRequiredViewAsType(source, R.id.select_button, "field 'selectButton'", Button.class);
        target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ListViewHolder target = this.target;
        // A second unbind throws, because target is cleared before the fields are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fileImageView = null;
        target.fileNameTextView = null;
        target.fileInfoTextView = null;
        target.selectButton = null;
        target.actionButton = null;
    }
}
