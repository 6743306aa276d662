package com.milevo.toast.file.view.local.photoviewer;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.milevo.toast.file.view.base.BaseFragment;

/**
 * containsItem and getItemId both use the view model's keys, so ViewPager2 keeps or drops page
 * fragments by item identity rather than by position.
 */
public class PhotoPagerAdapter extends FragmentStateAdapter {
    private LocalPhotoViewerViewModel viewModel;
    private BaseFragment.OnChildListener childListener;

    PhotoPagerAdapter(FragmentActivity fragmentActivity,
                      LocalPhotoViewerViewModel viewModel,
                      BaseFragment.OnChildListener childListener) {
        super(fragmentActivity);
        this.viewModel = viewModel;
        this.childListener = childListener;
    }

    @Override
    public boolean containsItem(long itemId) {
        return viewModel.containsItemKey(itemId);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Only the item's id is passed; the page looks the item up by it in the view model itself,
        // as the id stays with the item when earlier items are removed.
        LocalPhotoViewerPageFragment fragment = new LocalPhotoViewerPageFragment();
        fragment.setChildListener(childListener);

        Bundle args = new Bundle();
        args.putLong("ARG_ITEM_ID", getItemId(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return viewModel.getCount();
    }

    @Override
    public long getItemId(int position) {
        return viewModel.getItemId(position);
    }
}
