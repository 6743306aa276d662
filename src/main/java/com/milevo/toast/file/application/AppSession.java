/*
 * Keeps process-wide session state in static fields: an account id, device id, user and version
 * that are loaded lazily from the preference stores, a de-duplicated list of selected files, and a
 * timestamp that throttles refreshes. Getters read preferences only while their cached field is
 * null. The save methods write both the field and the stored JSON, so the two stay in step.
 * clearSessionData drops the account, device and user caches so that the next getters reload them
 * from preferences.
 */
package com.milevo.toast.file.application;

import android.os.Environment;

import androidx.annotation.Nullable;

import com.google.gson.JsonParseException;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.UserPreferences;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.ToastVersion;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.milevo.toast.file.view.setting.permission.checker.StorageTypeChecker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSession {

    private static long startTimeMillis = System.currentTimeMillis();
    private static String accountId;
    private static User user;
    private static ToastVersion toastVersion;

    private static boolean debugEnabled;

    /**
     * -1 means never refreshed, which isRefreshNeeded treats as due.
     */
    private static long lastRefreshTime = -1;

    /**
     * A CopyOnWriteArrayList, so callers can iterate the list returned by getSelectedFiles while
     * files are added or removed; addSelectedFile keeps entries unique by equals.
     */
    private static final CopyOnWriteArrayList<FileInfo> selectedFiles = new CopyOnWriteArrayList<>();

    private static String deviceIdCache;

    public static void addSelectedFile(final FileInfo storage) {
        if (storage == null) {
            throw new IllegalArgumentException("Storage can not be null");
        }

        if (!selectedFiles.contains(storage)) {
            selectedFiles.add(storage);
        }
    }

    public static void clearSessionData() {
        accountId = null;
        deviceIdCache = null;
        user = null;
    }

    public static void clearCachedDeviceId() {
        deviceIdCache = null;
    }

    public static void clearSelectedFiles() {
        selectedFiles.clear();
    }

    /**
     * The cache is filled before the preview-login check, so in preview login the fixed local id
     * is returned while the stored id is still loaded for later use.
     */
    public static String getCurrentDeviceId() {
        if (deviceIdCache == null) {
            deviceIdCache = UserPreferences.getDevicesIdFromServer();
        }

        if (LoginConfig.isPreviewLogin()) {
            return "LOCAL_ID";
        }
        return deviceIdCache;
    }

    /**
     * Collects the distinct external storage keys (the second and third STORAGE_PATHS entries)
     * from FileInfo objects or path strings, stopping once both are seen. Other element types keep
     * the empty key and are ignored. Each key is then mapped to a write permission only if
     * StorageTypeChecker says one is needed, e.g. keys [X, X, Y] give at most two permissions.
     */
    public static <E extends Object> Set<PermissionType> getStorageTypePermissions(List<E> files) {
        final Set<String> storageKeys = new HashSet<>();
        for (E file : files) {
            String storageKey = "";
            if (file instanceof FileInfo) {
                storageKey = ((FileInfo) file).getStorageType();
            } else if (file instanceof String) {
                storageKey = RemoteConfig.getStorageKeyFromPath((String) file);
            }

            if (RemoteConfig.STORAGE_PATHS[1].equals(storageKey)
                    || RemoteConfig.STORAGE_PATHS[2].equals(storageKey)) {
                if (storageKeys.contains(storageKey)) {
                    continue;
                }
                storageKeys.add(storageKey);

                // 두 외부 저장소 타입을 모두 찾으면 중단
                if (storageKeys.size() == 2) {
                    break;
                }
            }
        }

        Set<PermissionType> permissionTypes = new HashSet<>();
        for (String storageKey : storageKeys) {
            ExternalStorageType externalStorageType = ExternalStorageType.getStorageTypeByRemoteType(storageKey);
            if (StorageTypeChecker.needsStoragePermission(externalStorageType)) {
                PermissionType permissionType = getPermissionTypeFor(externalStorageType);
                if (permissionType != null) {
                    permissionTypes.add(permissionType);
                }
            }
        }
        return permissionTypes;
    }

    /**
     * Returns the stored offline folder path. Only when PathUtils.shouldCheckDownloadPath is true
     * and that folder no longer exists does it reset the path to an app-named folder under
     * external storage and save it.
     */
    public static String getDownloadPath() {
        String downloadPath = AppPreferences.getOfflineFileFolderPath();

        // 저장된 경로가 없으면 기본 앱 폴더로 되돌린다
        if (PathUtils.shouldCheckDownloadPath()) {
            if (! DocumentFileHelper.exists(AppApplication.appContext, downloadPath)) {
                downloadPath = PathUtils.resolveFile(Environment.getExternalStorageDirectory(),
                        AppApplication.appContext.getResources().getString(R.string.app_name)).getPath();
                AppPreferences.setOfflineFileFolderPath(downloadPath);
            }
        }

        return downloadPath;
    }

    @Nullable
    private static PermissionType getPermissionTypeFor(ExternalStorageType externalStorageType) {
        if (externalStorageType == ExternalStorageType.SD_CARD) {
            return PermissionType.SD_CARD_WRITE;
        } else if (externalStorageType == ExternalStorageType.USB) {
            return PermissionType.USB_WRITE;
        }

        return null;
    }

    public static List<FileInfo> getSelectedFiles() {
        return selectedFiles;
    }

    public static synchronized long getStartTimeMillis() {
        return startTimeMillis;
    }

    /**
     * Caches the device UUID from preferences; while the stored value is null it is read again on
     * each call.
     */
    public static String getAccountId() {
        if (accountId == null) {
            accountId = AppPreferences.getDevicesUuid();
        }
        return accountId;
    }

    /**
     * Parses the stored user JSON on first use. A missing value returns null, and a parse error is
     * printed and also leaves null, so the next call tries again.
     */
    public static User getUser() {
        if (user == null) {
            try {
                String userJsonString = UserPreferences.getUser();
                if (userJsonString == null) {
                    return null;
                }

                JSONObject userJson = new JSONObject(userJsonString);
                user = JsonUtil.fromJsonObject(userJson, User.class);
            } catch (JSONException | JsonParseException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    /**
     * Parses the stored version JSON once and caches it; a missing value returns null and is read
     * again on the next call.
     */
    public static ToastVersion getToastVersion() {
        if (toastVersion == null) {
            String version = AppPreferences.getVersion();
            if (version == null) {
                return null;
            }
            toastVersion = JsonUtil.fromJson(version, ToastVersion.class);
        }
        return toastVersion;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Reads the build resource flag, independent of the runtime debugEnabled switch.
     */
    public static boolean isDebuggable() {
        return AppApplication.appContext.getResources().getBoolean(R.bool.debuggable);
    }

    /**
     * Checks only the cached field and loads nothing, so it stays true until getUser or saveUser
     * has filled the cache.
     */
    public static boolean isUserMissing() {
        return user == null;
    }

    /**
     * True if never set or if more than 60 seconds (1000 * 60 ms) have passed; e.g. after a
     * refresh at t, a call at t + 60000 ms gives false and one at t + 60001 ms gives true.
     */
    public static boolean isRefreshNeeded() {
        return lastRefreshTime == -1 || System.currentTimeMillis() - lastRefreshTime > 1000 * 60;
    }

    public static void removeSelectedFile(final FileInfo storage) {
        selectedFiles.remove(storage);
    }

    public static void setLastRefreshTime(long lastRefreshTime) {
        AppSession.lastRefreshTime = lastRefreshTime;
    }

    public static void setDownloadPath(String downloadPath) {
        AppPreferences.setOfflineFileFolderPath(downloadPath);
    }

    public static synchronized void setStartTimeMillis(long startTimeMillis) {
        AppSession.startTimeMillis = startTimeMillis;
    }

    /**
     * The caller supplies both the parsed object and its JSON; they are stored as given, with no
     * check that they match.
     */
    public static void saveUser(User user, String userJson) {
        AppSession.user = user;
        UserPreferences.setUser(userJson);
    }

    public static void saveToastVersion(ToastVersion version, String versionJson) {
        AppSession.toastVersion = version;
        AppPreferences.setVersion(versionJson);
    }
}
