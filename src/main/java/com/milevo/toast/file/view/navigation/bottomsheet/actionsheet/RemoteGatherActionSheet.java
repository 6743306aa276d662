/*
 * Builds the action sheet for a remote item in a gather list, resolving the device's OS type from
 * deviceId. A Windows root path gets an empty menu, a hidden grid and a fixed icon with padded
 * title. Any other item gets the single gather menu, with delete disabled for types that cannot be
 * removed. The title is always truncated in the middle, and names from iOS devices have their
 * marker stripped.
 */
package com.milevo.toast.file.view.navigation.bottomsheet.actionsheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.updownload.TransferValidator;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;

public class RemoteGatherActionSheet extends BaseActionSheetDialogFragment{
    @Nullable
    private FileInfo fileInfo;
    private String cachePath;
    private String deviceId;
    /**
     * Null when DriveDeviceState has no device for deviceId.
     */
    private String osType;
    private GATHER_TYPE gatherType;

    @Override
    protected void moveToFileList() {
        ActivityNavigator.openRemoteFileInfo(getActivity(), 3, fileInfo, deviceId, gatherType);
    }

    @Override
    protected void configureMenuItem(int index, Menu menu, GridLayout menuLayout, ViewGroup menuItemLayout) {
        if (fileInfo == null) return;

        String ext = PathUtils.getExtension(fileInfo.getObjectName());
        // Delete is disabled when the extension taken from the object name is not a removable
        // type.
        if (((Integer) menuItemLayout.getTag() == R.id.delete) && !FileTypeConfig.Type.isRemovableTypeFromExt(ext)) {
            setItemEnabled(menuItemLayout, false);
        }
    }

    @Override
    protected void readArguments(Bundle arguments) {
        fileInfo = ParcelablePreferences.getParcelable("ARG_REMOTE_FILE_INFO", FileInfo.class);
        cachePath = arguments.getString("ARG_CACHE_PATH");
        deviceId = arguments.getString("ARG_DEVICE_ID");
        gatherType = (GATHER_TYPE) arguments.getSerializable("ARG_GATHER_TYPE");

        Device device = DriveDeviceState.getInstance().findDeviceById(deviceId);
        osType = device == null ? null : device.getOsType();

        // Unlike the file sheet, folders and files share the one gather menu.
        if (fileInfo == null || DeviceTypeConfig.isWindowsRootPath(osType, fileInfo.getDirectory())) {
            menuRes = R.menu.menu_empty;
        } else {
            menuRes = R.menu.action_sheet_remote_gather;
        }
    }

    @Override
    protected void configureLayout(GridLayout menuLayout) {
        if (fileInfo == null) return;

        // Hides the grid and drops the content padding, leaving only the header.
        if (DeviceTypeConfig.isWindowsRootPath(osType, fileInfo.getDirectory())) {
            contentLayout.setPadding(0, 0, 0, 0);
            menuLayout.setVisibility(View.GONE);
        } else {
            super.configureLayout(menuLayout);
        }
    }

    @Override
    protected void bindViews(View sheetView, TextView titleView, TextView descriptionView, ImageView icon, View shareIcon, ImageView bookmarkIcon) {
        if (fileInfo == null) return;

        bookmarkIcon.setVisibility(View.GONE);
        super.bindViews(sheetView, titleView, descriptionView, icon, shareIcon, bookmarkIcon);

        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // Names from iOS devices are shown with the marker stripped.
        titleView.setText(DeviceTypeConfig.isIosOsType(osType) ? TransferValidator.stripMarker(fileInfo.getObjectName()) : fileInfo.getObjectName());

        if (DeviceTypeConfig.isWindowsRootPath(osType, fileInfo.getDirectory())) {
            // Uses a fixed icon and a 10dp title indent at Windows roots, and resets the indent to
            // zero otherwise.
            icon.setImageResource(2131231219);
            titleView.setPadding(ViewUtils.dpToPx(10), 0, 0, 0);
        } else {
            titleView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected boolean isItemDisabled(int index, MenuItem menuItem) {
        return false;
    }
}
