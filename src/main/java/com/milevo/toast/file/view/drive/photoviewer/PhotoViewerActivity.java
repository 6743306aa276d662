/*
 * Builds the photo pager from a PhotoViewerViewModel created with the intent and the gather and
 * hashtag repositories. Paging reports each new position to the view model through selectItem.
 * Selection results from the view model refresh the adapter and move the pager. initializeItems
 * starts the data flow after the observers are registered, and for a folder, loadFileList runs as
 * well.
 */
package com.milevo.toast.file.view.drive.photoviewer;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.ScreenChildListener;

/**
 * Pages through the photos of a folder, gather view or search result, starting at the photo the
 * intent names.
 */
public class PhotoViewerActivity extends BaseAppCompatActivity {
    private PhotoViewerViewModel photoViewModel;
    private PhotoViewerPagerAdapter adapter;
    private ViewPager2 viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid returns true, onCreate stops before the layout and view model are
        // set up, so no field of this class is assigned.
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_photo_viewer);

        // The factory gets the launching intent and both repositories. ViewModelProvider returns
        // the existing instance after a configuration change instead of building a new one.
        photoViewModel = new ViewModelProvider(this, new PhotoViewerViewModel.PhotoViewerViewModelFactory(
                getApplication(), getIntent(), GatherObjectRepository.getInstance(), HashTagRepository.getInstance()))
                .get(PhotoViewerViewModel.class);

        viewPager = findViewById(R.id.view_pager);
        adapter = new PhotoViewerPagerAdapter(this, photoViewModel, new ScreenChildListener(this), true);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                photoViewModel.selectItem(position);
            }
        });

        // Only a SUCCESS result that carries data moves the pager. result.data.first is the page
        // index, and the jump is made without smooth scrolling.
        photoViewModel.observeSelection(this, result -> {
            if (result == null || result.status != Status.SUCCESS || result.data == null) {
                return;
            }
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(result.data.first, false);
        });
        photoViewModel.observeToastMessage(this, ToastHelper::showToast);
        photoViewModel.initializeItems();

        // shareContainer comes from the base activity; without one, the file list is requested
        // with a null share token.
        String shareToken = shareContainer != null ? shareContainer.getShareToken() : null;
        // Only a folder's photos have a folder to check; gathered and searched ones have none.
        if (getIntent().getStringExtra("ARG_FOLDER_OBJECT_ID") != null) {
            photoViewModel.loadFileList(getIntent().getStringExtra("ARG_FOLDER_OBJECT_ID"),
                    ObjectApiQueryBuilder.IncludeKey.values(), shareToken);
        }
    }

    /**
     * With no support action bar, this reports true, the same as a bar that is showing.
     */
    public boolean isBottomActionBarShown() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar == null || actionBar.isShowing();
    }

    /**
     * The tag menu depends on whether the photo on screen has tags.
     */
    public void updateTagState(String objectId, boolean hasTags) {
        // Invalidating makes the framework rebuild the options menu; objectId and hasTags are not
        // read here.
        invalidateOptionsMenu();
    }
}
