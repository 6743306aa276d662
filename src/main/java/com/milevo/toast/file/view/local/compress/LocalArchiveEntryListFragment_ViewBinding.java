/*
 * Connects LocalArchiveEntryListFragment's view fields to views in an inflated layout and wires a
 * click on the parent folder name to the fragment's clickCurrentFolderName. The constructor must
 * run after the layout exists. unbind undoes the work by nulling every bound field and removing
 * the listener, and it may be called only once.
 */
package com.milevo.toast.file.view.local.compress;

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

public class LocalArchiveEntryListFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, so null marks a binding that has already been
   * cleared.
   */
  private LocalArchiveEntryListFragment fragment;

  /**
   * Kept so that unbind can detach the click listener from the same view.
   */
  private View parentFolderNameView;

  @UiThread
  public LocalArchiveEntryListFragment_ViewBinding(final LocalArchiveEntryListFragment fragment, View source) {
    this.fragment = fragment;

    // Each required lookup throws if the id is missing from source and names the field in its
    // message, so a layout lacking one of these views fails here rather than later.
    fragment.topFolderPathView = Utils.findRequiredViewAsType(source, R.id.top_depth_folder_path, "field 'topFolderPathView'", LinearLayout.class);
    View view;
    // This view is both a field and a click target, so it is found untyped first and then cast to
    // TextView.
    view = Utils.findRequiredView(source, R.id.parent_folder_name_textview, "field 'parentFolderNameTextView' and method 'clickCurrentFolderName'");
    fragment.parentFolderNameTextView = Utils.castView(view, R.id.parent_folder_name_textview, "field 'parentFolderNameTextView'", TextView.class);
    parentFolderNameView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled
    // and the listener re-enabled, so a rapid double tap triggers clickCurrentFolderName only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.clickCurrentFolderName();
      }
    });
    fragment.grandParentFolderNameTextView = Utils.findRequiredViewAsType(source, R.id.grand_parent_folder_name_textview, "field 'grandParentFolderNameTextView'", TextView.class);
    fragment.greatGrandParentFolderButton = Utils.findRequiredViewAsType(source, R.id.great_grand_parent_folder_btn, "field 'greatGrandParentFolderButton'", ImageView.class);
    fragment.greatGrandParentArrowView = Utils.findRequiredView(source, R.id.great_grand_parent_arrow_view, "field 'greatGrandParentArrowView'");
    fragment.grandParentArrowView = Utils.findRequiredView(source, R.id.grand_parent_arrow_view, "field 'grandParentArrowView'");
    fragment.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    fragment.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    fragment.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    fragment.recyclerWrapperLayout = Utils.findRequiredView(source, R.id.recycler_wrapper_layout, "field 'recyclerWrapperLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalArchiveEntryListFragment fragment = this.fragment;
    // A second unbind call throws instead of silently doing nothing.
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields are nulled, so the binding no longer refers to the fragment.
    this.fragment = null;

    fragment.topFolderPathView = null;
    fragment.parentFolderNameTextView = null;
    fragment.grandParentFolderNameTextView = null;
    fragment.greatGrandParentFolderButton = null;
    fragment.greatGrandParentArrowView = null;
    fragment.grandParentArrowView = null;
    fragment.swipeRefreshLayout = null;
    fragment.recyclerView = null;
    fragment.fastScroller = null;
    fragment.recyclerWrapperLayout = null;

    // Removing the listener drops the view's reference to the callback that captures the fragment.
    parentFolderNameView.setOnClickListener(null);
    parentFolderNameView = null;
  }
}
