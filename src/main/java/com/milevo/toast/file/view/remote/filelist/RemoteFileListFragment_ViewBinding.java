/*
 * Connects the views of RemoteFileListFragment to its fields with ButterKnife. The constructor
 * looks up each required view in source by id and assigns it to the target fragment. The parent
 * folder name view also gets a debounced click that calls clickCurrentFolderName. unbind nulls the
 * fields and removes that listener. The binder must be built once the fragment's view exists and
 * unbound once, because a second unbind throws.
 */
package com.milevo.toast.file.view.remote.filelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.FastScroller;

public class RemoteFileListFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, and unbind uses that null to detect a repeated call.
   */
  private RemoteFileListFragment target;

  /**
   * Kept apart from the fragment field so unbind can still remove the listener after the
   * fragment's fields are cleared.
   */
  private View parentFolderNameView;

  @UiThread
  public RemoteFileListFragment_ViewBinding(final RemoteFileListFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description when the id is absent from the
    // layout, so every view listed here must exist.
    target.topFolderPathView = Utils.findRequiredViewAsType(source, R.id.top_depth_folder_path, "field 'topFolderPathView'", LinearLayout.class);
    // This single view serves as both a field and a click target, so its description names both.
    // The cast follows as a separate step.
    view = Utils.findRequiredView(source, R.id.parent_folder_name_textview, "field 'parentFolderNameTextView' and method 'clickCurrentFolderName'");
    target.parentFolderNameTextView = Utils.castView(view, R.id.parent_folder_name_textview, "field 'parentFolderNameTextView'", TextView.class);
    parentFolderNameView = view;
    // The debounced listener ignores rapid repeated taps instead of calling clickCurrentFolderName
    // once for each.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCurrentFolderName();
      }
    });
    target.grandParentFolderNameTextView = Utils.findRequiredViewAsType(source, R.id.grand_parent_folder_name_textview, "field 'grandParentFolderNameTextView'", TextView.class);
    target.greatGrandParentFolderButton = Utils.findRequiredViewAsType(source, R.id.great_grand_parent_folder_btn, "field 'greatGrandParentFolderButton'", ImageView.class);
    // The two arrow views are kept as plain View because no specific type is needed.
    target.greatGrandParentArrowView = Utils.findRequiredView(source, R.id.great_grand_parent_arrow_view, "field 'greatGrandParentArrowView'");
    target.grandParentArrowView = Utils.findRequiredView(source, R.id.grand_parent_arrow_view, "field 'grandParentArrowView'");
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    target.recyclerWrapperLayout = Utils.findRequiredView(source, R.id.recycler_wrapper_layout, "field 'recyclerWrapperLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RemoteFileListFragment target = this.target;
    // A second unbind on the same binder fails here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the binder no longer refers to the fragment even
    // if a later step throws.
    this.target = null;

    target.topFolderPathView = null;
    target.parentFolderNameTextView = null;
    target.grandParentFolderNameTextView = null;
    target.greatGrandParentFolderButton = null;
    target.greatGrandParentArrowView = null;
    target.grandParentArrowView = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.fastScroller = null;
    target.recyclerWrapperLayout = null;

    // The anonymous listener holds the fragment, so it is removed here to stop the view from
    // keeping the fragment reachable.
    parentFolderNameView.setOnClickListener(null);
    parentFolderNameView = null;
  }
}
