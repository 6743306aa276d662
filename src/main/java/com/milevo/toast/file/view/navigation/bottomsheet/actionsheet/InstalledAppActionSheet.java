/*
 * Shows a sheet for an installed app. The InstalledApp is read from ParcelablePreferences under a
 * key, while the bundle only has to be non-null. bindViews hides the share and bookmark icons and
 * sets only the app name as the title.
 */
package com.milevo.toast.file.view.navigation.bottomsheet.actionsheet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.model.local.report.InstalledApp;

public class InstalledAppActionSheet extends BaseActionSheetDialogFragment {
    private InstalledApp installedApp;

    @Override
    protected void readArguments(Bundle arguments) {
        if (arguments == null) {
            throw new RuntimeException("This Sheet needs arguments.");
        }

        // The app object comes from ParcelablePreferences, not from the bundle passed in.
        installedApp = ParcelablePreferences.getParcelable("ARG_INSTALLED_APP", InstalledApp.class);

        menuRes = R.menu.action_sheet_installed_app;
    }

    @Override
    protected void bindViews(View sheetView, TextView titleView, TextView descriptionView, ImageView icon, View shareIcon, ImageView bookmarkIcon) {
        shareIcon.setVisibility(View.GONE);
        bookmarkIcon.setVisibility(View.GONE);
        titleView.setText(installedApp.getAppName());
    }
}
