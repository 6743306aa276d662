/*
 * Looks up each annotated view of LocalSearchResultFragment by ID and assigns it to the matching
 * field, then clears those fields on unbind. findRequiredView* calls throw if the inflated layout
 * lacks an ID, so the layout must contain all six. unbind works only once: it drops the target
 * reference first, so a second call throws IllegalStateException instead of clearing fields twice.
 */
package com.milevo.toast.file.view.local.search.result;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.FastScroller;

/**
 * ButterKnife generated binder class
 */
public class LocalSearchResultFragment_ViewBinding implements Unbinder {
    private LocalSearchResultFragment target;

    @UiThread
    public LocalSearchResultFragment_ViewBinding(LocalSearchResultFragment target, View source) {
        this.target = target;

        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.resultCounterLayout = Utils.findRequiredView(source, R.id.result_control_layout, "field 'resultCounterLayout'");
        target.resultCounterTextView = Utils.findRequiredViewAsType(source, R.id.result_control_counter, "field 'resultCounterTextView'", TextView.class);
        target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
        target.recyclerWrapperLayout = Utils.findRequiredView(source, R.id.recycler_wrapper_layout, "field 'recyclerWrapperLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        LocalSearchResultFragment target = this.target;
        // Guards against a second unbind after the target has been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the fragment drop its view references after its view is
        // destroyed.
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.resultCounterLayout = null;
        target.resultCounterTextView = null;
        target.fastScroller = null;
        target.recyclerWrapperLayout = null;
    }
}
