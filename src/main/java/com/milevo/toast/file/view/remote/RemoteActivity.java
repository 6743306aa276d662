package com.milevo.toast.file.view.remote;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.EmptyOnChildListener;
import com.milevo.toast.file.view.base.dialog.DeviceActions;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.remote.entry.RemoteDeviceEntryFragment;
import com.milevo.toast.file.view.remote.filelist.RemoteFileListFragment;
import com.milevo.toast.file.view.remote.root.RemoteRootFragment;
import com.milevo.toast.file.view.remote.sectionfilelist.RemoteSectionFileListFragment;

/**
 * Screens of my other devices: the device list (REMOTE_ENTRY), a device's storages and gathered
 * files (REMOTE_ROOT) and its folders (REMOTE_FILE_LIST, REMOTE_SECTION_FILE_LIST). ARG_CONTENT_TYPE
 * picks the first screen and ARG_DEVICE_ID the device.
 */
public class RemoteActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_remote);
        // its new-task button: upload a file of this device, a new folder
        initFloatingButton();

        if (savedInstanceState == null) {
            ContentMainFragmentType type = (ContentMainFragmentType) getIntent().getSerializableExtra("ARG_CONTENT_TYPE");
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            args.putString("ARG_DRIVE_ID", getIntent().getStringExtra("ARG_DEVICE_ID"));
            Fragment fragment = createFragment(type);
            fragment.setArguments(args);
            currentFragment = (BaseFragment) fragment;
            currentFragment.setChildListener(childListener);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, fragment, "NAME_CONTENT_FRAGMENT")
                    .commit();
        }
    }

    /** A device, storage or folder tapped in a fragment opens the next one here; its dialogs, loading and title show here. */
    private final BaseFragment.OnChildListener childListener = new EmptyOnChildListener() {
        @Override
        public void onReplaceContentFragment(ContentMainFragmentType type, String deviceId, String folderName) {
            Bundle args = new Bundle();
            args.putString("ARG_FOLDER_OBJECT_ID", deviceId);
            args.putString("ARG_FOLDER_NAME", folderName);
            Fragment fragment = createFragment(type);
            fragment.setArguments(args);
            currentFragment = (BaseFragment) fragment;
            currentFragment.setChildListener(this);
            replaceContentFragment(fragment);
        }

        @Override
        public void showCommonDialog(String title, String message, String okButtonText, String cancelButtonText,
                boolean isFlag1, boolean isFlag2, String extra, CommonDialogFragment.OnClickListener clickListener) {
            showCommonDialog2(title, message, okButtonText, cancelButtonText, isFlag1, isFlag2, extra, clickListener);
        }

        @Override
        public void onLoading(boolean isLoading) {
            showLoading(isLoading);
        }

        @Override
        public void onLoading(boolean isLoading, boolean isBlocked) {
            setLoadingBar(isLoading, isBlocked);
        }

        @Override
        public void onUpdateTitle(String title) {
            setToolbarTitle(title);
        }

        /** A file's or folder's sheet (download, copy, move, rename, delete, upload to my drive). */
        @Override
        public void onShowActionSheet(ActionSheetConfig.Type type, Object data, String selectedColor, String selectedBrightness,
                String selectedSort, String selectedViewType, boolean isSetting) {
            DeviceActions.showActionSheet(getSupportFragmentManager(), RemoteActivity.this, type, (Bundle) data);
        }
    };

    private static Fragment createFragment(ContentMainFragmentType type) {
        if (type == ContentMainFragmentType.REMOTE_ROOT) {
            return new RemoteRootFragment();
        } else if (type == ContentMainFragmentType.REMOTE_FILE_LIST) {
            return new RemoteFileListFragment();
        } else if (type == ContentMainFragmentType.REMOTE_SECTION_FILE_LIST) {
            return new RemoteSectionFileListFragment();
        }
        return new RemoteDeviceEntryFragment();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
