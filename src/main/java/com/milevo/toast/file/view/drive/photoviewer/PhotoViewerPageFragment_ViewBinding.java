/*
 * Binds the fragment's tiling image view, icon view and tag viewer from the inflated layout. Taps
 * on the tiling view, the error layout and the root view go to clickImageView through debouncing
 * listeners. Each view that gets a listener is kept so unbind can detach it. Unbind clears the
 * fragment's fields and works only once; a second call throws IllegalStateException.
 */
package com.milevo.toast.file.view.drive.photoviewer;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.milevo.toast.file.R;
import com.milevo.toast.file.view.common.hashtag.viewer.HashTagViewer;

public class PhotoViewerPageFragment_ViewBinding implements Unbinder {
  private PhotoViewerPageFragment target;

  private View subsamplingView;

  private View errorEmptyView;

  private View rootView;

  @UiThread
  public PhotoViewerPageFragment_ViewBinding(final PhotoViewerPageFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails when the id is missing, and the description string names the field
    // and method in that failure.
    view = Utils.findRequiredView(source, R.id.subsamplingscale_imageview, "field 'subsamplingScaleImageView' and method 'clickImageView'");
    target.subsamplingScaleImageView = Utils.castView(view, R.id.subsamplingscale_imageview, "field 'subsamplingScaleImageView'", SubsamplingScaleImageView.class);
    subsamplingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickImageView();
      }
    });
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageView'", ImageView.class);
    target.hashTagViewer = Utils.findRequiredViewAsType(source, R.id.hash_tag_viewer, "field 'hashTagViewer'", HashTagViewer.class);
    // The error layout has no field of its own; it is looked up only to attach the tap handler.
    view = Utils.findRequiredView(source, R.id.error_empty_layout, "method 'clickImageView'");
    errorEmptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickImageView();
      }
    });
    view = Utils.findRequiredView(source, R.id.root_view, "method 'clickImageView'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickImageView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoViewerPageFragment target = this.target;
    // A null target marks that unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subsamplingScaleImageView = null;
    target.imageView = null;
    target.hashTagViewer = null;

    // Removing the listeners stops the views from reaching the fragment through them.
    subsamplingView.setOnClickListener(null);
    subsamplingView = null;
    errorEmptyView.setOnClickListener(null);
    errorEmptyView = null;
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
