/*
 * Hosts the file viewer fragment and adds share handling. It reads the current share from
 * ParcelablePreferences, switches to the share menus when a share exists, and opens the file info
 * screen for the intent's object id when the detail info item is chosen.
 */
package com.milevo.toast.file.view.drive.detail.file;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.ScreenChildListener;

/**
 * Shows one drive file that has no preview. The intent extras are
 * handed to FileViewerFragment as its arguments.
 */
public class FileViewerActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid reports true, the activity stops here, before any layout, share or
        // fragment setup.
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_file_viewer);
        // The share comes from preferences rather than the intent, so it is whatever was last
        // stored under ARG_SHARE_CONTAINER. A null container or null share info means the menus
        // are left as they were.
        shareContainer = ParcelablePreferences.getParcelable("ARG_SHARE_CONTAINER", ShareContainer.class);
        shareInfo = shareContainer == null ? null : shareContainer.getShareInfo();
        if (shareInfo != null) {
            menuResId = R.menu.menu_share;
            moreMenuResId = R.layout.menu_share_file_viewer_more;
        }

        FileViewerFragment fragment = (FileViewerFragment) getSupportFragmentManager().findFragmentByTag("NAME_CONTENT_FRAGMENT");
        // A new fragment with the intent extras is made only when the manager has not restored the
        // tagged one.
        if (fragment == null) {
            fragment = new FileViewerFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, fragment, "NAME_CONTENT_FRAGMENT")
                    .commit();
        }
        // Set on every creation, because a restored fragment is a new instance without the
        // listener.
        fragment.setChildListener(new ScreenChildListener(this));
    }

    @Override
    protected void onItemIdSelected(int id) {
        if (id == R.id.detail_info) {
            // Uses the object id from the intent and passes shareContainer even when it is null.
            ActivityNavigator.openFileInfo(this, 3, getIntent().getStringExtra("ARG_OBJECT_ID"), shareContainer, false);
        }
    }

    /**
     * The bottom bar follows the action bar, which a tap on the content shows or hides.
     */
    public boolean isBottomBarShowing() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar == null || actionBar.isShowing();
    }
}
