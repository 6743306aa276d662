/*
 * Shows photos in a ViewPager2 backed by LocalPhotoViewerViewModel, which is built from the launch
 * intent. Page changes are reported to the view model, and reaching the last page asks it for more
 * files. Its selection results refresh the adapter and then either move the pager or close the
 * screen. loadCachedFiles starts the first load once the pager and the observer are in place.
 */
package com.milevo.toast.file.view.local.photoviewer;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.milevo.toast.file.R;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.ScreenChildListener;

/**
 * Pages through the device's photos, starting at the one stored under ARG_FILE_INFO. The list is
 * the media files the opening screen left in DriveDeviceState; more pages are requested from the
 * local file engine when the last photo is reached.
 */
public class LocalPhotoViewerActivity extends BaseAppCompatActivity {

    private LocalPhotoViewerViewModel viewModel;
    private ViewPager2 pager;
    private PhotoPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_local_photo_viewer);

        viewModel = new ViewModelProvider(this,
                new LocalPhotoViewerViewModel.ViewModelFactory(getApplication(), getIntent()))
                .get(LocalPhotoViewerViewModel.class);

        pager = findViewById(R.id.view_pager);
        adapter = new PhotoPagerAdapter(this, viewModel, new ScreenChildListener(this));
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                viewModel.selectItem(position);
                // Reaching the last page asks for more: with 20 items, selecting position 19 calls
                // requestFileList.
                if (position >= viewModel.getCount() - 1) {
                    viewModel.requestFileList();
                }
            }
        });

        viewModel.observeSelection(this, result -> {
            // Loading, error and empty results are ignored; only a successful result with data
            // changes the pager.
            if (result == null || result.status != Status.SUCCESS || result.data == null) {
                return;
            }
            adapter.notifyDataSetChanged();
            // A non-negative first is the page to show, set without animation; otherwise a true
            // second closes the viewer.
            if (result.data.first >= 0) {
                pager.setCurrentItem(result.data.first, false);
            } else if (result.data.second) {
                finish();
            }
        });

        viewModel.loadCachedFiles();
    }
}
