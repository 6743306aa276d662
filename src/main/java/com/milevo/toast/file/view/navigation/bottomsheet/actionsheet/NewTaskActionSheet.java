/*
 * Builds the "new task" sheet. The new-folder item can be disabled through an argument, and the
 * file-upload item is disabled on devices that are not tablets. Items are disabled by position,
 * and pending uploads are cleared each time the sheet resumes.
 */
package com.milevo.toast.file.view.navigation.bottomsheet.actionsheet;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.updownload.upload.UploadManager;

public class NewTaskActionSheet extends BaseActionSheetDialogFragment {
    /**
     * Defaults to true when there is no bundle or no key.
     */
    private boolean showNewFolder = true;

    @Override
    protected boolean isItemDisabled(int index, MenuItem menuItem) {
        // Compares menu positions with NewTaskKind ordinals, so the order of items in the menu
        // resource has to match the enum order.
        return (!VersionUtils.isTablet() && index == ActionSheetConfig.NewTaskKind.FILE_UPLOAD.ordinal()) ||
               (!showNewFolder && index == ActionSheetConfig.NewTaskKind.NEW_FOLDER.ordinal());
    }

    @Override
    protected void readArguments(Bundle arguments) {
        if (arguments != null) {
            showNewFolder = arguments.getBoolean("ARG_IS_NEW_FOLDER_AVAILABLE", true);
        }

        menuRes = R.menu.action_sheet_menu_new_task;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, and calls clearPending on the upload
        // singleton.
        UploadManager.getInstance().clearPending();
    }

    @Override
    protected void bindViews(View sheetView, TextView titleView, TextView descriptionView, ImageView icon, View shareIcon, ImageView bookmarkIcon) {
        shareIcon.setVisibility(View.GONE);
        bookmarkIcon.setVisibility(View.GONE);
        titleView.setText(R.string.new_task);
    }
}
