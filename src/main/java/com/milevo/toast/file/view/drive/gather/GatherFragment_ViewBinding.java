/*
 * Wires a GatherFragment to its layout: the constructor looks up the swipe-refresh layout,
 * recycler view, fast scroller and wrapper view inside the given source view and stores them in
 * the fragment's fields, and unbind later sets those same four fields to null. Each lookup fails
 * with an exception if the id is missing or the view has the wrong type.
 */
package com.milevo.toast.file.view.drive.gather;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.FastScroller;

public class GatherFragment_ViewBinding implements Unbinder {
    private GatherFragment target;

    @UiThread
    public GatherFragment_ViewBinding(GatherFragment target, View source) {
        this.target = target;

        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
        target.recyclerWrapperLayout = Utils.findRequiredView(source, R.id.recycler_wrapper_layout, "field 'recyclerWrapperLayout'");
    }

    @CallSuper
    @Override
    public void unbind() {
        GatherFragment target = this.target;
        // A null target means unbind has already run, so a second call throws instead of silently
        // clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.fastScroller = null;
        target.recyclerWrapperLayout = null;
    }
}
