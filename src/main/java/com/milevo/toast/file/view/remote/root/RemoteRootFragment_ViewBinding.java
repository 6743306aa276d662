/*
 * Butter Knife binding for RemoteRootFragment. The constructor finds the swipe layout and the
 * recycler view in the inflated view and assigns them to the fragment's fields, failing if either
 * is missing or of the wrong type. unbind nulls those fields and the stored target.
 */
package com.milevo.toast.file.view.remote.root;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class RemoteRootFragment_ViewBinding implements Unbinder {
  private RemoteRootFragment target;

  @UiThread
  public RemoteRootFragment_ViewBinding(RemoteRootFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemoteRootFragment target = this.target;
    // A second unbind throws, because the first one has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
