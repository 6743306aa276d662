/*
 * Maps each app setting to a fixed key in one lazily built BasePreferences singleton and converts
 * between the stored primitive or string and the type callers use. Most settings are a plain put
 * and a get with a default, and the defaults differ by key (false, true, 0, -1 or null), so a key
 * that was never written reads back as its own default. The two map settings are written as one
 * JSON string and parsed back entry by entry. The ViewType settings are stored by constant name
 * and parsed with a fallback. The first accessor call builds the singleton from whatever
 * AppApplication.appContext holds at that moment.
 */
package com.milevo.toast.file.application.preferences;

import android.content.Context;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.view.ViewType;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static getters and setters over one encrypted store named "com.milevo.toast.file.pref". Every
 * accessor fetches the singleton through AppApplication.appContext instead of taking a context of
 * its own.
 */
public class AppPreferences extends BasePreferences {

  /**
   * Built on the first getInstance call and then reused. No code in this class sets it back to
   * null.
   */
  private static AppPreferences instance = null;

  private AppPreferences(Context context) {
    super(context, "com.milevo.toast.file.pref", true);
  }

  /**
   * The context argument is used only while instance is still null. Every later call returns that
   * first instance, whatever context is passed.
   */
  public static AppPreferences getInstance(Context context) {

    if (instance == null) {
      instance = new AppPreferences(context);
    }

    return instance;
  }

  public static void setCanStartBackgroundService(boolean canStartBackgroundService) {
    getInstance(AppApplication
        .appContext).putBoolean("PREF_CAN_START_BACKGROUND_SERVICE", canStartBackgroundService);
  }

  public static boolean isCanStartBackgroundService() {
    return getInstance(AppApplication
        .appContext).getBoolean("PREF_CAN_START_BACKGROUND_SERVICE", false);
  }

  public static void setUploadTimestamp(long timestamp) {
    getInstance(AppApplication.appContext).putLong("PREF_UPLOAD_TIMESTAMP", timestamp);
  }

  public static long getUploadTimestamp() {
    return getInstance(AppApplication.appContext).getLong("PREF_UPLOAD_TIMESTAMP", 0);
  }

  /**
   * Kept under its own key, separate from the upload timestamp. Both read 0 when never written.
   */
  public static void setUploadResetCountTimestamp(long timestamp) {
    getInstance(AppApplication.appContext).putLong("PREF_UPLOAD_RESET_COUNT_TIMESTAMP", timestamp);
  }

  public static long getUploadResetCountTimestamp() {
    return getInstance(AppApplication.appContext).getLong("PREF_UPLOAD_RESET_COUNT_TIMESTAMP", 0);
  }

  public static void setCanAutoUpload(boolean enable) {
    getInstance(AppApplication.appContext).putBoolean("PREF_CAN_AUTO_UPLOAD", enable);
  }

  public static boolean isCanAutoUpload() {
    return getInstance(AppApplication.appContext).getBoolean("PREF_CAN_AUTO_UPLOAD", false);
  }

  /**
   * Uses the same key and default as isCanAutoUpload. Any exception thrown while fetching the
   * store or reading the value is printed and turned into false, so the caller gets a value
   * instead of an exception.
   */
  public static boolean isCanAutoUploadSafely() {
    try {
      return getInstance(AppApplication.appContext).getBoolean("PREF_CAN_AUTO_UPLOAD", false);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public static void setEnableHiddenFile(boolean enable) {
    getInstance(AppApplication.appContext).putBoolean("PREF_ENABLE_HIDDEN_FILE", enable);
  }

  public static boolean isEnableHiddenFile() {
    return getInstance(AppApplication.appContext).getBoolean("PREF_ENABLE_HIDDEN_FILE", false);
  }

  /**
   * A null token removes the key instead of storing null, so getFcmPushToken then falls back to
   * its null default.
   */
  public static void setFcmPushToken(String token) {
    if (token != null) {
      getInstance(AppApplication.appContext).putString("PREF_FCM_PUSH_TOKEN", token);
    } else {
      getInstance(AppApplication.appContext).remove("PREF_FCM_PUSH_TOKEN");
    }
  }

  public static String getFcmPushToken() {
    return getInstance(AppApplication.appContext).getString("PREF_FCM_PUSH_TOKEN", null);
  }

  /**
   * Stores the raw int with no range check against any tab set. An unset value reads 0.
   */
  public static void setPreviousTab(int type) {
    getInstance(AppApplication.appContext).putInt("PREF_PREVIOUS_TAB", type);
  }

  public static int getPreviousTab() {
    return getInstance(AppApplication.appContext).getInt("PREF_PREVIOUS_TAB", 0);
  }

  public static void setDownloadTimestamp(long timestamp) {
    getInstance(AppApplication.appContext).putLong("PREF_DOWNLOAD_TIMESTAMP", timestamp);
  }

  public static long getDownloadTimestamp() {
    return getInstance(AppApplication.appContext).getLong("PREF_DOWNLOAD_TIMESTAMP", 0);
  }

  /**
   * Same pattern as the upload reset timestamp but under a download key. Unset reads 0.
   */
  public static void setDownloadResetCountTimestamp(long timestamp) {
    getInstance(AppApplication
        .appContext).putLong("PREF_DOWNLOAD_RESET_COUNT_TIMESTAMP", timestamp);
  }

  public static long getDownloadResetCountTimestamp() {
    return getInstance(AppApplication
        .appContext).getLong("PREF_DOWNLOAD_RESET_COUNT_TIMESTAMP", 0);
  }

  public static void setFileOrderBy(int value) {
    getInstance(AppApplication.appContext).putInt("PREF_FILE_ORDER_BY", value);
  }

  public static int getFileOrderBy() {
    return getInstance(AppApplication.appContext).getInt("PREF_FILE_ORDER_BY", 0);
  }

  public static void setServiceOrderBy(int value) {
    getInstance(AppApplication.appContext).putInt("PREF_SERVICE_ORDER_BY", value);
  }

  public static int getServiceOrderBy() {
    return getInstance(AppApplication.appContext).getInt("PREF_SERVICE_ORDER_BY", 0);
  }

  /**
   * Serializes the whole map into one JSON object string and replaces whatever was stored, with no
   * merge into the previous map. For example, {a=5} is stored as the text {"a":5}.
   */
  public static void setSettingNotices(Map<String, Long> map) {
    JSONObject jsonObject = new JSONObject(map);
    getInstance(AppApplication.appContext).putString("PREF_SETTING_NOTICES", jsonObject.toString());
  }

  /**
   * An unset key reads as an empty JSON object and gives an empty map. A parse error or a value
   * that is not a number is logged and ends the loop, so only the entries read before it are
   * returned.
   */
  public static Map<String, Long> getSettingNotices() {
    Map<String, Long> map = new HashMap<>();
    try {
      String jsonString =
          getInstance(AppApplication.appContext).getString("PREF_SETTING_NOTICES", new JSONObject().toString());
      JSONObject jsonObject = new JSONObject(jsonString);
      Iterator<String> keys = jsonObject.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        // org.json parses a small number such as 5 back as an Integer and a larger one as a Long,
        // so the value goes through Number before longValue. A non-numeric value fails the cast
        // and lands in the catch.
        Long value = ((Number) jsonObject.get(key)).longValue();
        map.put(key, value);
      }
    } catch (Exception e) {
      BaseLog.d("getSettingNoticeMap Exception: " + e);
    }
    return map;
  }

  /**
   * Same JSON round trip as setSettingNotices but under its own key, so the two maps never share
   * entries.
   */
  public static void setAnnouncements(Map<String, Long> map) {
    JSONObject jsonObject = new JSONObject(map);
    getInstance(AppApplication.appContext).putString("PREF_ANNOUNCEMENTS", jsonObject.toString());
  }

  /**
   * Mirrors getSettingNotices. An unset key parses to an empty map. The first parse error or
   * non-numeric value is logged, and only the entries read before it are kept.
   */
  public static Map<String, Long> getAnnouncements() {
    Map<String, Long> map = new HashMap<>();
    try {
      String jsonString =
          getInstance(AppApplication.appContext).getString("PREF_ANNOUNCEMENTS", new JSONObject().toString());
      JSONObject jsonObject = new JSONObject(jsonString);
      Iterator<String> keys = jsonObject.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        Long value = ((Number) jsonObject.get(key)).longValue();
        map.put(key, value);
      }
    } catch (Exception e) {
      BaseLog.d("getAnnounceMap Exception: " + e);
    }
    return map;
  }

  public static void setWifiOnlyAutoUpload(boolean isWifiOnlyAutoUpload) {
    getInstance(AppApplication
        .appContext).putBoolean("PREF_IS_WIFI_ONLY_AUTO_UPLOAD", isWifiOnlyAutoUpload);
  }

  /**
   * Defaults to true, so this reads true until false is explicitly stored.
   */
  public static boolean isWifiOnlyAutoUpload() {
    return getInstance(AppApplication
        .appContext).getBoolean("PREF_IS_WIFI_ONLY_AUTO_UPLOAD", true);
  }

  public static void setMediaTypeAutoUpload(int mediaType) {
    getInstance(AppApplication.appContext).putInt("PREF_MEDIA_TYPE_AUTO_UPLOAD", mediaType);
  }

  /**
   * Returns -1 while no media type has been stored. setMediaTypeAutoUpload accepts any int, so
   * callers must treat -1 as the unset marker.
   */
  public static int getMediaTypeAutoUpload() {
    return getInstance(AppApplication.appContext).getInt("PREF_MEDIA_TYPE_AUTO_UPLOAD", -1);
  }

  public static void setLastModifiedFromAutoUpload(long lastModified) {
    getInstance(AppApplication.appContext).putLong("PREF_LAST_MODIFIED_FROM_AUTO_UPLOAD", lastModified);
  }

  /**
   * -1 marks that no last-modified value has been saved yet.
   */
  public static long getLastModifiedFromAutoUpload() {
    return getInstance(AppApplication.appContext).getLong("PREF_LAST_MODIFIED_FROM_AUTO_UPLOAD", -1);
  }

  /**
   * Capped counter with a limit of 100. This class has no method that resets or lowers it.
   */
  public static void incrementRemoteUpdownloadCount() {
    final int MAX_REMOTE_UPDOWNLOAD_COUNT = 100;

    // The stored count stops growing once it reaches the maximum.
    int count = getRemoteUpdownloadCount();
    // With count 99 this writes 100. With count 100 nothing is written, so the stored value stays
    // at 100.
    if (count < MAX_REMOTE_UPDOWNLOAD_COUNT) {
      getInstance(AppApplication.appContext).putInt("PREF_REMOTE_UPDOWNLOAD_COUNT", count + 1);
    }
  }

  /**
   * Private, and within this class only incrementRemoteUpdownloadCount reads it.
   */
  private static int getRemoteUpdownloadCount() {
    return getInstance(AppApplication.appContext).getInt("PREF_REMOTE_UPDOWNLOAD_COUNT", 0);
  }

  public static void setVersion(String version) {
    getInstance(AppApplication.appContext).putString("PREF_VERSION", version);
  }

  public static String getVersion() {
    return getInstance(AppApplication.appContext).getString("PREF_VERSION", null);
  }

  public static void setRemoteOrderBy(int value) {
    getInstance(AppApplication.appContext).putInt("PREF_REMOTE_ORDER_BY", value);
  }

  public static int getRemoteOrderBy() {
    return getInstance(AppApplication.appContext).getInt("PREF_REMOTE_ORDER_BY", 0);
  }

  public static void setRemoteDiskOrderBy(int value) {
    getInstance(AppApplication.appContext).putInt("PREF_REMOTE_DISK_ORDER_BY", value);
  }

  public static int getRemoteDiskOrderBy() {
    return getInstance(AppApplication.appContext).getInt("PREF_REMOTE_DISK_ORDER_BY", 0);
  }

  /**
   * Stores the constant's name, so value must be non-null. Renaming a ViewType constant makes
   * previously stored names unparseable.
   */
  public static void setShareViewType(ViewType value) {
    getInstance(AppApplication.appContext).putString("PREF_SHARE_VIEW_TYPE", value.name());
  }

  /**
   * valueOf throws for a stored name that matches no ViewType constant. The catch turns that case
   * into GRID, the same result as an unset key.
   */
  public static ViewType getShareViewType() {
    try {
      return ViewType.valueOf(
          getInstance(AppApplication
              .appContext).getString("PREF_SHARE_VIEW_TYPE", ViewType.GRID.name()));
    } catch (Exception e) {
      return ViewType.GRID;
    }
  }

  public static void setViewType(ViewType value) {
    getInstance(AppApplication.appContext).putString("PREF_VIEW_TYPE", value.name());
  }

  /**
   * Same parsing as getShareViewType, but both the unset default and the fallback are LIST instead
   * of GRID.
   */
  public static ViewType getViewType() {
    try {
      return ViewType.valueOf(
          getInstance(AppApplication
              .appContext).getString("PREF_VIEW_TYPE", ViewType.LIST.name()));
    } catch (Exception e) {
      return ViewType.LIST;
    }
  }

  public static void setTrashOrderBy(int value) {
    getInstance(AppApplication.appContext).putInt("PREF_TRASH_ORDER_BY", value);
  }

  public static int getTrashOrderBy() {
    return getInstance(AppApplication.appContext).getInt("PREF_TRASH_ORDER_BY", 0);
  }

  public static void setOfflineFileFolderPath(String value) {
    getInstance(AppApplication
        .appContext).putString("PREF_OFFLINE_FILE_FOLDER_PATH", value);
  }

  public static String getOfflineFileFolderPath() {
    return getInstance(AppApplication
        .appContext).getString("PREF_OFFLINE_FILE_FOLDER_PATH", null);
  }

  public static void setDownloadFolderOrderBy(int value) {
    getInstance(AppApplication
        .appContext).putInt("PREF_DOWNLOAD_FOLDER_ORDER_BY", value);
  }

  public static int getDownloadFolderOrderBy() {
    return getInstance(AppApplication
        .appContext).getInt("PREF_DOWNLOAD_FOLDER_ORDER_BY", 0);
  }

  public static void setWifiOnly(boolean isWifiOnly) {
    getInstance(AppApplication.appContext).putBoolean("PREF_IS_WIFI_ONLY", isWifiOnly);
  }

  public static boolean isWifiOnly() {
    return getInstance(AppApplication.appContext).getBoolean("PREF_IS_WIFI_ONLY", true);
  }

  public static void setTutorialNew(boolean value) {
    getInstance(AppApplication.appContext).putBoolean("PREF_TUTORIAL_NEW", value);
  }

  public static boolean isTutorialNew() {
    return getInstance(AppApplication.appContext).getBoolean("PREF_TUTORIAL_NEW", true);
  }

  /**
   * Null removes the key, and that removal is what makes hasPasswordLockScreen report false.
   */
  public static void setPasswordLockScreen(String value) {
    if (value == null) {
      getInstance(AppApplication
          .appContext).remove("PREF_PASSWORD_LOCK_SCREEN");
    } else {
      getInstance(AppApplication
          .appContext).putString("PREF_PASSWORD_LOCK_SCREEN", value);
    }
  }

  public static String getPasswordLockScreen() {
    return getInstance(AppApplication
        .appContext).getString("PREF_PASSWORD_LOCK_SCREEN", null);
  }

  /**
   * Relies on getPasswordLockScreen returning its null default when the key is absent. Whether the
   * key is present, not what it holds, decides the result.
   */
  public static boolean hasPasswordLockScreen() {
    return getPasswordLockScreen() != null;
  }

  public static void setShowSelectModeGuide(boolean value) {
    getInstance(AppApplication
        .appContext).putBoolean("PREF_SHOW_SELECT_MODE_GUIDE", value);
  }

  public static boolean isShowSelectModeGuide() {
    return getInstance(AppApplication.appContext).getBoolean("PREF_SHOW_SELECT_MODE_GUIDE", true);
  }

  public static void setImageOriginalUpload(boolean isImageOriginalUpload) {
    getInstance(AppApplication.appContext).putBoolean("PREF_IS_IMAGE_ORIGINAL_UPLOAD", isImageOriginalUpload);
  }

  public static boolean isImageOriginalUpload() {
    return getInstance(AppApplication.appContext).getBoolean("PREF_IS_IMAGE_ORIGINAL_UPLOAD", true);
  }

  public static void setImageGatherOrderBy(int value) {
    getInstance(AppApplication.appContext).putInt("PREF_IMAGE_GATHER_ORDER_BY", value);
  }

  public static int getImageGatherOrderBy() {
    return getInstance(AppApplication.appContext).getInt("PREF_IMAGE_GATHER_ORDER_BY", 0);
  }

  public static void setDriveImageGatherOrderBy(int value) {
    getInstance(AppApplication
        .appContext).putInt("PREF_DRIVE_IMAGE_GATHER_ORDER_BY", value);
  }

  public static int getDriveImageGatherOrderBy() {
    return getInstance(AppApplication
        .appContext).getInt("PREF_DRIVE_IMAGE_GATHER_ORDER_BY", 0);
  }

  public static void setDriveGatherViewType(ViewType value) {
    getInstance(AppApplication
        .appContext).putString("PREF_DRIVE_GATHER_VIEW_TYPE", value.name());
  }

  /**
   * GRID is both the unset default and the fallback when the stored name is not a ViewType
   * constant.
   */
  public static ViewType getDriveGatherViewType() {
    try {
      return ViewType.valueOf(
          getInstance(AppApplication
              .appContext).getString("PREF_DRIVE_GATHER_VIEW_TYPE",
              ViewType.GRID.name()));
    } catch (Exception e) {
      return ViewType.GRID;
    }
  }

  public static void setDeviceOrderBy(int value) {
    getInstance(AppApplication.appContext).putInt("PREF_DEVICE_ORDER_BY", value);
  }

  public static int getDeviceOrderBy() {
    return getInstance(AppApplication.appContext).getInt("PREF_DEVICE_ORDER_BY", 0);
  }

  public static void setOthersGatherOrderBy(int value) {
    getInstance(AppApplication.appContext).putInt("PREF_OTHERS_GATHER_ORDER_BY", value);
  }

  public static int getOthersGatherOrderBy() {
    return getInstance(AppApplication
        .appContext).getInt("PREF_OTHERS_GATHER_ORDER_BY", 0);
  }

  public static void setDevicesUuid(String uuid) {
    getInstance(AppApplication.appContext).putString("PREF_DEVICES_UUID", uuid);
  }

  public static String getDevicesUuid() {
    return getInstance(AppApplication.appContext).getString("PREF_DEVICES_UUID", null);
  }

  public static void setRenameDuplicateFile(boolean value) {
    getInstance(AppApplication.appContext).putBoolean("PREF_IS_RENAME_DUPLICATE_FILE", value);
  }

  public static boolean isRenameDuplicateFile() {
    return getInstance(AppApplication
        .appContext).getBoolean("PREF_IS_RENAME_DUPLICATE_FILE", false);
  }

  /**
   * One-way flag that only ever writes true. No method in this class writes it back to false.
   */
  public static void setDuplicateFileSettingDone() {
    getInstance(AppApplication
        .appContext).putBoolean("PREF_DONE_SETTING_DUPLICATE_FILE", true);
  }

  /**
   * Reads false until setDuplicateFileSettingDone has run once.
   */
  public static boolean isDuplicateFileSettingDone() {
    return getInstance(AppApplication
        .appContext).getBoolean("PREF_DONE_SETTING_DUPLICATE_FILE", false);
  }

  public static void setAlreadyShownOnlyUploadTooltip(boolean value) {
    getInstance(AppApplication
        .appContext).putBoolean("PREF_ALREADY_SHOWN_ONLY_UPLOAD_TOOLTIP", value);
  }

  public static boolean isAlreadyShownOnlyUploadTooltip() {
    return getInstance(AppApplication
        .appContext).getBoolean("PREF_ALREADY_SHOWN_ONLY_UPLOAD_TOOLTIP", false);
  }

  public static void setDrawingOverlay(boolean value) {
    getInstance(AppApplication.appContext).putBoolean("PREF_DRAWING_OVERLAY", value);
  }

  public static boolean isDrawingOverlay() {
    return getInstance(AppApplication.appContext).getBoolean("PREF_DRAWING_OVERLAY", true);
  }
}
