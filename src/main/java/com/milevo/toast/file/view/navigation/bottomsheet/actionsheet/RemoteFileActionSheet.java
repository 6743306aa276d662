/*
 * Builds the action sheet for a file on a remote device. The device's OS type is resolved from
 * deviceId. When the item lies at a Windows root path, the menu is empty, the grid is hidden and a
 * fixed icon with padded title is shown. Otherwise the sheet uses a folder or file menu and
 * disables delete for types that cannot be removed. On iOS devices the displayed name has its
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

public class RemoteFileActionSheet extends BaseActionSheetDialogFragment {
    @Nullable
    private FileInfo fileInfo;
    private String cachePath;
    private String deviceId;
    /**
     * Null when no device matches deviceId; the null value is still passed to the DeviceTypeConfig
     * checks.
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
        // The extension comes from the object name; delete is disabled when that type is not
        // removable.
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

        // A missing FileInfo or a Windows root path gives the empty menu; otherwise folders and
        // files get separate menus.
        if (fileInfo == null || DeviceTypeConfig.isWindowsRootPath(osType, fileInfo.getDirectory())) {
            menuRes = R.menu.menu_empty;
        } else {
            menuRes = fileInfo.isFolder() ? R.menu.action_sheet_remote_folder :
                              R.menu.action_sheet_remote_file;
        }
    }

    @Override
    protected void configureLayout(GridLayout menuLayout) {
        if (fileInfo == null) return;

        // At a Windows root path the grid is hidden and the content padding is removed, so only
        // the header shows.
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

        titleView.setEllipsize(fileInfo.isFolder() ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
        // Names from iOS devices are shown with the marker stripped; others are shown as stored.
        titleView.setText(DeviceTypeConfig.isIosOsType(osType) ? TransferValidator.stripMarker(fileInfo.getObjectName()) : fileInfo.getObjectName());

        if (DeviceTypeConfig.isWindowsRootPath(osType, fileInfo.getDirectory())) {
            // Replaces the icon with a fixed drawable and indents the title 10dp; the else branch
            // resets the padding to zero.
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
