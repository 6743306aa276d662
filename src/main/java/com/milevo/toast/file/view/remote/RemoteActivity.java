/*
 * Hosts the remote device screens in one content container and moves between them as the shown
 * fragment asks through childListener. The first fragment comes from the intent's ARG_CONTENT_TYPE
 * and receives the intent extras plus ARG_DRIVE_ID. Later screens are created on request, and
 * earlier ones come back by popping the back stack. currentFragment tracks the fragment in
 * content_layout, and select mode, the bars and Back all act on it, so it must be updated and
 * given childListener whenever the shown fragment changes.
 */
package com.milevo.toast.file.view.remote;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.ScreenChildListener;
import com.milevo.toast.file.view.base.dialog.DeviceActions;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.remote.entry.RemoteDeviceEntryFragment;
import com.milevo.toast.file.view.remote.filelist.RemoteFileListFragment;
import com.milevo.toast.file.view.remote.root.RemoteRootFragment;
import com.milevo.toast.file.view.remote.sectionfilelist.RemoteSectionFileListFragment;

import java.util.List;

/**
 * Screens of my other devices: the device list (REMOTE_ENTRY), a device's storages and gathered
 * files (REMOTE_ROOT) and its folders (REMOTE_FILE_LIST, REMOTE_SECTION_FILE_LIST). ARG_CONTENT_TYPE
 * picks the first screen and ARG_DEVICE_ID the device.
 */
public class RemoteActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid() returns true, onCreate returns before any layout, listener or
        // fragment is set up.
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_remote);
        // its new-task button: upload a file of this device, a new folder
        initFloatingButton();
        initSelectModeBars(childListener, childListener);
        // (the top bar covers the toolbar)
        topSelectModeBar.setTopBarColor(resolveThemeColor(R.attr.colorPrimary));
        // the list shown after Back pops the back stack (or on a restored screen) is the one select mode and the bars act on
        FragmentManager.OnBackStackChangedListener shownList = () -> {
            // Reattaching the listener covers fragments recreated from saved state, which are new
            // instances without it. The cast assumes content_layout always holds a BaseFragment.
            currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content_layout);
            currentFragment.setChildListener(childListener);
        };
        getSupportFragmentManager().addOnBackStackChangedListener(shownList);

        if (savedInstanceState == null) {
            ContentMainFragmentType type = (ContentMainFragmentType) getIntent().getSerializableExtra("ARG_CONTENT_TYPE");
            // All intent extras are copied, so the first fragment also sees ARG_CONTENT_TYPE and
            // anything else the caller added, plus ARG_DRIVE_ID taken from ARG_DEVICE_ID.
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            args.putString("ARG_DRIVE_ID", getIntent().getStringExtra("ARG_DEVICE_ID"));
            // A missing or non-remote type gives the device list; see createFragment.
            Fragment fragment = createFragment(type);
            fragment.setArguments(args);
            currentFragment = (BaseFragment) fragment;
            currentFragment.setChildListener(childListener);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, fragment, "NAME_CONTENT_FRAGMENT")
                    .commit();
        } else {
            // After recreation the framework restores the fragment itself, so only currentFragment
            // and its listener need picking up, which the same listener does when run directly.
            shownList.onBackStackChanged();
        }
    }

    /**
     * A device, storage or folder tapped in a fragment opens the next one here (this device: the main screen at its
     * tab); its dialogs, loading, title and select mode show here.
     */
    private final ChildListener childListener = new ChildListener();

    private class ChildListener extends ScreenChildListener {
        /**
         * Field initializers run when the activity is constructed, before onCreate, so
         * childListener already exists when onCreate hands it out.
         */
        ChildListener() {
            super(RemoteActivity.this);
        }

        @Override
        protected int getSelectModeMenu() {
            return R.menu.bottom_remote_select_mode_menu;
        }

        @Override
        public void onReplaceContentFragment(ContentMainFragmentType type, String deviceId, String folderName) {
            if (type == ContentMainFragmentType.CURRENT_TAB) {
                ActivityNavigator.openMainActivity(RemoteActivity.this, 0, null, type, null);
                return;
            }
            // Back from a device's storage or category (to its root) or from its root (to the list): that screen is on the back stack
            if (type == ContentMainFragmentType.REMOTE_ENTRY
                    || type == ContentMainFragmentType.REMOTE_ROOT && !(currentFragment instanceof RemoteDeviceEntryFragment)) {
                // the device's name goes with its screen; the root shown again names it again
                setToolbarTitle("");
                getSupportFragmentManager().popBackStack();
                return;
            }
            // Reached for forward moves, such as REMOTE_ROOT requested while the device list is
            // shown (&& binds before ||) or REMOTE_FILE_LIST requested from a root.
            Bundle args = new Bundle();
            // The device id goes in as ARG_FOLDER_OBJECT_ID, whereas the first screen gets it as
            // ARG_DRIVE_ID.
            args.putString("ARG_FOLDER_OBJECT_ID", deviceId);
            args.putString("ARG_FOLDER_NAME", folderName);
            Fragment fragment = createFragment(type);
            fragment.setArguments(args);
            currentFragment = (BaseFragment) fragment;
            // this is childListener, the same object onCreate attaches.
            currentFragment.setChildListener(this);
            replaceContentFragment(fragment);
        }

        @Override
        public void onLoading(boolean isLoading, boolean isBlocked) {
            setLoadingBar(isLoading, isBlocked);
        }

        /** A file's or folder's sheet (download, copy, move, rename, delete, upload to my drive). */
        @Override
        public void onShowActionSheet(ActionSheetConfig.Type type, Object data, String selectedColor, String selectedBrightness,
                String selectedSort, String selectedViewType, boolean isSetting) {
            DeviceActions.showActionSheet(getSupportFragmentManager(), RemoteActivity.this, type, (Bundle) data);
        }

        /** The selection's download to this device, copy, move and delete, as a file's sheet runs them for one. */
        @Override
        public void onTabSelected(int actionId) {
            // The selection and device id come from currentFragment, so it must be the list being
            // shown. An empty selection does nothing, and action ids other than the four below are
            // ignored.
            List<FileInfo> files = currentFragment.getSelectedFiles();
            String deviceId = currentFragment.getDeviceId();
            if (files.isEmpty()) {
                return;
            }
            if (actionId == R.id.download) {
                downloadRemoteFiles(files, deviceId);
            } else if (actionId == R.id.copy) {
                // The first file's directory is passed as the source folder for all selected
                // files.
                DeviceActions.copyFiles(getSupportFragmentManager(), RemoteActivity.this, deviceId, files.get(0).getDirectory(), files);
            } else if (actionId == R.id.move) {
                DeviceActions.moveFiles(getSupportFragmentManager(), RemoteActivity.this, deviceId, files.get(0).getDirectory(), files);
            } else if (actionId == R.id.delete) {
                DeviceActions.deleteFiles(getSupportFragmentManager(), RemoteActivity.this, deviceId, files);
            }
        }
    }

    /** The list enters and leaves select mode with the bars; the new-task button hides meanwhile. */
    @Override
    protected void setSelectMode(boolean enabled, boolean selectAll, int menuRes, int[] excludeMenus) {
        super.setSelectMode(enabled, selectAll, menuRes, excludeMenus);
        // The floating button is hidden for exactly as long as select mode is on.
        setFloatingButtonVisible(!enabled);
        if (currentFragment != null) {
            // The fragment is told whether select mode is on. currentFragment can still be null if
            // select mode changes before the first fragment is set.
            currentFragment.onSelectAllChanged(enabled);
        }
    }

    private static Fragment createFragment(ContentMainFragmentType type) {
        // REMOTE_ENTRY, null and every non-remote type fall through to the device list.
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
        // Back first leaves select mode. Only when nothing is selected does Back go to the
        // fragment, and the activity finishes only if handleContentReplacement() returns true.
        if (selectModeActive) {
            setSelectMode(false, false, -1, null);
        } else if (currentFragment.handleContentReplacement()) {
            finish();
        }
    }
}
