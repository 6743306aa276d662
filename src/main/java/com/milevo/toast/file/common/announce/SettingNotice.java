/*
 * Keeps the enabled notice keys in a static map that is loaded lazily from app preferences. A key
 * counts as enabled while it is present, and its value is the time it was enabled.
 */
package com.milevo.toast.file.common.announce;

import com.milevo.toast.file.application.preferences.AppPreferences;

import java.util.Map;

public class SettingNotice {

	private static Map<String, Long> settings;

	public enum KEY {
		REMOTE_MOBILE_DATA_USE,
		USAGE_OVER_LIMIT_STORAGE,
		USAGE_OVER_LIMIT_DRIVE,
		USAGE_OVER_LIMIT_DEVICE,
		EXPIRING_EVENT_PRODUCT_STORAGE,
		EXPIRING_EVENT_PRODUCT_DRIVE,
		EXPIRING_EVENT_PRODUCT_DEVICE,
	}

	public static boolean isEnabled(KEY key) {
		if (settings == null) {
			settings = AppPreferences.getSettingNotices();
		}
		return settings.containsKey(key.name());
	}

	public static void setEnabled(KEY key, boolean enable) {
		if (settings == null) {
			settings = AppPreferences.getSettingNotices();
		}

		if (enable) {
			settings.put(key.name(), System.currentTimeMillis());
		} else {
			settings.remove(key.name());
		}

		// The whole map is written back after every change.
		AppPreferences.setSettingNotices(settings);
	}

}
