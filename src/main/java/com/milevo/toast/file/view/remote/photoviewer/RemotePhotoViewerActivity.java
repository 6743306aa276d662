/*
 * Builds a RemotePhotoViewModel from the launching intent and a ViewPager2 whose pages come from
 * RemotePhotoViewerPagerAdapter. Page changes go to the view model, which answers through
 * observeSelection with a pair: a position to jump to, or a negative position with a flag that
 * closes the viewer. Error and dialog messages are shown as error messages, and an
 * unregistered-device message also closes the screen. Each time the screen returns to the
 * foreground, onResume asks the view model to refresh its file info.
 */
package com.milevo.toast.file.view.remote.photoviewer;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.milevo.toast.file.R;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.ScreenChildListener;

/**
 * Pages through the photos of another device, starting at the file stored under
 * ARG_REMOTE_FILE_INFO; further pages are asked from the device when the last photo is reached.
 */
public class RemotePhotoViewerActivity extends BaseAppCompatActivity {
    private RemotePhotoViewModel viewModel;
    private RemotePhotoViewerPagerAdapter adapter;
    private ViewPager2 viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_remote_photo_viewer);

        // Created here first: the page fragments fetch this same instance from the activity.
        viewModel = new ViewModelProvider(this, new RemotePhotoViewModel.ViewModelFactory(getApplication(), getIntent()))
                .get(RemotePhotoViewModel.class);
        // Without a start key there is nothing to show, so the screen closes before any view is
        // wired.
        if (viewModel.isStartKeyNull()) {
            finish();
            return;
        }

        viewPager = findViewById(R.id.view_pager);
        // ARG_DEVICE_ID is read straight from the intent and handed to the adapter along with the
        // view model.
        adapter = new RemotePhotoViewerPagerAdapter(this, viewModel, getIntent().getStringExtra("ARG_DEVICE_ID"),
                new ChildListener(), new ProgressListener());
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                viewModel.selectItem(position);
                // Reaching the last loaded page, for example position 9 of 10, schedules the next
                // page request.
                if (position == viewModel.getCount() - 1) {
                    viewModel.scheduleNextPageRequest();
                }
            }
        });

        viewModel.observeSelection(this, result -> {
            if (result == null || result.status != Status.SUCCESS || result.data == null) {
                return;
            }
            // All pages are redrawn before the jump, so the target position already exists in the
            // adapter.
            adapter.notifyDataSetChanged();
            if (result.data.first >= 0) {
                // false jumps without the scroll animation.
                viewPager.setCurrentItem(result.data.first, false);
            } else if (result.data.second) {
                // A negative position closes the viewer only when second is true; with second
                // false only the redraw happens.
                finish();
            }
        });
        viewModel.observeErrorMessage(this, this::showErrorMessage);
        viewModel.observeDialogMessage(this, this::showErrorMessage);
        viewModel.observeUnregisteredMessage(this, message -> {
            showErrorMessage(message);
            finish();
        });
        // Loading starts only after every observer above is attached.
        viewModel.loadCachedFiles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // viewModel is still null when onCreate returned early, so the refresh is skipped then.
        if (viewModel != null) {
            viewModel.refreshFileInfo();
        }
    }

    /** A tap shows or hides the bars; a page's message (its device went off or timed out) shows here. */
    private class ChildListener extends ScreenChildListener {
        ChildListener() {
            super(RemotePhotoViewerActivity.this);
        }

        @Override
        public void onClickChild() {
            toggleFullScreen(false);
        }
    }

    /**
     * Maps the pages' progress dialog onto the activity's loading indicator; step progress is not
     * shown.
     */
    private class ProgressListener implements BaseFragment.OnRemoteChildListener {
        @Override
        public void onShowProgressBarDialog() {
            showLoading(true);
        }

        @Override
        public void onSetProgress(int progress) {
        }

        @Override
        public void onDismissProgressBarDialog() {
            showLoading(false);
        }
    }
}
