/*
 * Takes the files another app shares and uploads them to the drive, showing the drive's root
 * folder list while they go up. onCreate builds the screen, puts a FileListFragment opened at the
 * root into the content layout, and wires its callbacks to this activity. The shared intent is
 * handled once, after the list and its listener exist. Back is passed to the list first.
 */
package com.milevo.toast.file.view.drive.shareupload;

import android.os.Bundle;

import com.milevo.toast.file.R;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.EmptyOnChildListener;
import com.milevo.toast.file.view.drive.filelist.FileListFragment;
import com.milevo.toast.file.view.main.ContentMainFragmentType;

/**
 * Receives files another app shares (ACTION_SEND, ACTION_SEND_MULTIPLE) and uploads them to the
 * drive: the drive's root list is shown, the files go up into it (the upload is dispatched to the
 * shown list, on the floating button layout) and appear in it.
 */
public class ShareUploadActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid() returns true, onCreate ends here: no layout, no list and no
        // upload.
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_share_upload);
        initLoadingBar();
        initFloatingButton();

        FileListFragment fragment;
        // The list is created only on first creation. After recreation the fragment manager has
        // already restored it, so it is looked up by the same tag instead of being added a second
        // time.
        if (savedInstanceState == null) {
            fragment = new FileListFragment();
            Bundle args = new Bundle();
            args.putString("ARG_FOLDER_OBJECT_ID", DriveDeviceState.getInstance().getRootObjectId());
            args.putBoolean("ARG_CAN_GO_MY_DIRVE", true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, fragment, "NAME_CONTENT_FRAGMENT")
                    .commit();
        } else {
            fragment = (FileListFragment) getSupportFragmentManager().findFragmentByTag("NAME_CONTENT_FRAGMENT");
        }
        // onBackPressed reads currentFragment, so it must be set before the user can press Back.
        currentFragment = fragment;
        // The list's title (the drive the files go into) goes on the toolbar; Back at the drive's root (its request
        // for the drive tab) closes the screen.
        fragment.setChildListener(new EmptyOnChildListener() {
            @Override
            public void onUpdateTitle(String title) {
                setToolbarTitle(title);
            }

            @Override
            public void onReplaceContentFragment(ContentMainFragmentType type, String folderId, String folderName) {
                finish();
            }
        });

        // A recreated activity still holds the same intent; handling it only when
        // savedInstanceState is null keeps the shared files from being uploaded twice.
        if (savedInstanceState == null) {
            handleSharedIntent(getIntent());
        }
    }

    /** Back goes up one folder in the list, as the drive tab does. */
    @Override
    public void onBackPressed() {
        // The screen closes only when there is no list or when handleContentReplacement() returns
        // true; false means the list handled Back itself.
        if (currentFragment == null || currentFragment.handleContentReplacement()) {
            super.onBackPressed();
        }
    }
}
