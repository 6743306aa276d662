/*
 * Wires LocalDuplicateFileReportFragment's six bound views from the fragment layout and clears
 * them on unbind. Each field is looked up by id as a required view, so a missing id throws at bind
 * time. unbind nulls every field, which the fragment's null checks on swipeRefreshLayout rely on,
 * and a second unbind throws.
 */
package com.milevo.toast.file.view.local.report.duplicatefile;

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

public class LocalDuplicateFileReportFragment_ViewBinding implements Unbinder {
  private LocalDuplicateFileReportFragment target;

  @UiThread
  public LocalDuplicateFileReportFragment_ViewBinding(LocalDuplicateFileReportFragment target,
      View source) {
    this.target = target;

    target.topFolderPathView = Utils.findRequiredViewAsType(source, R.id.top_depth_folder_path, "field 'topFolderPathView'", LinearLayout.class);
    target.parentFolderNameTextView = Utils.findRequiredViewAsType(source, R.id.parent_folder_name_textview, "field 'parentFolderNameTextView'", TextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    // findRequiredView returns the view without a cast, matching the field's plain View type.
    target.recyclerWrapperLayout = Utils.findRequiredView(source, R.id.recycler_wrapper_layout, "field 'recyclerWrapperLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalDuplicateFileReportFragment target = this.target;
    // Guards against unbinding twice, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topFolderPathView = null;
    target.parentFolderNameTextView = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.fastScroller = null;
    target.recyclerWrapperLayout = null;
  }
}
