/*
 * Binds the page fragment's views by id and sends taps on the subsampling view, the error layout
 * and the root view to clickImageView. unbind undoes both, so the fragment's null checks turn any
 * late callbacks into no-ops.
 */
package com.milevo.toast.file.view.local.photoviewer;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonLoadingBar;

public class LocalPhotoViewerPageFragment_ViewBinding implements Unbinder {
  private LocalPhotoViewerPageFragment target;

  private View subsamplingClickView;

  private View errorEmptyClickView;

  private View rootClickView;

  @UiThread
  public LocalPhotoViewerPageFragment_ViewBinding(final LocalPhotoViewerPageFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing and uses this text to name the field and
    // method in the error.
    view = Utils.findRequiredView(source, R.id.subsamplingscale_imageview, "field 'subsamplingScaleImageView' and method 'clickImageView'");
    target.subsamplingScaleImageView = Utils.castView(view, R.id.subsamplingscale_imageview, "field 'subsamplingScaleImageView'", SubsamplingScaleImageView.class);
    subsamplingClickView = view;
    // The debouncing listener drops repeated taps that arrive before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickImageView();
      }
    });
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageView'", ImageView.class);
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.common_loading_bar, "field 'loadingBar'", CommonLoadingBar.class);
    view = Utils.findRequiredView(source, R.id.error_empty_layout, "method 'clickImageView'");
    errorEmptyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickImageView();
      }
    });
    view = Utils.findRequiredView(source, R.id.root_view, "method 'clickImageView'");
    rootClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickImageView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalPhotoViewerPageFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is what makes onImageReady, showErrorMessage and setLoading return
    // early after onDestroyView.
    target.subsamplingScaleImageView = null;
    target.imageView = null;
    target.loadingBar = null;

    // Listeners are removed so the views no longer hold a reference to the fragment.
    subsamplingClickView.setOnClickListener(null);
    subsamplingClickView = null;
    errorEmptyClickView.setOnClickListener(null);
    errorEmptyClickView = null;
    rootClickView.setOnClickListener(null);
    rootClickView = null;
  }
}
