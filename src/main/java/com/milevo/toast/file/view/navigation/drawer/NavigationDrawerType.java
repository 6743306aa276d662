/*
 * Lists the drawer rows in display order along with their resources. NavigationDrawerAdapter uses
 * each constant's ordinal as row position and view type, so reordering constants reorders the
 * drawer, and whichever constant is last gets the bottom padding. Each constant carries icon, icon
 * background, title and description resource ids, with -1 where a row has none.
 */
package com.milevo.toast.file.view.navigation.drawer;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;

public enum NavigationDrawerType {

    /**
     * HEADER and BANNER set no resources here. The HEADER_ constants below set only a title, which
     * is shown by the label holder as a section heading.
     */
    HEADER(-1, -1, -1, -1),
    BANNER(-1, -1, -1, -1),
    HEADER_SERVICE_INFO(-1, -1, R.string.label_service_information, -1),
    /**
     * The four service-info rows are the only ones with both an icon background and a description.
     */
    CURRENT_DEVICE_INFO(R.drawable.navigation_current_device_info, R.drawable.navigation_current_device_info_icon_bg, R.string.label_current_device_info, R.string.label_current_device_info_description),
    DRIVE_INFO(R.drawable.navigation_drive_info, R.drawable.navigation_drive_info_icon_bg, R.string.label_drive_info, R.string.label_drive_info_description),
    REMOTE_DEVICE_INFO(R.drawable.navigation_remote_device_info, R.drawable.navigation_remote_device_info_icon_bg, R.string.label_remote_device_info, R.string.label_remote_device_info_description),
    SOCKET_STORAGE_INFO(R.drawable.navigation_socket_storage_info, R.drawable.navigation_socket_storage_info_icon_bg, R.string.label_socket_storage, R.string.label_socket_storage_description),

    HEADER_UP_DOWNLOAD(-1, -1, R.string.label_upload_download, -1),
    /**
     * These rows have only an icon and a title, with no background or description.
     */
    UPLOAD_LIST(R.drawable.navigation_upload_list, -1, R.string.upload_list_title, -1),
    DOWNLOAD_LIST(R.drawable.navigation_download_list, -1, R.string.download_list_title, -1),
    OFFLINE_FOLDER(R.drawable.navigation_offline_folder, -1, R.string.download_box_title, -1),

    HEADER_SETTING(-1, -1, R.string.label_setting, -1),
    PUSH_SETTING(R.drawable.navigation_push_setting, -1, R.string.label_push_setting_title, -1),
    PRIVACY_SETTING(R.drawable.navigation_lock_setting, -1, R.string.label_privacy_setting, -1),
    HELP(R.drawable.navigation_help, -1, R.string.label_help, -1);

    @DrawableRes
    private final int iconRes;
    @DrawableRes
    private final int iconBgRes;
    @StringRes
    private final int titleRes;
    @StringRes
    private final int descriptionRes;

    /**
     * Values are stored as given; -1 is the marker for no resource and is not a valid id, so
     * anything reading these getters has to check for it first.
     */
    NavigationDrawerType(@DrawableRes int iconRes, @DrawableRes int iconBgRes, @StringRes int titleRes, @StringRes int descriptionRes) {
        this.iconRes = iconRes;
        this.iconBgRes = iconBgRes;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    public int getIconBgRes() {
        return iconBgRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
