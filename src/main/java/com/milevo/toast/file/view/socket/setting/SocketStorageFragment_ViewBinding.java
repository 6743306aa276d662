/*
 * Binding used by ButterKnife.bind for SocketStorageFragment. The constructor assigns recyclerView
 * from the inflated layout, and unbind clears it and drops the fragment reference.
 */
package com.milevo.toast.file.view.socket.setting;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class SocketStorageFragment_ViewBinding implements Unbinder {

    private SocketStorageFragment target;

    @UiThread
    public SocketStorageFragment_ViewBinding(SocketStorageFragment target, View source) {
        this.target = target;

        // Throws if the layout has no view with this id or the view is of another type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SocketStorageFragment target = this.target;
        // Unbinding twice throws, so each binding must be unbound exactly once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.recyclerView = null;
    }
}
