package com.milevo.toast.file.view.remote;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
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

        if (savedInstanceState == null) {
            ContentMainFragmentType type = (ContentMainFragmentType) getIntent().getSerializableExtra("ARG_CONTENT_TYPE");
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            args.putString("ARG_DRIVE_ID", getIntent().getStringExtra("ARG_DEVICE_ID"));
            Fragment fragment = createFragment(type);
            fragment.setArguments(args);
            currentFragment = (BaseFragment) fragment;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, fragment, "NAME_CONTENT_FRAGMENT")
                    .commit();
        }
    }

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
