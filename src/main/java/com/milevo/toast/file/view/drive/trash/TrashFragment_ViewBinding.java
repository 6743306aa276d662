/*
 * Fills the trash fragment's view fields by looking up each view id in the given root view, and
 * clears those fields again on unbind. The constructor does all the lookups at once, so every
 * field is set before the fragment uses it. unbind may run only once, because a second call finds
 * the target already cleared and throws.
 */
package com.milevo.toast.file.view.drive.trash;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.view.CommonSpinner;

public class TrashFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound. unbind sets it to null, which is how a repeated unbind is detected.
     */
    private TrashFragment target;

    @UiThread
    public TrashFragment_ViewBinding(TrashFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mOutsideDimView = Utils.findRequiredView(source, R.id.touch_outside_dim, "field 'mOutsideDimView'");
        target.mDriveSpinner = Utils.findRequiredViewAsType(source, R.id.drive_spinner, "field 'mDriveSpinner'", CommonSpinner.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mFastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'mFastScroller'", FastScroller.class);
        target.mRecyclerWrapperLayout = Utils.findRequiredView(source, R.id.recycler_wrapper_layout, "field 'mRecyclerWrapperLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        TrashFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later unbind fails the check above.
        this.target = null;

        target.mRecyclerView = null;
        target.mOutsideDimView = null;
        target.mDriveSpinner = null;
        target.mSwipeRefreshLayout = null;
        target.mFastScroller = null;
        target.mRecyclerWrapperLayout = null;
    }
}
