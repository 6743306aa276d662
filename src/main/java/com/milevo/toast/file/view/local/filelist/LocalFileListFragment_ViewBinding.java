/*
 * Connects the folder path bar and list views of LocalFileListFragment to their layout ids and
 * wires the click on the parent folder name. The constructor finds each view with findRequiredView
 * or findRequiredViewAsType, which throw when an id is missing or the type does not match. unbind
 * clears the fragment's fields and removes the click listener, and it may be called only once.
 */
package com.milevo.toast.file.view.local.filelist;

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

public class LocalFileListFragment_ViewBinding implements Unbinder {
    private LocalFileListFragment target;

    /**
     * Kept so unbind can remove the listener set on it.
     */
    private View parentFolderView;

    @UiThread
    public LocalFileListFragment_ViewBinding(LocalFileListFragment target, View source) {
        this.target = target;

        target.topFolderPathView = Utils.findRequiredViewAsType(source, R.id.top_depth_folder_path, "field 'topFolderPathView'", LinearLayout.class);

        // Looked up first as a plain View so that one object can take both the field and the click
        // listener; castView then checks that it is a TextView.
        View parentFolderNameTextView = Utils.findRequiredView(source, R.id.parent_folder_name_textview, "field 'parentFolderNameTextView' and method 'clickCurrentFolderName'");

        target.parentFolderNameTextView = Utils.castView(parentFolderNameTextView, R.id.parent_folder_name_textview, "field 'parentFolderNameTextView'", TextView.class);

        parentFolderView = parentFolderNameTextView;
        // The debouncing listener drops rapid repeat clicks before forwarding to
        // clickCurrentFolderName.
        parentFolderNameTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickCurrentFolderName();
            }
        });

        target.grandParentFolderNameTextView = Utils.findRequiredViewAsType(source, R.id.grand_parent_folder_name_textview, "field 'grandParentFolderNameTextView'", TextView.class);
        target.greatGrandParentFolderButton = Utils.findRequiredViewAsType(source, R.id.great_grand_parent_folder_btn, "field 'greatGrandParentFolderButton'", ImageView.class);
        // These two are used as plain Views, so no type is checked.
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
        LocalFileListFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so a second unbind throws instead of running again.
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

        // Removing the listener drops its reference to the fragment, which would otherwise stay
        // reachable from the view.
        parentFolderView.setOnClickListener(null);
        parentFolderView = null;
    }
}
