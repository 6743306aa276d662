/*
 * Binds the drive tab fragment's view fields to views found by id in the given root, and clears
 * them again on unbind. The constructor looks up each view as required with its expected type, and
 * Utils names the field in its error when a view is missing or of the wrong type. unbind nulls the
 * stored target first and then every bound field, so it works once and a second call throws.
 */
package com.milevo.toast.file.view.main.tab.drive;

import android.view.View;
import android.widget.Space;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.slidebanner.SlideBannerLayout;
import com.milevo.toast.file.view.main.tab.drive.itemholder.GatherLayout;
import com.milevo.toast.file.view.main.tab.drive.itemholder.RecentUploadHeaderLayout;
import com.milevo.toast.file.view.main.tab.drive.itemholder.ShareItemLayout;
import com.milevo.toast.file.view.main.tab.drive.itemholder.UpDownloadLayout;

public class DriveTabFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value marks the bindings as cleared.
   */
  private DriveTabFragment target;

  @UiThread
  public DriveTabFragment_ViewBinding(DriveTabFragment target, View source) {
    this.target = target;

    // Each lookup fails if the id is absent from source, so the layout must contain all nine
    // views.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.driveRecyclerView = Utils.findRequiredViewAsType(source, R.id.drive_recycler_view, "field 'driveRecyclerView'", RecyclerView.class);
    target.gatherLayout = Utils.findRequiredViewAsType(source, R.id.gather_layout, "field 'gatherLayout'", GatherLayout.class);
    target.shareItemLayout = Utils.findRequiredViewAsType(source, R.id.share_item_layout, "field 'shareItemLayout'", ShareItemLayout.class);
    target.upDownloadLayout = Utils.findRequiredViewAsType(source, R.id.up_download_layout, "field 'upDownloadLayout'", UpDownloadLayout.class);
    target.recentUploadHeaderLayout = Utils.findRequiredViewAsType(source, R.id.recent_file_header_layout, "field 'recentUploadHeaderLayout'", RecentUploadHeaderLayout.class);
    target.recentFileRecyclerView = Utils.findRequiredViewAsType(source, R.id.recent_file_recycler_view, "field 'recentFileRecyclerView'", RecyclerView.class);
    target.slideBannerLayout = Utils.findRequiredViewAsType(source, R.id.banner_layout, "field 'slideBannerLayout'", SlideBannerLayout.class);
    target.bottomPlayingBarPadding = Utils.findRequiredViewAsType(source, R.id.bottom_playing_bar_padding, "field 'bottomPlayingBarPadding'", Space.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DriveTabFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its references to the old views.
    target.swipeRefreshLayout = null;
    target.driveRecyclerView = null;
    target.gatherLayout = null;
    target.shareItemLayout = null;
    target.upDownloadLayout = null;
    target.recentUploadHeaderLayout = null;
    target.recentFileRecyclerView = null;
    target.slideBannerLayout = null;
    target.bottomPlayingBarPadding = null;
  }
}
