/*
 * Converts transfer sources into icon type names and converts those names into drawable resources.
 * Names are the GROUP_ICON_TYPE constant names as strings: getFolderIconType and getIconTypeName
 * produce them, and getIconDrawableRes resolves them.
 */
package com.milevo.toast.file.updownload;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;

public class IconUpDownloadConfig {

    /**
     * Returns -1 for null. It also returns -1 for any string that is not a constant name, because
     * valueOf throws and the exception is only printed.
     */
    @DrawableRes
    public static int getIconDrawableRes(String iconType) {
        int drawableRes = -1;

        if (iconType != null) {
            try {
                drawableRes = GROUP_ICON_TYPE.valueOf(iconType).getDrawableRes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return drawableRes;
    }

    public static String getFolderIconType(String fullPath) {

        String iconType;
        // An empty or null path, or exactly the configured download path, gives OFFLINE_FOLDER;
        // any other path gives FOLDER.
        if (TextUtils.isEmpty(fullPath) || fullPath.equals(AppSession.getDownloadPath())) {
            iconType = GROUP_ICON_TYPE.OFFLINE_FOLDER.name();
        } else {
            iconType = GROUP_ICON_TYPE.FOLDER.name();
        }

        return iconType;
    }

    /**
     * The drive name takes precedence. A non-null drive name that is unknown, or whose provider is
     * not a constant name, returns null without looking at deviceType. For devices, a Windows OS
     * type gives WINDOW and any other known OS gives MOBILE.
     */
    @Nullable
    public static String getIconTypeName(String driveName, String deviceType) {
        GROUP_ICON_TYPE groupIconType = null;
        if (driveName != null) {
            MetaDrive metaDrive = DriveDeviceState.getInstance().findDrive(driveName);
            if (metaDrive != null) {
                try {
                    groupIconType = GROUP_ICON_TYPE.valueOf(metaDrive.getDriveProvider());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (deviceType != null) {
            String deviceOsType = DriveDeviceState.getInstance().getDeviceOsType(deviceType);
            if (deviceOsType != null) {
                groupIconType = DeviceTypeConfig.isWindowsOsType(deviceOsType) ? GROUP_ICON_TYPE.WINDOW : GROUP_ICON_TYPE.MOBILE;
            }
        }

        return groupIconType != null ? groupIconType.name() : null;
    }

    /**
     * Drive provider strings are matched against these names through valueOf, so renaming a
     * constant changes which providers get an icon.
     */
    public enum GROUP_ICON_TYPE {

        TOAST(R.drawable.img_updownicon_toast),
        GOOGLE(R.drawable.img_updownicon_google),
        ONEDRV(R.drawable.img_updownicon_onedrive),
        DROPBOX(R.drawable.img_updownicon_dropbox),
        MOBILE(R.drawable.img_updownicon_mobile),
        WINDOW(R.drawable.img_updownicon_window),
        OFFLINE_FOLDER(R.drawable.img_folder_offline_24),
        FOLDER(R.drawable.img_folder_unchecked_24);

        @DrawableRes
        private final int drawableRes;

        GROUP_ICON_TYPE(@DrawableRes int drawableRes) {
            this.drawableRes = drawableRes;
        }

        @DrawableRes
        public int getDrawableRes() {
            return drawableRes;
        }

    }
}
