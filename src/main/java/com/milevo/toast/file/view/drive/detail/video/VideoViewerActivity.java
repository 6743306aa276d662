/*
 * Hosts the video viewer fragment. It is built from the intent extras on first creation and reused
 * after recreation, and the activity answers whether the bottom bar should show.
 */
package com.milevo.toast.file.view.drive.detail.video;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.ScreenChildListener;

/**
 * Plays or previews one drive video. The intent extras are
 * handed to VideoViewerFragment as its arguments.
 */
public class VideoViewerActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid reports true, the activity stops here, before any layout or
        // fragment is set up.
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_video_viewer);

        VideoViewerFragment fragment = (VideoViewerFragment) getSupportFragmentManager().findFragmentByTag("NAME_CONTENT_FRAGMENT");
        // Only when the manager has not restored the tagged fragment is a new one made and handed
        // the intent extras.
        if (fragment == null) {
            fragment = new VideoViewerFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, fragment, "NAME_CONTENT_FRAGMENT")
                    .commit();
        }
        // Set on both paths, because a restored fragment is a new instance that was built without
        // the listener.
        fragment.setChildListener(new ScreenChildListener(this));
    }

    /**
     * The bottom bar follows the action bar, which a tap on the content shows or hides.
     */
    public boolean isBottomActionBarVisible() {
        ActionBar actionBar = getSupportActionBar();
        // With no action bar, the bottom bar is reported visible.
        return actionBar == null || actionBar.isShowing();
    }
}
