/*
 * Connects the five view fields of the adapter's row holder to views found by id in the row
 * layout, and clears them again on unbind. ButterKnife.bind in the holder's constructor creates
 * this class.
 */
package com.milevo.toast.file.view.setting.autoupload;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class AutoUploadFolderAdapter$ViewHolder_ViewBinding implements Unbinder {
    private AutoUploadFolderAdapter.ViewHolder target;

    @UiThread
    public AutoUploadFolderAdapter$ViewHolder_ViewBinding(AutoUploadFolderAdapter.ViewHolder target, View view) {
        this.target = target;

        // Each lookup throws, naming the field, if the view is absent or has the wrong type. The
        // row layout the adapter inflates must therefore contain all five ids, or creating a
        // holder fails.
        target.folderIconView = Utils.findRequiredViewAsType(view, R.id.folder_icon_view, "field 'folderIconView'", ImageView.class);
        target.appIconView = Utils.findRequiredViewAsType(view, R.id.icon_view, "field 'appIconView'", ImageView.class);
        target.folderNameTextView = Utils.findRequiredViewAsType(view, R.id.folder_name_textview, "field 'folderNameTextView'", TextView.class);
        target.folderInfoTextView = Utils.findRequiredViewAsType(view, R.id.folder_count_textview, "field 'folderInfoTextView'", TextView.class);
        // The checkbox is typed as a Button, and the adapter shows selection by calling
        // setSelected on it, not through a checked state.
        target.checkboxView = Utils.findRequiredViewAsType(view, R.id.checkbox, "field 'checkboxView'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AutoUploadFolderAdapter.ViewHolder target = this.target;
        // A second unbind finds target already null and throws, so unbinding works only once per
        // binding.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.folderIconView = null;
        target.appIconView = null;
        target.folderNameTextView = null;
        target.folderInfoTextView = null;
        target.checkboxView = null;
    }
}
