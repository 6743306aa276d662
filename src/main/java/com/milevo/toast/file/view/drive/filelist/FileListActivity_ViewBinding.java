/*
 * Binds the file list activity's views to its fields after the base class has made its own
 * bindings. It connects two views to activity methods through debouncing click listeners. unbind
 * clears this class's fields and listeners, then passes control to the base class unbind.
 */
package com.milevo.toast.file.view.drive.filelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class FileListActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
  /**
   * Separate from any reference the base class keeps; nulled by unbind to mark these bindings
   * cleared.
   */
  private FileListActivity target;

  /**
   * Both views are stored so unbind can remove their click listeners.
   */
  private View viewShareHasParent;

  private View viewCloseUploadTooltip;

  @UiThread
  public FileListActivity_ViewBinding(FileListActivity target, View source) {
    // The base class binds first, so its fields are already set before this class looks up its own
    // views.
    super(target, source);

    this.target = target;

    View view;
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", CoordinatorLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.layout_toolbar, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
    target.shareTabLayout = Utils.findRequiredViewAsType(source, R.id.layout_share_tab, "field 'shareTabLayout'", TabLayout.class);
    target.toolbarBgImageView = Utils.findRequiredViewAsType(source, R.id.image_expanded_bg, "field 'toolbarBgImageView'", ImageView.class);
    target.onlyUploadToolTipView = Utils.findRequiredView(source, R.id.layout_only_upload_tooltip, "field 'onlyUploadToolTipView'");
    target.shareTitleTextView = Utils.findRequiredViewAsType(source, R.id.text_share_title, "field 'shareTitleTextView'", TextView.class);
    target.shareMemoTextView = Utils.findRequiredViewAsType(source, R.id.text_share_memo, "field 'shareMemoTextView'", TextView.class);
    target.shareInfoTextView = Utils.findRequiredViewAsType(source, R.id.text_share_info, "field 'shareInfoTextView'", TextView.class);
    target.shareSubInfoTextView = Utils.findRequiredViewAsType(source, R.id.text_share_sub_info, "field 'shareSubInfoTextView'", TextView.class);
    target.authorityImageView = Utils.findRequiredViewAsType(source, R.id.image_authority, "field 'authorityImageView'", ImageView.class);
    // text_share_has_parent is both a stored field and the click target for moveToParent.
    view = Utils.findRequiredView(source, R.id.text_share_has_parent, "field 'shareHasParentView' and method 'moveToParent'");
    target.shareHasParentView = view;
    viewShareHasParent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.moveToParent();
      }
    });
    // The close button is not stored on the activity; only its listener is bound, so
    // viewCloseUploadTooltip is the one reference used to unhook it later.
    view = Utils.findRequiredView(source, R.id.btn_close_upload_tooltip, "method 'closeOnlyUploadTooltip'");
    viewCloseUploadTooltip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.closeOnlyUploadTooltip();
      }
    });
  }

  /**
   * Fails with IllegalStateException if called twice. This class's fields and listeners are
   * cleared first, and super.unbind runs last so the base class releases its own bindings after
   * them.
   */
  @Override
  public void unbind() {
    FileListActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rootLayout = null;
    target.appBarLayout = null;
    target.toolbarLayout = null;
    target.shareTabLayout = null;
    target.toolbarBgImageView = null;
    target.onlyUploadToolTipView = null;
    target.shareTitleTextView = null;
    target.shareMemoTextView = null;
    target.shareInfoTextView = null;
    target.shareSubInfoTextView = null;
    target.authorityImageView = null;
    target.shareHasParentView = null;

    viewShareHasParent.setOnClickListener(null);
    viewShareHasParent = null;
    viewCloseUploadTooltip.setOnClickListener(null);
    viewCloseUploadTooltip = null;

    super.unbind();
  }
}
