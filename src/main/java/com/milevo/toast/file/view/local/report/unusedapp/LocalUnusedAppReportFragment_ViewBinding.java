/*
 * Implements the ButterKnife Unbinder for the unused-app fragment. The constructor looks up each
 * bound view in the inflated source by id and assigns it to the fragment's fields, and unbind sets
 * those fields back to null. findRequiredViewAsType fails when a view is missing or has the wrong
 * type, and the description string names the field in that error. unbind works once: target is
 * cleared first, so a second call throws IllegalStateException.
 */
package com.milevo.toast.file.view.local.report.unusedapp;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.FastScroller;

public class LocalUnusedAppReportFragment_ViewBinding implements Unbinder {
    private LocalUnusedAppReportFragment target;

    @UiThread
    public LocalUnusedAppReportFragment_ViewBinding(LocalUnusedAppReportFragment target,
            View source) {
        this.target = target;

        target.topFolderPathView = Utils.findRequiredViewAsType(source, R.id.top_depth_folder_path, "field 'topFolderPathView'", LinearLayout.class);
        target.parentFolderNameTextView = Utils.findRequiredViewAsType(source, R.id.parent_folder_name_textview, "field 'parentFolderNameTextView'", TextView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
        // findRequiredView has no type check because the field is a plain View.
        target.recyclerWrapperLayout = Utils.findRequiredView(source, R.id.recycler_wrapper_layout, "field 'recyclerWrapperLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        LocalUnusedAppReportFragment target = this.target;
        if (null == target) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields are reset so a repeated unbind is detected even if the field
        // resets were interrupted.
        this.target = null;

        target.topFolderPathView = null;
        target.parentFolderNameTextView = null;
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.fastScroller = null;
        target.recyclerWrapperLayout = null;
    }
}
