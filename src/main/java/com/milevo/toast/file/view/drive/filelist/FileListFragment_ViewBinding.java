/*
 * Binds the views of a FileListFragment from its root view and wires three breadcrumb taps to the
 * fragment's navigation methods, and unbind undoes all of it. The constructor looks up each view
 * by resource id, casts it where a type is needed, and stores it on the fragment's fields. The
 * three clickable views are also kept here so their listeners can be removed later. unbind may run
 * once after construction: it clears the fragment's fields and detaches the listeners, and a
 * second call throws.
 */
package com.milevo.toast.file.view.drive.filelist;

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

public class FileListFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled in; unbind sets this to null, which is how a repeated
     * unbind is detected.
     */
    private FileListFragment target;

    /**
     * Kept only so unbind can remove the click listener set on it; the fragment holds the same
     * view under its own typed field, which unbind nulls separately.
     */
    private View parentFolderNameView;
    private View grandParentFolderNameView;
    private View greatGrandParentFolderView;

    @UiThread
    public FileListFragment_ViewBinding(final FileListFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from source or the view is not a
        // LinearLayout; the string names the field in that error message.
        target.topFolderPathView = Utils.findRequiredViewAsType(source, R.id.top_depth_folder_path, "field 'topFolderPathView'", LinearLayout.class);
        View view;
        // The view is looked up once and used for both the field and the click handler, so the
        // description string names both.
        view = Utils.findRequiredView(source, R.id.parent_folder_name_textview, "field 'parentFolderNameTextView' and method 'clickCurrentFolderName'");
        target.parentFolderNameTextView = Utils.castView(view, R.id.parent_folder_name_textview, "field 'parentFolderNameTextView'", TextView.class);
        parentFolderNameView = view;
        // DebouncingOnClickListener filters repeated taps, so a quick double tap does not navigate
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCurrentFolderName();
            }
        });

        view = Utils.findRequiredView(source, R.id.grand_parent_folder_name_textview, "field 'grandParentFolderNameTextView' and method 'clickGrandParentFolderName'");
        target.grandParentFolderNameTextView = Utils.castView(view, R.id.grand_parent_folder_name_textview, "field 'grandParentFolderNameTextView'", TextView.class);
        grandParentFolderNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickGrandParentFolderName();
            }
        });

        view = Utils.findRequiredView(source, R.id.great_grand_parent_folder_btn, "field 'greatGrandParentFolderButton' and method 'clickGreatGrandParentFolderName'");
        // The third breadcrumb level is bound as an ImageView rather than a TextView like the two
        // levels above.
        target.greatGrandParentFolderButton = Utils.castView(view, R.id.great_grand_parent_folder_btn, "field 'greatGrandParentFolderButton'", ImageView.class);
        greatGrandParentFolderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickGreatGrandParentFolderName();
            }
        });

        // Ids and field names are crossed here: the great-grand-parent arrow id fills
        // grandParentArrowView, and the grand-parent arrow id fills parentArrowView.
        target.grandParentArrowView = Utils.findRequiredView(source, R.id.great_grand_parent_arrow_view, "field 'grandParentArrowView'");
        target.parentArrowView = Utils.findRequiredView(source, R.id.grand_parent_arrow_view, "field 'parentArrowView'");
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
        target.recyclerWrapperLayout = Utils.findRequiredView(source, R.id.recycler_wrapper_layout, "field 'recyclerWrapperLayout'");
        target.syncLoadingLayout = Utils.findRequiredView(source, R.id.sync_loading_layout, "field 'syncLoadingLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        FileListFragment target = this.target;
        // Guards against a second unbind: the first call nulls target, so the next call finds null
        // and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so this binding no longer references the fragment.
        this.target = null;

        target.topFolderPathView = null;
        target.parentFolderNameTextView = null;
        target.grandParentFolderNameTextView = null;
        target.greatGrandParentFolderButton = null;
        target.grandParentArrowView = null;
        target.parentArrowView = null;
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.fastScroller = null;
        target.recyclerWrapperLayout = null;
        target.syncLoadingLayout = null;

        // Removing the listeners means these views stop holding the anonymous listeners, each of
        // which captures the fragment.
        parentFolderNameView.setOnClickListener(null);
        parentFolderNameView = null;
        grandParentFolderNameView.setOnClickListener(null);
        grandParentFolderNameView = null;
        greatGrandParentFolderView.setOnClickListener(null);
        greatGrandParentFolderView = null;
    }
}
