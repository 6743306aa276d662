/*
 * Sheet for a drive row. It requires arguments, takes ARG_FILE_NAME as the title, uses the
 * action_sheet_drive menu and hides the header's description, info and bookmark views.
 */
package com.milevo.toast.file.view.navigation.bottomsheet.actionsheet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevo.toast.file.R;

/**
 * Action sheet of a drive (the drive tab's row): its name as the title, rename and disconnect.
 */
public class DriveActionSheet extends BaseActionSheetDialogFragment {
    private String driveName;

    @Override
    protected void readArguments(Bundle arguments) {
        if (arguments == null) {
            throw new RuntimeException("This Sheet needs arguments.");
        }
        driveName = arguments.getString("ARG_FILE_NAME");
        menuRes = R.menu.action_sheet_drive;
    }

    @Override
    protected void bindViews(View sheetView, TextView titleView, TextView descriptionView, ImageView icon, View shareIcon, ImageView bookmarkIcon) {
        titleView.setText(driveName);
        descriptionView.setVisibility(View.GONE);
        shareIcon.setVisibility(View.GONE);
        bookmarkIcon.setVisibility(View.GONE);
    }
}
