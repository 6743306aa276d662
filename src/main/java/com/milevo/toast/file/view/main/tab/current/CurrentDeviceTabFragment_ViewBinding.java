/*
 * Binds the fragment's view fields for ButterKnife: the constructor finds each view by id in the
 * inflated source and assigns it, cast to the field's type, to the fragment, and unbind later
 * nulls those same fields. Construction and unbind pair one to one, since the binding keeps the
 * fragment only until the first unbind.
 */
package com.milevo.toast.file.view.main.tab.current;

import android.view.View;
import android.widget.Space;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.FlingableNestedScrollView;
import com.milevo.toast.file.view.base.slidebanner.SlideBannerLayout;
import com.milevo.toast.file.view.main.tab.current.itemholder.FavoriteFolderHeaderLayout;
import com.milevo.toast.file.view.main.tab.current.itemholder.GatherLayout;
import com.milevo.toast.file.view.main.tab.current.itemholder.LocalReportLayout;
import com.milevo.toast.file.view.main.tab.current.itemholder.RemoteStorageItemLayout;
import com.milevo.toast.file.view.main.tab.current.itemholder.StorageLayout;

public class CurrentDeviceTabFragment_ViewBinding implements Unbinder {
    private CurrentDeviceTabFragment target;

    @UiThread
    public CurrentDeviceTabFragment_ViewBinding(CurrentDeviceTabFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent from the layout or the view has
        // another type, so a layout missing any of these ten views fails at bind time; the string
        // names the field in that message.
        target.flingableNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'flingableNestedScrollView'", FlingableNestedScrollView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.storageLayout = Utils.findRequiredViewAsType(source, R.id.storage_layout, "field 'storageLayout'", StorageLayout.class);
        target.gatherLayout = Utils.findRequiredViewAsType(source, R.id.gather_layout, "field 'gatherLayout'", GatherLayout.class);
        target.favoriteFolderHeaderLayout = Utils.findRequiredViewAsType(source, R.id.favorite_folder_header_layout, "field 'favoriteFolderHeaderLayout'", FavoriteFolderHeaderLayout.class);
        target.favoriteFolderRecyclerView = Utils.findRequiredViewAsType(source, R.id.favorite_folder_recycler_view, "field 'favoriteFolderRecyclerView'", RecyclerView.class);
        target.localReportLayout = Utils.findRequiredViewAsType(source, R.id.local_report_layout, "field 'localReportLayout'", LocalReportLayout.class);
        target.remoteStorageItemLayout = Utils.findRequiredViewAsType(source, R.id.remote_storage_item_layout, "field 'remoteStorageItemLayout'", RemoteStorageItemLayout.class);
        target.slideBannerLayout = Utils.findRequiredViewAsType(source, R.id.banner_layout, "field 'slideBannerLayout'", SlideBannerLayout.class);
        target.bottomPlayingBarPadding = Utils.findRequiredViewAsType(source, R.id.bottom_playing_bar_padding, "field 'bottomPlayingBarPadding'", Space.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CurrentDeviceTabFragment target = this.target;
        // A second unbind finds target already null and throws IllegalStateException.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so this binding no longer references the fragment.
        this.target = null;

        // Every field set in the constructor is nulled here, which is why fragment code checks
        // views such as swipeRefreshLayout and storageLayout for null after onDestroyView.
        target.flingableNestedScrollView = null;
        target.swipeRefreshLayout = null;
        target.storageLayout = null;
        target.gatherLayout = null;
        target.favoriteFolderHeaderLayout = null;
        target.favoriteFolderRecyclerView = null;
        target.localReportLayout = null;
        target.remoteStorageItemLayout = null;
        target.slideBannerLayout = null;
        target.bottomPlayingBarPadding = null;
    }
}
