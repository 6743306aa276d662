/*
 * Binder that ButterKnife.bind uses for SettingViewHolder. It fills the holder's icon and title
 * fields from the row view and sets them back to null on unbind.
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

public class SettingViewHolder_ViewBinding implements Unbinder {
    private SettingViewHolder target;

    @UiThread
    public SettingViewHolder_ViewBinding(SettingViewHolder target, View source) {
        this.target = target;

        // Both lookups require the view and check its type; a missing or mismatched view fails
        // with a message naming the field.
        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.setting_item_icon, "field " +
                "'iconImageView'", ImageView.class);
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.setting_item_title, "field " +
                "'titleTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingViewHolder target = this.target;
        // Unbinding twice throws. The target reference is dropped before the holder's fields are
        // set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconImageView = null;
        target.titleTextView = null;
    }
}
