/*
 * Hosts RemoteFileViewerFragment, handing it the launching intent's extras as arguments and
 * routing its common dialogs to the activity's full confirm dialog.
 */
package com.milevo.toast.file.view.remote.file;

import android.os.Bundle;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.EmptyOnChildListener;

/**
 * Shows one file of another device. The intent extras are handed to RemoteFileViewerFragment;
 * the file itself is read from ParcelablePreferences under ARG_REMOTE_FILE_INFO.
 */
public class RemoteFileViewerActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid() returns true, setup stops before the layout is set.
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_remote_file_viewer);

        // Only on a fresh start: after recreation the fragment manager restores the fragment under
        // NAME_CONTENT_FRAGMENT, and creating another would replace it and lose its state.
        if (savedInstanceState == null) {
            RemoteFileViewerFragment fragment = new RemoteFileViewerFragment();
            fragment.setArguments(getIntent().getExtras());
            // The listener is set on the instance, since it cannot travel in the arguments bundle.
            fragment.setChildListener(new ChildListener());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, fragment, "NAME_CONTENT_FRAGMENT")
                    .commit();
        }
    }

    /** The fragment's error dialogs show here. */
    private class ChildListener extends EmptyOnChildListener {
        @Override
        public void showCommonDialog(String title, String message, String cancelLabel, String okLabel,
                boolean hasCheckBox, boolean isChecked, String checkBoxLabel, CommonDialogFragment.OnClickListener clickListener) {
            // Every argument is passed through unchanged.
            showConfirmDialogFull(title, message, cancelLabel, okLabel, hasCheckBox, isChecked, checkBoxLabel, clickListener);
        }
    }
}
