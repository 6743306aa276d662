/*
 * Connects FileViewerFragment's annotated fields to views in the inflated layout and routes clicks
 * on the launch button to clickLaunchApp; unbind undoes both. Each lookup is required, so a layout
 * missing one of these ids, or holding a view of another type, fails at bind time instead of
 * leaving a null field.
 */
package com.milevo.toast.file.view.drive.detail.file;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Guideline;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.common.hashtag.viewer.HashTagViewer;

public class FileViewerFragment_ViewBinding implements Unbinder {
  @UiThread
  public FileViewerFragment_ViewBinding(final FileViewerFragment target, final View source) {
    this.target = target;
    target.textView = Utils.findRequiredViewAsType(source, R.id.file_viewer_textview, "field 'textView'", TextView.class);
    target.fileIconImageView = Utils.findRequiredViewAsType(source, R.id.file_viewer_normal_icon, "field 'fileIconImageView'", ImageView.class);
    View view = Utils.findRequiredView(source, R.id.file_viewer_launch_other_app, "field 'launchOtherAppBtn' and method 'clickLaunchApp'");
    target.launchOtherAppBtn = Utils.castView(view, R.id.file_viewer_launch_other_app, "field 'launchOtherAppBtn'", Button.class);
    // The button view is kept here so unbind can detach its click listener.
    launchOtherAppView = view;
    // The debouncing listener drops a rapid repeat click, so a double tap reaches clickLaunchApp
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View clickedView) {
        target.clickLaunchApp();
      }
    });
    target.shareFileIconBgView = Utils.findRequiredView(source, R.id.share_file_viewer_icon_bg, "field 'shareFileIconBgView'");
    target.fileIconBgView = Utils.findRequiredView(source, R.id.file_viewer_icon_bg, "field 'fileIconBgView'");
    target.centerGuideline = Utils.findRequiredViewAsType(source, R.id.center_guide, "field 'centerGuideline'", Guideline.class);
    target.hashTagViewer = Utils.findRequiredViewAsType(source, R.id.hash_tag_viewer, "field 'hashTagViewer'", HashTagViewer.class);
  }
  @Override
  @CallSuper
  public void unbind() {
    FileViewerFragment target = this.target;
    // target is cleared first, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views, and the fragment's null check on the launch button
    // depends on this after onDestroyView.
    target.textView = null;
    target.fileIconImageView = null;
    target.launchOtherAppBtn = null;
    target.shareFileIconBgView = null;
    target.fileIconBgView = null;
    target.centerGuideline = null;
    target.hashTagViewer = null;

    launchOtherAppView.setOnClickListener(null);
    launchOtherAppView = null;

  }
  private FileViewerFragment target;
  private View launchOtherAppView;
}
