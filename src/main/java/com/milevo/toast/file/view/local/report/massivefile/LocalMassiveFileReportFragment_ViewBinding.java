/*
 * Connects LocalMassiveFileReportFragment's view fields to the views in its inflated layout and
 * later releases them. The constructor assigns each field through findRequiredViewAsType, or
 * through findRequiredView for recyclerWrapperLayout, and both fail when the id is absent. unbind
 * forgets the fragment, nulls every field, and throws IllegalStateException if it is called twice.
 */
package com.milevo.toast.file.view.local.report.massivefile;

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

public class LocalMassiveFileReportFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are set; it becomes null after unbind.
     */
    private LocalMassiveFileReportFragment target;

    @UiThread
    public LocalMassiveFileReportFragment_ViewBinding(LocalMassiveFileReportFragment target, View source) {
        this.target = target;

        target.topFolderPathView = Utils.findRequiredViewAsType(source, R.id.top_depth_folder_path, "field 'topFolderPathView'", LinearLayout.class);
        target.parentFolderNameTextView = Utils.findRequiredViewAsType(source, R.id.parent_folder_name_textview, "field 'parentFolderNameTextView'", TextView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
        // The fragment only changes this view's padding, so it is found as a plain View without a
        // type check.
        target.recyclerWrapperLayout = Utils.findRequiredView(source, R.id.recycler_wrapper_layout, "field 'recyclerWrapperLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        LocalMassiveFileReportFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulled before the fields, so any later unbind hits the guard above.
        this.target = null;

        target.topFolderPathView = null;
        target.parentFolderNameTextView = null;
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.fastScroller = null;
        target.recyclerWrapperLayout = null;
    }
}
