/*
 * Builds the action sheet for a local file or folder. FileInfo comes from ParcelablePreferences
 * and the gather type from the bundle, and supported archive files get their own menu in a
 * four-column grid. Upload and share are disabled for folders, the bookmark icon is hidden, and
 * moveToFileList opens the local info screen with the same gather type.
 */
package com.milevo.toast.file.view.navigation.bottomsheet.actionsheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.compress.CompressConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.GATHER_TYPE;

public class LocalFileActionSheet extends  BaseActionSheetDialogFragment {
    @Nullable
    private FileInfo fileInfo;
    private GATHER_TYPE gatherType;

    @Override
    protected void moveToFileList() {
        ActivityNavigator.openLocalFileInfo(getActivity(), 3, fileInfo, gatherType);
    }

    @Override
    protected void configureMenuItem(int index, Menu menu, GridLayout menuLayout, ViewGroup menuItemLayout) {
        // With no FileInfo, every item keeps its default state.
        if (fileInfo == null) return;

        // For folders, both the upload item and the local share item are disabled.
        if (fileInfo.isFolder() && ((int) menuItemLayout.getTag() == R.id.upload || (int) menuItemLayout.getTag() == R.id.local_file_share)) {
            setItemEnabled(menuItemLayout, false);
        }
    }

    @Override
    protected void readArguments(Bundle arguments) {
        fileInfo = ParcelablePreferences.getParcelable("ARG_FILE_INFO", FileInfo.class);
        columnCount = 4;
        // Stays null when the bundle has no ARG_GATHER_TYPE.
        gatherType = (GATHER_TYPE) arguments.getSerializable("ARG_GATHER_TYPE");

        // The archive menu is used only for non-folders whose name is a supported archive; a
        // folder with an archive-like name gets the plain menu.
        if (CompressConfig.isSupportedArchive(fileInfo.getObjectName()) && !fileInfo.isFolder()) {
            menuRes = R.menu.action_sheet_local_archive_file;
        } else {
            menuRes = R.menu.action_sheet_local_file;
        }
    }

    @Override
    protected void bindViews(View sheetView, TextView titleView, TextView descriptionView, ImageView icon, View shareIcon, ImageView bookmarkIcon) {
        // Returning before super.bindViews leaves every view unbound when FileInfo is missing.
        if (fileInfo == null) return;

        bookmarkIcon.setVisibility(View.GONE);
        super.bindViews(sheetView, titleView, descriptionView, icon, shareIcon, bookmarkIcon);

        titleView.setEllipsize(fileInfo.isFolder() ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
        titleView.setText(fileInfo.getObjectName());
    }
}
