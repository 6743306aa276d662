/*
 * Assigns the holder's two image fields from views found by id in the source view, failing if
 * either view is missing or of the wrong type. unbind clears the fields again.
 */
package com.milevo.toast.file.view.main.tab.current.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class FavoriteFolderItemViewHolder_ViewBinding implements Unbinder {
    private FavoriteFolderItemViewHolder target;

    @UiThread
    public FavoriteFolderItemViewHolder_ViewBinding(FavoriteFolderItemViewHolder target, View source) {
        this.target = target;

        target.folderImageView = Utils.findRequiredViewAsType(source, R.id.folder_image_view, "field 'folderImageView'", ImageView.class);
        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.icon_image_view, "field 'iconImageView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FavoriteFolderItemViewHolder target = this.target;
        // A second unbind throws, because target is set to null on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.folderImageView = null;
        target.iconImageView = null;
    }
}
