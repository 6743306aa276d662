/*
 * Connects RemotePhotoViewerPageFragment to its layout. The constructor finds the required image
 * view and casts it into the fragment's field. It then gives the image view, the error or empty
 * layout and the root view debounced click listeners that all call clickImageView. unbind undoes
 * this: it clears the fragment's field and every listener, and throws if it runs a second time.
 */
package com.milevo.toast.file.view.remote.photoviewer;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.milevo.toast.file.R;

public class RemotePhotoViewerPageFragment_ViewBinding implements Unbinder {
    /**
     * Set to null in unbind, so a null target marks bindings that are already cleared.
     */
    private RemotePhotoViewerPageFragment target;

    private View imageView;
    private View errorEmptyLayout;
    private View rootView;

    @UiThread
    public RemotePhotoViewerPageFragment_ViewBinding(final RemotePhotoViewerPageFragment target, View source) {
        this.target = target;

        View view;
        // The description string names the field and the method in the error raised when the view
        // is missing from the layout.
        view = Utils.findRequiredView(source, R.id.subsamplingscale_imageview, "field 'subsamplingScaleImageView' and method 'clickImageView'");
        target.subsamplingScaleImageView = Utils.castView(view, R.id.subsamplingscale_imageview,
            "field 'subsamplingScaleImageView'", SubsamplingScaleImageView.class);
        imageView = view;
        // DebouncingOnClickListener drops clicks that follow another too closely, so quick double
        // taps call clickImageView once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickImageView();
            }
        });
        // Taps on the error layout or anywhere on the root also reach clickImageView, which
        // ignores them until the image has loaded.
        view = Utils.findRequiredView(source, R.id.error_empty_layout, 
            "method 'clickImageView'");
        errorEmptyLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickImageView();
            }
        });
        view = Utils.findRequiredView(source, R.id.root_view, 
            "method 'clickImageView'");
        rootView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickImageView();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        RemotePhotoViewerPageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.subsamplingScaleImageView = null;

        // Each listener is removed because the anonymous listeners hold the fragment and would
        // keep it reachable through the views.
        imageView.setOnClickListener(null);
        imageView = null;
        errorEmptyLayout.setOnClickListener(null);
        errorEmptyLayout = null;
        rootView.setOnClickListener(null);
        rootView = null;
    }
}
