/*
 * Binds the remote file list screen layout, whose root is a RelativeLayout, to a holder for its
 * list, refresh container, fast scroller, loading bar, error or empty view and select mode guide.
 * One child is an included header that is wrapped in its own FolderPathHeaderBinding rather than
 * held as a raw view. inflate creates the tree and passes it to bind. bind resolves the children
 * in order and throws on the first absent id, so a returned holder has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.view.CommonLoadingBar;
import com.milevo.toast.file.common.view.ErrorEmptyLayout;
import com.milevo.toast.file.view.common.guide.SelectModeGuideLayout;

public final class RemoteFileFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ErrorEmptyLayout errorEmptyLayout;

  @NonNull
  public final FastScroller fastScroller;

  @NonNull
  public final CommonLoadingBar fragmentLoadingBar;

  @NonNull
  public final RelativeLayout recyclerWrapperLayout;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final SelectModeGuideLayout selectModeGuideLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * This field holds the nested header binding, so callers reach the header's children through it
   * rather than through another lookup.
   */
  @NonNull
  public final FolderPathHeaderBinding topDepthFolderPath;

  private RemoteFileFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ErrorEmptyLayout errorEmptyLayout, @NonNull FastScroller fastScroller,
      @NonNull CommonLoadingBar fragmentLoadingBar,
      @NonNull RelativeLayout recyclerWrapperLayout, @NonNull RecyclerView recyclerview,
      @NonNull SelectModeGuideLayout selectModeGuideLayout,
      @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull FolderPathHeaderBinding topDepthFolderPath) {
    this.rootView = rootView;
    this.errorEmptyLayout = errorEmptyLayout;
    this.fastScroller = fastScroller;
    this.fragmentLoadingBar = fragmentLoadingBar;
    this.recyclerWrapperLayout = recyclerWrapperLayout;
    this.recyclerview = recyclerview;
    this.selectModeGuideLayout = selectModeGuideLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.topDepthFolderPath = topDepthFolderPath;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RemoteFileFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the new root itself; parent, if given, supplies
    // only layout parameters, and attaching is done below when requested.
    View root = inflater.inflate(R.layout.remote_file_fragment, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemoteFileFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block.
    int id;
    // The block is left by a break on the first null lookup, or by returning once the eighth
    // lookup and the header binding succeed.
    missingId: {
      id = R.id.error_empty_layout;
      ErrorEmptyLayout errorEmptyLayout = rootView.findViewById(id);
      if (errorEmptyLayout == null) {
        break missingId;
      }

      id = R.id.fast_scroller;
      FastScroller fastScroller = rootView.findViewById(id);
      if (fastScroller == null) {
        break missingId;
      }

      id = R.id.fragment_loading_bar;
      CommonLoadingBar fragmentLoadingBar = rootView.findViewById(id);
      if (fragmentLoadingBar == null) {
        break missingId;
      }

      id = R.id.recycler_wrapper_layout;
      RelativeLayout recyclerWrapperLayout = rootView.findViewById(id);
      if (recyclerWrapperLayout == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = rootView.findViewById(id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.select_mode_guide_layout;
      SelectModeGuideLayout selectModeGuideLayout = rootView.findViewById(id);
      if (selectModeGuideLayout == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.top_depth_folder_path;
      // The header is found as a plain View and only null-checked here, because its children are
      // resolved by FolderPathHeaderBinding.bind on the next line.
      View topDepthFolderPath = rootView.findViewById(id);
      if (topDepthFolderPath == null) {
        break missingId;
      }
      // The nested bind runs before the holder is built, and its result, not the raw View, is what
      // the constructor stores.
      FolderPathHeaderBinding binding_topDepthFolderPath = FolderPathHeaderBinding.bind(topDepthFolderPath);

      // The root must be a RelativeLayout; another root type throws ClassCastException at this
      // cast.
      return new RemoteFileFragmentBinding((RelativeLayout) rootView, errorEmptyLayout,
          fastScroller, fragmentLoadingBar, recyclerWrapperLayout, recyclerview,
          selectModeGuideLayout, swipeRefreshLayout, binding_topDepthFolderPath);
    }
    // Example: if error_empty_layout and fast_scroller are found but fragment_loading_bar is not,
    // the message names fragment_loading_bar and the other five lookups are skipped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
