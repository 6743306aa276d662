/*
 * Enumerates the categories of gathered content the app can show. Each category carries a fixed
 * set of string and drawable resource IDs, a minimum Android API level and a pure gather flag.
 * Screens read resources through the getters and filter categories with the availability checks
 * against an API level. A folder path resolves only for the two download folder categories, and
 * the remote type string comes from the constant name.
 */
package com.milevo.toast.file.view;

import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.file.PathUtils;

public enum GATHER_TYPE {
	/**
	 * Columns follow the constructor order: navigation title, navigation icon, main tab icon,
	 * icon, list icon, empty icon, title, minimum API level, missing-file message and pure gather
	 * flag.
	 */
	PHOTO                 (R.string.type_image,           R.drawable.rnb_photo_select,                 R.drawable.main_photo,                  R.drawable.ic_slideup_photo_onoff,                  R.drawable.category_photo,        R.drawable.thumbnail_mini_image,     R.string.type_image,         16, R.string.not_exist_image,       true),
	VIDEO                 (R.string.type_video,           R.drawable.rnb_video_select,                 R.drawable.main_video,                  R.drawable.ic_slideup_video_onoff,                  R.drawable.category_video,        R.drawable.thumbnail_mini_video,     R.string.type_video,         16, R.string.not_exist_video,       true),
	AUDIO                 (R.string.type_audio,           R.drawable.rnb_audio_select,                 R.drawable.main_audio,                  R.drawable.ic_slideup_audio_onoff,                  R.drawable.category_music,        R.drawable.thumbnail_mini_audio,     R.string.type_audio,         16, R.string.not_exist_audio,       true),
	/**
	 * Level 23 here means that on a device running API 21, isAvailable() is false, so DOCUMENT,
	 * RECENT and APK are left out of the main and navigation lists.
	 */
	DOCUMENT              (R.string.type_document,        R.drawable.rnb_document_select,              R.drawable.main_document,               R.drawable.ic_slideup_document_onoff,               R.drawable.category_doc,          R.drawable.thumbnail_mini_doc,       R.string.type_document,      23, R.string.not_exist_document,    true),
	RECENT                (R.string.type_recent_file,     R.drawable.rnb_recentlyused_select,          R.drawable.main_history,                R.drawable.ic_slideup_document_onoff,               R.drawable.ic_slideup_document_onoff, R.drawable.thumbnail_mini_doc,   R.string.type_recent_file,   23, R.string.not_exist_recent_local_file,  true),
	DOWNLOAD_FOLDER       (R.string.download,             R.drawable.rnb_download_folder_select,       R.drawable.main_download,               R.drawable.ic_slideup_folder_onoff,                 R.drawable.ic_slideup_folder_onoff, R.drawable.thumbnail_mini_folder, R.string.type_download_folder, 16, R.string.empty_folder_message, false),
	INSTALLED_APP         (R.string.type_app,             R.drawable.rnb_app_select,                   R.drawable.main_app,                    R.drawable.ic_slideup_app_onoff,                    R.drawable.menu_icon_degree_app,  R.drawable.thumbnail_mini_app,       R.string.type_app,           16, R.string.not_exist_app,         true),
	APK                   (R.string.type_install_file,    R.drawable.rnb_app_apk_select,               R.drawable.main_install_file,           R.drawable.ic_slideup_app_onoff,                    R.drawable.menu_icon_degree_app,  R.drawable.thumbnail_mini_app,       R.string.type_install_file,  23, R.string.not_exist_install_file,    true),
	/**
	 * From here on, entries pass -1 where a resource is not defined. The getters return it
	 * unchanged, so callers receive -1 instead of a resource ID.
	 */
	OFFLINE_FOLDER        (-1,                            -1,                                          R.drawable.main_download_app_tablet,    R.drawable.ic_slideup_document_onoff,               R.drawable.ic_slideup_document_onoff, R.drawable.thumbnail_mini_doc,   R.string.type_download_folder, 16, R.string.empty_folder_message, false),
	SOCKET_STORAGE        (-1,                            -1,                                          R.drawable.main_wifi_storage,           -1,                                                 -1,                               -1,                                  R.string.title_socket_storage, 16, R.string.empty_folder_message, false),
	FILE_LIST             (-1,                            -1,                                          -1,                                     R.drawable.category_all,                            R.drawable.category_list_all,     -1,                                  R.string.type_gather_folder,   16, R.string.empty_folder_message, false),
	SD_CARD               (-1,                            -1,                                          -1,                                     R.drawable.local_memory,                            R.drawable.category_storage,      -1,                                  R.string.type_gather_sdcard,   16, R.string.empty_folder_message, false),
	USB                   (-1,                            -1,                                          -1,                                     -1,	                                                R.drawable.category_usb,          -1,                                  R.string.type_usb_storage_name, 16, R.string.empty_folder_message, false),
	;

	@StringRes
	private final int rnbTitleRes;
	@DrawableRes
	private final int rnbIconRes;
	@DrawableRes
	private final int mainTabIconRes;
	@DrawableRes
	private final int iconRes;
	@DrawableRes
	private final int listIconRes;
	@DrawableRes
	private final int emptyIconRes;
	@StringRes
	private final int titleRes;
	/**
	 * Compared directly with Build.VERSION.SDK_INT, so it holds an API level; each entry above
	 * uses 16 or 23.
	 */
	private final int availableMinOsVersion;
	@StringRes
	private final int notExistFileMsgRes;

	/**
	 * True for the media, document, recent and app categories; false for the folder, storage and
	 * list categories.
	 */
	private final boolean isPureGather;

	GATHER_TYPE(
			@StringRes int rnbTitleRes,
			@DrawableRes int rnbIconRes,
			@DrawableRes int mainTabIconRes,
			@DrawableRes int iconRes,
			@DrawableRes int listIconRes,
			@DrawableRes int emptyIconRes,
			@StringRes int titleRes,
			int availableMinOsVersion,
			int notExistFileMsgRes,
			boolean isPureGather
	) {
		this.rnbTitleRes = rnbTitleRes;
		this.rnbIconRes = rnbIconRes;
		this.mainTabIconRes = mainTabIconRes;
		this.iconRes = iconRes;
		this.listIconRes = listIconRes;
		this.emptyIconRes = emptyIconRes;
		this.titleRes = titleRes;
		this.availableMinOsVersion = availableMinOsVersion;
		this.notExistFileMsgRes = notExistFileMsgRes;
		this.isPureGather = isPureGather;
	}

	public int getEmptyIconRes() {
		return emptyIconRes;
	}

	/**
	 * Only OFFLINE_FOLDER and DOWNLOAD_FOLDER map to a location. The first uses the app session's
	 * download path and the second the absolute path of the public download directory; every other
	 * constant gets null.
	 */
	public String getFolderPath() {
		if (this == OFFLINE_FOLDER) {
			return AppSession.getDownloadPath();
		} else if (this == DOWNLOAD_FOLDER) {

			return PathUtils.getDownloadDirectory().getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * Gives callers a non-null path: the folder path when there is one, otherwise an empty string.
	 */
	public String getFolderPathSafty() {
		return getFolderPath() != null ? getFolderPath() : "";
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getListIconRes() {
		return listIconRes;
	}

	public int getMainTabIconRes() {
		return mainTabIconRes;
	}

	public int getNotExistFileMsgRes() {
		return notExistFileMsgRes;
	}

	/**
	 * Lowercases the constant name, so DOWNLOAD_FOLDER becomes "download_folder"; renaming a
	 * constant changes this value.
	 */
	public String getRemoteGatherType() {
		return name().toLowerCase();
	}

	public int getRnbIconRes() {
		return rnbIconRes;
	}

	public int getRnbTitleRes() {
		return rnbTitleRes;
	}

	public int getTitleRes() {
		return titleRes;
	}

	/**
	 * Compares the running device's API level with the entry's minimum, so on API 22 only the
	 * level-16 entries pass.
	 */
	public boolean isAvailable() {
		return Build.VERSION.SDK_INT >= availableMinOsVersion;
	}

	/**
	 * Checks against a fixed level instead of the device's own: 16 (JELLY_BEAN) for phones and 23
	 * (M) for tablets. For example, APK (23) passes on a tablet but not on a phone, while PHOTO
	 * (16) passes on both.
	 */
	public boolean isAvailableForRemote(boolean isTablet) {
		// 서버에서 받아와도 사용하지 않는 것들
		if (this == RECENT || this == OFFLINE_FOLDER || this == INSTALLED_APP || this == SOCKET_STORAGE) {
			return false;
		}
		int osVersion = Build.VERSION_CODES.JELLY_BEAN;
		if (isTablet) {
			osVersion = Build.VERSION_CODES.M;
		}
		return osVersion >= availableMinOsVersion;
	}

	/**
	 * Same set as isAvailableInNavigation() plus SOCKET_STORAGE, and each entry must also meet its
	 * minimum API level.
	 */
	public boolean isAvailableInMain() {
		return isAvailable() && (this == RECENT
		|| this == PHOTO
		|| this == VIDEO
		|| this == DOCUMENT
		|| this == AUDIO
		|| this == APK
		|| this == INSTALLED_APP
		|| this == DOWNLOAD_FOLDER
		|| this == SOCKET_STORAGE);
	}

	public boolean isAvailableInNavigation() {
		return isAvailable() && (this == RECENT
		|| this == PHOTO
		|| this == VIDEO
		|| this == DOCUMENT
		|| this == AUDIO
		|| this == APK
		|| this == INSTALLED_APP
		|| this == DOWNLOAD_FOLDER);
	}

	public boolean isPureGather() {
		return isPureGather;
	}

	/**
	 * Only SOCKET_STORAGE can show the badge, and only while the general preference flag is set.
	 */
	public boolean showNewIcon() {
		return this == SOCKET_STORAGE && GeneralPreferences.isShowSocketNewIcon();
	}
}
