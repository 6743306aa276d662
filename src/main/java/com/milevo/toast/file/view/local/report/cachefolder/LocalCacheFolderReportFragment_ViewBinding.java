/*
 * Binds LocalCacheFolderReportFragment's view fields to views found by id in the given source
 * view, and clears them again in unbind. A second unbind throws, because the first one has already
 * cleared target.
 */
package com.milevo.toast.file.view.local.report.cachefolder;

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

public class LocalCacheFolderReportFragment_ViewBinding implements Unbinder {
  private LocalCacheFolderReportFragment target;

  @UiThread
  public LocalCacheFolderReportFragment_ViewBinding(LocalCacheFolderReportFragment target, View source) {
    this.target = target;

    // The required-view lookups fail when no view has the id, and the typed ones also fail on the
    // wrong view class.
    target.topFolderPathView = Utils.findRequiredViewAsType(source, R.id.top_depth_folder_path, "field 'topFolderPathView'", LinearLayout.class);
    target.parentFolderNameTextView = Utils.findRequiredViewAsType(source, R.id.parent_folder_name_textview, "field 'parentFolderNameTextView'", TextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    target.recyclerWrapperLayout = Utils.findRequiredView(source, R.id.recycler_wrapper_layout, "field 'recyclerWrapperLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalCacheFolderReportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeat call reach the exception above.
    this.target = null;

    // Nulling the fields lets the fragment tell that its views are gone, as refreshContent does
    // with swipeRefreshLayout.
    target.topFolderPathView = null;
    target.parentFolderNameTextView = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.fastScroller = null;
    target.recyclerWrapperLayout = null;
  }
}
