/*
 * Binds ResultFragment's six view fields to views looked up by id in the inflated layout, and sets
 * them back to null on unbind.
 */
package com.milevo.toast.file.view.drive.search.result;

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

public class ResultFragment_ViewBinding implements Unbinder {

    private ResultFragment target;

    @UiThread
    public ResultFragment_ViewBinding(ResultFragment target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or the view has the wrong type, and the
        // quoted field name appears in that error.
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
        ResultFragment target = this.target;
        // A second unbind throws IllegalStateException, because target is cleared on the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding on to the destroyed views.
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.resultCounterLayout = null;
        target.resultCounterTextView = null;
        target.fastScroller = null;
        target.recyclerWrapperLayout = null;
    }
}
