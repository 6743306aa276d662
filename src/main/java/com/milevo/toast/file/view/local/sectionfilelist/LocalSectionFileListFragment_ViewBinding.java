/*
 * Binds the fragment's views and the save button click, and clears them again. ButterKnife.bind in
 * onCreateView creates it, and onDestroyView calls unbind, which must come before
 * super.onDestroyView.
 */
package com.milevo.toast.file.view.local.sectionfilelist;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.FastScroller;

public class LocalSectionFileListFragment_ViewBinding implements Unbinder {
  private LocalSectionFileListFragment target;

  private View viewSavePlaylistButton;

  @UiThread
  public LocalSectionFileListFragment_ViewBinding(final LocalSectionFileListFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws when the view is missing from the inflated layout or has the wrong type.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    target.recyclerWrapperLayout = Utils.findRequiredView(source, R.id.recycler_wrapper_layout, "field 'recyclerWrapperLayout'");
    view = Utils.findRequiredView(source, R.id.save_playlist_button, "field 'savePlaylistButton' and method 'onClickSavePlaylist'");
    target.savePlaylistButton = Utils.castView(view, R.id.save_playlist_button, "field 'savePlaylistButton'", Button.class);
    viewSavePlaylistButton = view;
    // The debouncing listener drops taps that come in quick succession, so one save runs per tap
    // burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickSavePlaylist();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalSectionFileListFragment target = this.target;
    // A second unbind throws, since target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.fastScroller = null;
    target.recyclerWrapperLayout = null;
    target.savePlaylistButton = null;

    // The click listener is cleared so the button no longer calls into the fragment.
    viewSavePlaylistButton.setOnClickListener(null);
    viewSavePlaylistButton = null;
  }
}
