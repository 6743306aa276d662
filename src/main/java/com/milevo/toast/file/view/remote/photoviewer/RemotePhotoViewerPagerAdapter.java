/*
 * Feeds a ViewPager2 with one RemotePhotoViewerPageFragment per item of RemotePhotoViewModel. Each
 * page gets its device, file location and size as arguments, and its listeners directly. Item
 * count, stable ids and the id lookup all come from the view model, so the pager follows changes
 * to the model's list.
 */
package com.milevo.toast.file.view.remote.photoviewer;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.base.BaseFragment;

/**
 * Photo Viewer ViewPager Adapter
 */

public class RemotePhotoViewerPagerAdapter extends FragmentStateAdapter {
    /**
     * Argument keys that RemotePhotoViewerPageFragment.readArguments reads back.
     */
    static final String ARG_DEVICE_ID = "ARG_DEVICE_ID";
    static final String ARG_DIRECTORY = "ARG_DIRECTORY";
    static final String ARG_OBJECT_NAME = "ARG_OBJECT_NAME";
    static final String ARG_FILE_SIZE = "ARG_FILE_SIZE";

    private RemotePhotoViewModel viewModel;
    private String deviceId;
    private BaseFragment.OnChildListener childListener;
    private BaseFragment.OnRemoteChildListener remoteChildListener;

    RemotePhotoViewerPagerAdapter(FragmentActivity activity, RemotePhotoViewModel viewModel,
                                  String deviceId, BaseFragment.OnChildListener childListener, BaseFragment.OnRemoteChildListener remoteChildListener) {
        super(activity);

        this.viewModel = viewModel;
        this.deviceId = deviceId;
        this.childListener = childListener;
        this.remoteChildListener = remoteChildListener;
    }

    @Override
    public boolean containsItem(long itemId) {
        // FragmentStateAdapter uses this together with getItemId to decide whether a retained
        // fragment still matches an item, so both must come from the same model ids.
        return viewModel.containsItemKey(itemId);
    }

    @NonNull @Override
    public Fragment createFragment(int position) {
        FileInfo fileInfo = this.viewModel.getItem(position);
        RemotePhotoViewerPageFragment fragment = new RemotePhotoViewerPageFragment();
        // The listeners are set on the instance rather than put in the bundle.
        fragment.setChildListener(childListener);
        fragment.setRemoteChildListener(remoteChildListener);

        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_ID, deviceId);

        // A null item leaves only the device id in the bundle, so the page has no object name and
        // never loads.
        if (null != fileInfo) {
            args.putString(ARG_DIRECTORY, fileInfo.getDirectory());
            args.putString(ARG_OBJECT_NAME, fileInfo.getObjectName());
            args.putLong(ARG_FILE_SIZE, fileInfo.getObjectSize());
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getItemCount() {
        return this.viewModel.getCount();
    }

    @Override
    public long getItemId(int position) {
        return this.viewModel.getItemId(position);
    }
}
