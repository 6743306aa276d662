/*
 * Binds ProtocolListDialogFragment's itemContainer to the item_container view and clears it again
 * on unbind.
 */
package com.milevo.toast.file.view.socket.setting.dialog;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class ProtocolListDialogFragment_ViewBinding implements Unbinder {
    private ProtocolListDialogFragment target;

    @UiThread
    public ProtocolListDialogFragment_ViewBinding(ProtocolListDialogFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the view is missing or is not a ViewGroup.
        target.itemContainer = Utils.findRequiredViewAsType(source, R.id.item_container, "field 'itemContainer'", ViewGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProtocolListDialogFragment target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemContainer = null;
    }
}
