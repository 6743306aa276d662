/*
 * Binds the three view fields of RemoteDeviceEntryFragment and clears them again. The constructor
 * looks each one up by id, failing if a required view is missing or has the wrong type. unbind
 * nulls the fields and accepts only one call.
 */
package com.milevo.toast.file.view.remote.entry;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class RemoteDeviceEntryFragment_ViewBinding implements Unbinder {
  private RemoteDeviceEntryFragment target;

  @UiThread
  public RemoteDeviceEntryFragment_ViewBinding(RemoteDeviceEntryFragment target, View source) {
    this.target = target;

    target.bannerView = Utils.findRequiredView(source, R.id.banner_tip, "field 'bannerView'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemoteDeviceEntryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw rather than repeat silently.
    this.target = null;

    target.bannerView = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
  }
}
