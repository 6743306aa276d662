/*
 * Supplies ViewPager2 with one photo page per view model item, reading the count and ids straight
 * from the view model on each call. The adapter keys its fragments by the view model's item ids
 * rather than by positions. This lets FragmentStateAdapter tell which pages still exist after
 * items are removed. Each new page gets the shared child listener and the action flag.
 */
package com.milevo.toast.file.view.drive.photoviewer;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.milevo.toast.file.view.base.BaseFragment;

public class PhotoViewerPagerAdapter extends FragmentStateAdapter {
    private PhotoViewerViewModel viewModel;
    private BaseFragment.OnChildListener childListener;
    private boolean hasAction;

    PhotoViewerPagerAdapter(FragmentActivity fragmentActivity, PhotoViewerViewModel viewModel, BaseFragment.OnChildListener childListener, boolean hasAction) {
        super(fragmentActivity);
        this.viewModel = viewModel;
        this.childListener = childListener;
        this.hasAction = hasAction;
    }

    @Override
    @NonNull
    public Fragment createFragment(int position) {
        // Only the item's id and the action flag are passed. The page looks up its item by that
        // id, which stays with the item when earlier items are removed.
        PhotoViewerPageFragment fragment = new PhotoViewerPageFragment();
        fragment.setChildListener(childListener);

        Bundle args = new Bundle();
        args.putLong("ARG_ITEM_ID", getItemId(position));
        args.putBoolean("ARG_HAS_ACTION", hasAction);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getItemCount() {
        return viewModel.getCount();
    }

    /**
     * The adapter keys fragments by this value, so it must be unique per item and stay with that
     * item while the list changes.
     */
    @Override
    public long getItemId(int position) {
        return viewModel.getItemId(position);
    }

    /**
     * Must agree with getItemId: an id reported missing here lets the adapter discard that page's
     * fragment.
     */
    @Override
    public boolean containsItem(long itemId) {
        return viewModel.containsItemKey(itemId);
    }
}
