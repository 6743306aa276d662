/*
 * Builds an intent for picking any openable file through the system picker, and launches it
 * wrapped in a chooser. When no app can handle it, a notice dialog is shown instead.
 * openFileChooser uses createFileChooserIntent, and the picked content returns to the activity's
 * result callback with request code 0.
 */
package com.milevo.toast.file.view.base.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.pridalio.android.toastappbase.log.BaseLog;

/**
 * Holds only static helpers and keeps no state.
 */
public class FileChooserIntents {
    /**
     * Create intent to open system file chooser.
     *
     * @return Intent created to fire to open system file chooser
     */
    public static Intent createFileChooserIntent() {
        final Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType("*/*");
        // Multiple selection is requested only when VersionUtils reports support; otherwise the
        // picker returns a single item.
        if (VersionUtils.isMultipleSelectionSupported()) {
            getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream.
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);

        return getContentIntent;
    }

    /**
     * Open system file chooser that support multiple selection
     *
     * @param fragmentManager fragment manager to open dialog
     * @param activity        activity to show dialog
     */
    public static void openFileChooser(final FragmentManager fragmentManager, final BaseAppCompatActivity activity) {
        final Context context = AppApplication.appContext;
        final Intent fileChooserIntent = createFileChooserIntent();

        // When the chooser is not supported, the method does nothing.
        if (VersionUtils.isFileChooserSupported()) {
            try {
                final Intent chooserIntent = Intent.createChooser(fileChooserIntent, context.getString(R.string.file_browser_title));
                activity.startActivityForResult(chooserIntent, 0);
            } catch (ActivityNotFoundException exception) {
                BaseLog.d("FileChooser - ActivityNotFoundException: " + exception);
                // The notice has only an OK button and a listener that does nothing, so closing it
                // ends the flow.
                DialogShower.showConfirmDialog(fragmentManager, activity, context.getString(R.string.notification), context.getString(R.string.error_not_found_application), null, context.getString(R.string.btn_ok), false, new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean checkBoxEnabled) {
                    }

                    @Override
                    public void onDismiss(boolean checkBoxEnabled) {
                    }
                });
            }
        }
    }
}
