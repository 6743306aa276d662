/*
 * Binder that ButterKnife.bind uses for UpDownloadViewHolder. It fills the icon and title fields
 * from the setting_item ids and sets them back to null on unbind.
 */
package com.milevo.toast.file.view.navigation.drawer.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class UpDownloadViewHolder_ViewBinding implements Unbinder {
    private UpDownloadViewHolder target;

    @UiThread
    public UpDownloadViewHolder_ViewBinding(UpDownloadViewHolder target, View source) {
        this.target = target;

        // Both views are required and type-checked; a missing id or a view of the wrong class
        // fails with a message naming the field.
        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.setting_item_icon, "field " +
                "'iconImageView'", ImageView.class);
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.setting_item_title, "field " +
                "'titleTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UpDownloadViewHolder target = this.target;
        // A second call throws. target is set to null first, so later calls detect that the
        // bindings are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconImageView = null;
        target.titleTextView = null;
    }
}
