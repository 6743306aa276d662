/*
 * Binds the fragment's four views: the constructor finds each one by ID inside the given root view
 * and assigns it to the matching fragment field. unbind sets those fields back to null and clears
 * its own target reference, so each binding can be unbound only once.
 */
package com.milevo.toast.file.view.remote.sectionfilelist;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.FastScroller;

public class RemoteSectionFileListFragment_ViewBinding implements Unbinder {

  private RemoteSectionFileListFragment target;

  @UiThread
  public RemoteSectionFileListFragment_ViewBinding(RemoteSectionFileListFragment target, View source) {
    this.target = target;

    // The findRequired calls fail with an exception that names the field in the quoted text when a
    // view is missing or has the wrong type.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    target.recyclerWrapperLayout = Utils.findRequiredView(source, R.id.recycler_wrapper_layout, "field 'recyclerWrapperLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RemoteSectionFileListFragment target = this.target;
    // A second unbind finds target null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.fastScroller = null;
    target.recyclerWrapperLayout = null;
  }
}
