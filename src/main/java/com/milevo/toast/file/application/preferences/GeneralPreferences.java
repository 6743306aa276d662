/*
 * Holds notification ids, timestamps, one-shot flags, the USB URI and the login type, each under a
 * fixed key in one lazily built singleton. Notification ids and timestamps read -1 when never
 * written, so -1 serves as their unset marker. Two flags are consumed: they are set, then read and
 * cleared in a single call. The login type is stored by enum ordinal, and the USB URI is pushed
 * into ExternalStorageHelper as it is saved.
 */
package com.milevo.toast.file.application.preferences;

import android.content.Context;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.login.LoginConfig;

/**
 * Unencrypted store "com.milevo.toast.file.pref.none.crypto", separate from the encrypted
 * AppPreferences store.
 */
public class GeneralPreferences extends BasePreferences {
    /**
     * Typed as BasePreferences, so getInstance exposes only the base API to callers.
     */
    private static BasePreferences instance = null;

    private GeneralPreferences(Context context, String name) {
        super(context, name, false);
    }

    /**
     * Builds the store from the given context on the first call. Later calls ignore the argument
     * and return that same instance.
     */
    public static BasePreferences getInstance(Context context) {
        if (instance == null) {
            instance = new GeneralPreferences(context, "com.milevo.toast.file.pref.none.crypto");
        }
        return instance;
    }

    /**
     * Stores the enum ordinal, so reordering or inserting LoginConfig.TYPE constants changes which
     * type an already stored number maps to.
     */
    public static void setLoginType(LoginConfig.TYPE type) {
        getInstance(AppApplication.appContext).putInt("PREF_LOGIN_TYPE", type.ordinal());
    }

    /**
     * An unset key reads as PREVIEW's ordinal and so yields PREVIEW.
     */
    public static LoginConfig.TYPE getLoginType() {
        int ordinal =
                getInstance(AppApplication.appContext).getInt("PREF_LOGIN_TYPE", LoginConfig.TYPE.PREVIEW.ordinal());
        LoginConfig.TYPE loginType;
        try {
            // A stored ordinal outside the values() array throws and falls back to PREVIEW. With
            // three constants, for example, a stored 3 or -1 gives PREVIEW.
            loginType = LoginConfig.TYPE.values()[ordinal];
        } catch (Exception e) {
            loginType = LoginConfig.TYPE.PREVIEW;
        }
        return loginType;
    }

    /**
     * Boxed so callers can pass null, which removes the key. isUserLeave then reads its false
     * default.
     */
    public static void setUserLeave(Boolean isLeave) {
        if (isLeave == null) {
            getInstance(AppApplication.appContext).remove("PREF_IS_USER_LEAVE");
        } else {
            getInstance(AppApplication.appContext).putBoolean("PREF_IS_USER_LEAVE", isLeave);
        }
    }

    public static boolean isUserLeave() {
        return getInstance(AppApplication.appContext).getBoolean("PREF_IS_USER_LEAVE", false);
    }

    public static void setSdCardWritePermissionNotificationId(int notificationId) {
        getInstance(AppApplication.appContext)
                .putInt("PREF_SD_CARD_WRITE_PERMISSION_NOTIFICATION_ID", notificationId);
    }

    public static int getSdCardWritePermissionNotificationId() {
        return getInstance(AppApplication.appContext)
                .getInt("PREF_SD_CARD_WRITE_PERMISSION_NOTIFICATION_ID", -1);
    }

    public static void setUploadNotificationId(int notificationId) {
        getInstance(AppApplication.appContext).putInt("PREF_UPLOAD_NOTIFICATION_ID", notificationId);
    }

    public static int getUploadNotificationId() {
        return getInstance(AppApplication.appContext).getInt("PREF_UPLOAD_NOTIFICATION_ID", -1);
    }

    public static void setBackgroundNotificationId(int notificationId) {
        getInstance(AppApplication.appContext).putInt("PREF_BACKGROUND_NOTIFICATION_ID", notificationId);
    }

    public static int getBackgroundNotificationId() {
        return getInstance(AppApplication.appContext).getInt("PREF_BACKGROUND_NOTIFICATION_ID", -1);
    }

    public static void setDownloadNotificationId(int notificationId) {
        getInstance(AppApplication.appContext).putInt("PREF_DOWNLOAD_NOTIFICATION_ID", notificationId);
    }

    public static int getDownloadNotificationId() {
        return getInstance(AppApplication.appContext).getInt("PREF_DOWNLOAD_NOTIFICATION_ID", -1);
    }

    public static void setCheckLackStorageTimestamp(long timestamp) {
        getInstance(AppApplication.appContext).putLong("PREF_CHECK_LACK_STORAGE_TIMESTAMP", timestamp);
    }

    /**
     * Timestamps here default to -1, whereas the timestamps in AppPreferences default to 0.
     */
    public static long getCheckLackStorageTimestamp() {
        return getInstance(AppApplication.appContext).getLong("PREF_CHECK_LACK_STORAGE_TIMESTAMP", -1);
    }

    public static void setWakeUpNotificationId(int notificationId) {
        getInstance(AppApplication.appContext).putInt("PREF_WAKE_UP_NOTIFICATION_ID", notificationId);
    }

    public static int getWakeUpNotificationId() {
        return getInstance(AppApplication.appContext).getInt("PREF_WAKE_UP_NOTIFICATION_ID", -1);
    }

    /**
     * Removes any key from this store. The consume methods below use it to clear their flags.
     */
    public static void removeKey(String key) {
        getInstance(AppApplication.appContext).remove(key);
    }

    public static void setShouldRefreshMainTab(boolean value) {
        getInstance(AppApplication.appContext).putBoolean("PREF_SHOULD_REFRESH_MAIN_TAB", value);
    }

    public static boolean isShouldRefreshMainTab() {
        return getInstance(AppApplication.appContext).getBoolean("PREF_SHOULD_REFRESH_MAIN_TAB", false);
    }

    public static void setConnectUsb(boolean connect) {
        getInstance(AppApplication.appContext).putBoolean("PREF_CONNECT_USB", connect);
    }

    public static boolean isConnectUsb() {
        return getInstance(AppApplication.appContext).getBoolean("PREF_CONNECT_USB", true);
    }

    /**
     * Sets ExternalStorageHelper's root path first and then saves the same value, so one call
     * changes both the helper's root and the stored URI.
     */
    public static void setUsbUri(String value) {
        ExternalStorageHelper.setRootPath(value);
        getInstance(AppApplication.appContext).putString("PREF_USB_URI", value);
    }

    public static String getUsbUri() {
        return getInstance(AppApplication.appContext).getString("PREF_USB_URI", "");
    }

    public static void setRemoteNotificationId(int notificationId) {
        getInstance(AppApplication.appContext).putInt("PREF_REMOTE_NOTIFICATION_ID", notificationId);
    }

    public static int getRemoteNotificationId() {
        return getInstance(AppApplication.appContext).getInt("PREF_REMOTE_NOTIFICATION_ID", -1);
    }

    public static void setRemoteUploadNotificationId(int notificationId) {
        getInstance(AppApplication.appContext).putInt("PREF_REMOTE_UPLOAD_NOTIFICATION_ID", notificationId);
    }

    public static int getRemoteUploadNotificationId() {
        return getInstance(AppApplication.appContext).getInt("PREF_REMOTE_UPLOAD_NOTIFICATION_ID", -1);
    }

    public static void setShowSocketNewIcon(boolean value) {
        getInstance(AppApplication.appContext).putBoolean("PREF_SHOW_SOCKET_NEW_ICON", value);
    }

    public static boolean isShowSocketNewIcon() {
        return getInstance(AppApplication.appContext).getBoolean("PREF_SHOW_SOCKET_NEW_ICON", true);
    }

    public static void setVersionTimestamp(long value) {
        getInstance(AppApplication.appContext).putLong("PREF_VERSION_TIMESTAMP", value);
    }

    public static long getVersionTimestamp() {
        return getInstance(AppApplication.appContext).getLong("PREF_VERSION_TIMESTAMP", -1);
    }

    public static void setFirstOpen(boolean value) {
        getInstance(AppApplication.appContext).putBoolean("PREF_FIRST_OPEN", value);
    }

    public static boolean isFirstOpen() {
        return getInstance(AppApplication.appContext).getBoolean("PREF_FIRST_OPEN", true);
    }

    public static void setPushTimestamp(long timestamp) {
        getInstance(AppApplication.appContext).putLong("PREF_PUSH_TIMESTAMP", timestamp);
    }

    public static long getPushTimestamp() {
        return getInstance(AppApplication.appContext).getLong("PREF_PUSH_TIMESTAMP", -1);
    }

    public static void setForceDeleteLocalReportCache(boolean value) {
        getInstance(AppApplication.appContext).putBoolean("PREF_FORCE_DELETE_LOCAL_REPORT_CACHE", value);
    }

    // Reads the flag once and clears it.
    public static boolean consumeForceDeleteLocalReportCache() {
        boolean value = getInstance(AppApplication.appContext).getBoolean("PREF_FORCE_DELETE_LOCAL_REPORT_CACHE", false);
        // The clear comes after the read so the stored value is returned. Each later call returns
        // false until the flag is set again.
        removeKey("PREF_FORCE_DELETE_LOCAL_REPORT_CACHE");
        return value;
    }

    public static void setForcePushNewToken(boolean value) {
        getInstance(AppApplication.appContext).putBoolean("PREF_FORCE_PUSH_NEW_TOKEN", value);
    }

    // Reads the flag once and clears it.
    public static boolean consumeForcePushNewToken() {
        boolean value = getInstance(AppApplication.appContext).getBoolean("PREF_FORCE_PUSH_NEW_TOKEN", false);
        // Same read-then-remove order as consumeForceDeleteLocalReportCache. Each later call
        // returns false until setForcePushNewToken stores true again.
        removeKey("PREF_FORCE_PUSH_NEW_TOKEN");
        return value;
    }

    /**
     * Writes the same key as setWakeUpNotificationId, so each setter overwrites the other's value.
     */
    public static void setStoredWakeUpNotificationId(int id) {
        getInstance(AppApplication.appContext).putInt("PREF_WAKE_UP_NOTIFICATION_ID", id);
    }

    /**
     * Reads the same key and -1 default as getWakeUpNotificationId, so both getters always return
     * the same number.
     */
    public static int getStoredWakeUpNotificationId() {
        return getInstance(AppApplication.appContext).getInt("PREF_WAKE_UP_NOTIFICATION_ID", -1);
    }
}
