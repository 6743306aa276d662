/*
 * Maps between the remote protocol's storage roots (/ES, /SD, /USB and the numbered SD roots),
 * local storage paths and display names, and classifies message types and gather views. Paths go
 * out through toRemotePath and back through toLocalPath; both pivot on the ExternalStorageType of
 * the path and index STORAGE_PATHS by that type's ordinal. getStorageKeyFromPath and
 * getStorageDisplayName turn a remote path into a storage key and a localized name, which
 * buildFilePath and toDisplayPath then use. The TYPE enum places each request directly before its
 * response, and nextType relies on that order. The only mutable state is a static update time that
 * callers set and read.
 */
package com.milevo.toast.file.remote;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.config.ExternalStorageTypeResource;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.FileObject;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;

public class RemoteConfig {
    /** Internal=ES, Sdcard=SD, USB=USB */
    public static final String[] STORAGE_NAMES = { "ES", "SD", "USB" };
    /** 원격 저장소 루트 경로 */
    public static final String[] STORAGE_PATHS = { "/ES", "/SD", "/USB", "/SD1", "/SD2", "/SD3" };
    /**
     * Holds 0 until setUpdateTime is called.
     */
    private static long updateTime;

    public enum DEVICE_SUBSCRIPTION_STATUS {
        subscribe,
        unsubscribe
    }

    public enum DEVICE_REGISTRATION_STATUS {
        CREATED,
        MODIFIED
    }

    /**
     * Each request must stay directly before its response (PING before PONG, for example), because
     * nextType derives the reply type from ordinal + 1; NONE must stay last because it is the
     * upper bound.
     */
    public enum TYPE {
        DEVICE_RENAME, // 디바이스 이름 변경 요청
        FILE_LIST_REQUEST, // 파일 목록 요청
        FILE_LIST_RESPONSE,
        DOWNLOAD_FOLDER_FILE_LIST_REQUEST,
        DOWNLOAD_FOLDER_FILE_LIST_RESPONSE,
        IMAGE_GATHER_REQUEST, // 이미지 모아보기
        IMAGE_GATHER_RESPONSE,
        VIDEO_GATHER_REQUEST, // 비디오 모아보기
        VIDEO_GATHER_RESPONSE,
        AUDIO_GATHER_REQUEST, // 음악 모아보기
        AUDIO_GATHER_RESPONSE,
        DOCUMENT_GATHER_REQUEST, // 문서 모아보기
        DOCUMENT_GATHER_RESPONSE,
        APK_GATHER_REQUEST, // APK 모아보기
        APK_GATHER_RESPONSE,
        RECENT_GATHER_REQUEST, // 최근 파일 모아보기
        RECENT_GATHER_RESPONSE,
        DEVICE_SUMMARY_REQUEST,
        DEVICE_SUMMARY_RESPONSE,
        THUMBNAIL_REQUEST,
        THUMBNAIL_RESPONSE,
        DELETE_FILE_REQUEST,
        DELETE_FILE_RESPONSE,
        MAKE_DIR_REQUEST,
        MAKE_DIR_RESPONSE,
        RENAME_REQUEST,
        RENAME_RESPONSE,
        DEVICE_INFO_REQUEST,
        DEVICE_INFO_RESPONSE,
        PING,
        PONG,
        STORAGE_MOUNT,
        STORAGE_UNMOUNT,
        COPY_FILE_STATUS_REQUEST,
        COPY_FILE_STATUS_RESPONSE,
        MOVE_FILE_STATUS_REQUEST,
        MOVE_FILE_STATUS_RESPONSE,
        COPY_FILE_REQUEST,
        COPY_FILE_RUNNING_RESPONSE,
        COPY_FILE_COMPLETE_RESPONSE,
        MOVE_FILE_REQUEST,
        MOVE_FILE_RUNNING_RESPONSE,
        MOVE_FILE_COMPLETE_RESPONSE,
        COMPRESS_FILE_REQUEST,
        COMPRESS_FILE_RESPONSE,
        EXTRACT_FILE_REQUEST,
        EXTRACT_FILE_RESPONSE,
        LAST_REQUEST_INFO,

        NONE, // 가장 마지막
    }

    public enum CANCEL_TARGET_TYPE {
        upload,
        download,
    }

    /**
     * A null info gives a null path, which is reported as not external.
     */
    public static boolean isExternalStorageInfo(FileInfo info) {
        String path = (info != null) ? info.getDirectory() : null;
        return isExternalStoragePath(path);
    }

    /**
     * Exact match only: "/SD" is known, but "/SD/Music" is not.
     */
    public static boolean isKnownStoragePath(String path) {
        if (path == null) {
            return false;
        }
        for (String storagePath : STORAGE_PATHS) {
            if (path.equals(storagePath)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExternalStoragePath(String path) {
        return isSdCardPath(path) || isUsbPath(path);
    }

    /**
     * Prefix test, so "/SD/Music", "/SD1" and "/SD2/x" all count as SD; a path shorter than "/SD"
     * is rejected before substring is called, which keeps substring from throwing.
     */
    public static boolean isSdCardPath(String path) {
        String sdPath = STORAGE_PATHS[1];

        return (path != null) && (path.length() >= sdPath.length()) && sdPath.equals(path.substring(0, sdPath.length()));
    }

    /**
     * Uses the same exact comparison as isKnownStoragePath, through StringUtils.equalsNonNull; it
     * is true only for a storage root such as "/USB" itself.
     */
    public static boolean isRemoteStoragePath(String s) {
        for (String path : STORAGE_PATHS) {
            if (StringUtils.equalsNonNull(path, s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the target's full name by plainly concatenating its directory and object name, then
     * defers to containsFileObject.
     */
    public static boolean isFileObjectWithin(FileObject target, FileObject container) {
        return containsFileObject(target.getDirectory() + target.getObjectName(), container);
    }

    /**
     * Substring test: true when the container's directory plus name appears anywhere in pathname,
     * so any path under the container matches. Both arguments must be non-null.
     */
    public static boolean containsFileObject(String pathname, FileObject f) {
        return pathname.contains(f.getDirectory() + f.getObjectName());
    }

    /**
     * Same prefix rule as isSdCardPath, tested against "/USB".
     */
    public static boolean isUsbPath(String path) {
        String usbPath = STORAGE_PATHS[2];

        return (path != null) && (path.length() >= usbPath.length()) && usbPath.equals(path.substring(0, usbPath.length()));
    }

    /**
     * Converts to the remote form first; when toRemotePath cannot resolve the storage it gives
     * null, and the result is false.
     */
    public static boolean isUsbLocalPath(String localPath) {
        return (localPath != null) && isUsbPath(RemoteConfig.toRemotePath(localPath));
    }

    public static void setUpdateTime(long updateTime) {
        RemoteConfig.updateTime = updateTime;
    }

    /**
     * Only gather request types are mapped; any other type, responses included, falls back to
     * PHOTO.
     */
    public static GATHER_TYPE toGatherType(RemoteConfig.TYPE requestType) {
        if (requestType == RemoteConfig.TYPE.IMAGE_GATHER_REQUEST) {
            return GATHER_TYPE.PHOTO;
        }
        else if (requestType == RemoteConfig.TYPE.VIDEO_GATHER_REQUEST) {
            return GATHER_TYPE.VIDEO;
        }
        else if (requestType == RemoteConfig.TYPE.AUDIO_GATHER_REQUEST) {
            return GATHER_TYPE.AUDIO;
        }
        else if (requestType == RemoteConfig.TYPE.RECENT_GATHER_REQUEST) {
            return GATHER_TYPE.RECENT;
        }
        else if (requestType == RemoteConfig.TYPE.DOCUMENT_GATHER_REQUEST) {
            return GATHER_TYPE.DOCUMENT;
        }
        else if (requestType == RemoteConfig.TYPE.APK_GATHER_REQUEST) {
            return GATHER_TYPE.APK;
        }
        return GATHER_TYPE.PHOTO;
    }

    /**
     * Document, APK, recent and every non-gather type map to FILE.
     */
    public static MediaUtil.MEDIA_TYPE toMediaType(RemoteConfig.TYPE requestType) {
        if (requestType == RemoteConfig.TYPE.IMAGE_GATHER_REQUEST) {
            return MediaUtil.MEDIA_TYPE.IMAGE;
        } else if (requestType == RemoteConfig.TYPE.VIDEO_GATHER_REQUEST) {
            return MediaUtil.MEDIA_TYPE.VIDEO;
        } else if (requestType == RemoteConfig.TYPE.AUDIO_GATHER_REQUEST) {
            return MediaUtil.MEDIA_TYPE.AUDIO;
        }
        return MediaUtil.MEDIA_TYPE.FILE;
    }

    /**
     * Works like toMediaType but is keyed by gather view; every view other than photo, video and
     * audio maps to FILE.
     */
    public static MediaUtil.MEDIA_TYPE gatherToMediaType(GATHER_TYPE gatherType) {
        if (gatherType == GATHER_TYPE.PHOTO) {
            return MediaUtil.MEDIA_TYPE.IMAGE;
        }
        else if (gatherType == GATHER_TYPE.VIDEO) {
            return MediaUtil.MEDIA_TYPE.VIDEO;
        }
        else if (gatherType == GATHER_TYPE.AUDIO) {
            return MediaUtil.MEDIA_TYPE.AUDIO;
        }
        return MediaUtil.MEDIA_TYPE.FILE;
    }

    /**
     * Example: IMAGE_GATHER_REQUEST yields IMAGE_GATHER_RESPONSE, and PING yields PONG. NONE maps
     * to itself, so the values() index never runs past the end.
     */
    public static TYPE nextType(TYPE nowType) {
        int ordinal = nowType.ordinal();
        if (ordinal >= 0 && ordinal < TYPE.NONE.ordinal()) {
            return TYPE.values()[nowType.ordinal() + 1];
        } else {
            return TYPE.NONE;
        }
    }

    /**
     * FILE_LIST and SD_CARD both give FILE_LIST_REQUEST; USB and any other view not listed also
     * fall through to FILE_LIST_REQUEST.
     */
    public static TYPE toRequestType(GATHER_TYPE gatherType) {
        if (gatherType == GATHER_TYPE.FILE_LIST) {
            return TYPE.FILE_LIST_REQUEST;
        }
        else if (gatherType == GATHER_TYPE.SD_CARD) {
            return TYPE.FILE_LIST_REQUEST;
        }
        else if (gatherType == GATHER_TYPE.DOWNLOAD_FOLDER) {
            return TYPE.DOWNLOAD_FOLDER_FILE_LIST_REQUEST;
        }
        else if (gatherType == GATHER_TYPE.PHOTO) {
            return TYPE.IMAGE_GATHER_REQUEST;
        }
        else if (gatherType == GATHER_TYPE.VIDEO) {
            return TYPE.VIDEO_GATHER_REQUEST;
        }
        else if (gatherType == GATHER_TYPE.AUDIO) {
            return TYPE.AUDIO_GATHER_REQUEST;
        }
        else if (gatherType == GATHER_TYPE.DOCUMENT) {
            return TYPE.DOCUMENT_GATHER_REQUEST;
        }
        else if (gatherType == GATHER_TYPE.APK) {
            return TYPE.APK_GATHER_REQUEST;
        }
        else if (gatherType == GATHER_TYPE.RECENT) {
            return TYPE.RECENT_GATHER_REQUEST;
        }
        return TYPE.FILE_LIST_REQUEST;
    }

    /**
     * 원격으로 받은 경로로 저장소 이름을 구성한다.
     * 일반경로 : /ES || /SD
     * 1depth 경로 : / -> {ESName} || {SDName}
     * 2depth 경로 : /path -> {ESName} ending || {SDName} ending
     * @param folderInfo 경로를 가진 폴더 정보
     * @param isAddSlash 맨 앞에 /를 붙였는지 여부
     */
    public static String buildFilePath(FileInfo folderInfo, boolean isAddSlash) {
        // 파일 경로, 최상위경로 , 최상위경로 앞에 / 표시 여부
        String directory = folderInfo.getDirectory();
        boolean isTopPath = RemoteConfig.isRemoteStoragePath(directory);
        String storageRoot = getInfoStorageName(folderInfo);
        String resultFolderName = RemoteConfig.resolveStorageName(directory);
        String[] splitArray = (directory != null) ? directory.split("/") : (new String[0]);
        // Splitting "/ES/Music" on "/" gives ["", "ES", "Music"], so a length of 3 marks a folder
        // one level below a storage root.
        boolean root1DepthAndroid = splitArray.length == 3; // 1depth 일 때

        // Results with isAddSlash false: "/ES" gives "{ES name}/", "/ES/Music" gives "{ES
        // name}/{folder name}/", and deeper folders give "{ES name}/../{folder name}/". The folder
        // name comes from resolveStorageName; isAddSlash only adds a leading "/".
        if (isTopPath) {
            return isAddSlash ? StringUtils.concat("/", storageRoot, "/") : StringUtils.concat(storageRoot, "/");
        } else if (root1DepthAndroid) {
            return isAddSlash ? StringUtils.concat("/", storageRoot, "/", resultFolderName, "/") : StringUtils.concat(storageRoot, "/", resultFolderName, "/");
        }
        return isAddSlash ? StringUtils.concat("/", storageRoot, "/../", resultFolderName, "/") : StringUtils.concat(storageRoot, "/../", resultFolderName, "/");
    }

    /**
     * A storage root becomes its display name, and any other path is reduced by
     * PathUtils.getFileName; null gives an empty string.
     */
    public static String resolveStorageName(String path) {
        if (path == null) {
            return "";
        }
        return isRemoteStoragePath(path) ? RemoteConfig.getStorageDisplayName(path) : PathUtils.getFileName(path);
    }

    /**
     * The result depends on the device OS type looked up in DriveDeviceState. Windows devices get
     * a session value built from the parent directory and file name, Android devices get the
     * display or file name, and any other type or a null argument gets an empty string.
     */
    public static String resolveRemotePath(String deviceId, String path) {
        if (deviceId == null || path == null) {
            return "";
        }

        String deviceOsType = DriveDeviceState.getInstance().getDeviceOsType(deviceId);

        if (DeviceTypeConfig.isWindowsOsType(deviceOsType)) {
            // Example: "/Docs/a.txt" splits into three parts and uses its parent, while "/a.txt"
            // splits into two, so its directory is the root "/".
            String directory = (path.split("/").length > 2) ? PathUtils.getParentPath(path) : "/";
            String filename = PathUtils.getFileName(path);

            return RemoteRequestManager.getInstance().buildSessionValue(deviceOsType, directory, filename);
        }

        if (DeviceTypeConfig.isAndroidOsType(deviceOsType)) {
            return resolveStorageName(path);
        }

        return "";
    }

    /**
     * 업데이트 시간
     */
    public static long getUpdateTime() {
        return RemoteConfig.updateTime;
    }

    public static String getLocalPath(FileObject fileObject) {
        // Joins the path with UpDownloadConfig.joinPath, then maps the remote path onto the local
        // storage root.
        return RemoteConfig.toLocalPath(UpDownloadConfig.joinPath(fileObject.getDirectory(), fileObject.getObjectName()));
    }

    /**
     * 로컬경로로 변환
     * @return 로컬경로
     */
    public static String toLocalPath(String remotePath) {
        if (TextUtils.isEmpty(remotePath)) {
            return null;
        }

        // A path with no matching root resolves to "ES", so it is treated as internal storage.
        String key = getStorageKeyFromPath(remotePath);
        ExternalStorageType type = ExternalStorageType.getStorageTypeByRemoteType(key);
        if (type != ExternalStorageType.UNKNOWN) {
            String localPath = ExternalStorageHelper.getStoragePath(type);

            if (localPath != null) {
                // Indexes STORAGE_PATHS by the ExternalStorageType ordinal, so the order of that
                // enum must match the order of STORAGE_PATHS.
                String storagePath = RemoteConfig.STORAGE_PATHS[type.ordinal()];
                int storagePathLength = storagePath.length();
                // Appends whatever follows the remote root: "/SD/Music/a.mp3" with local SD root R
                // becomes R + "/Music/a.mp3".
                if (localPath.length() != storagePathLength) {
                    localPath = StringUtils.concat(localPath, remotePath.substring(storagePathLength));
                }
                return localPath;
            }
        }

        // Null when the path is empty, when the storage type is UNKNOWN or when the storage has no
        // local path.
        return null;
    }

    public static String getFullPath(FileObject source) {
        if (source == null) {
            return "";
        }
        return RemoteConfig.joinPath(source.getDirectory(), source.getObjectName());
    }

    /**
     * Avoids a double slash at the root: ("/", "a") gives "/a" and ("/ES", "a") gives "/ES/a"; a
     * null part gives an empty string.
     */
    public static String joinPath(String directory, String objectName ){
        if ((directory == null) || (objectName == null)) {
            return "";
        }
        return ObjectsCompat.equals(directory, "/")
                ? StringUtils.concat("/", objectName)
                : StringUtils.concat(directory, "/", objectName);
    }

    /**
     * 원격경로로 변환
     * @return 원격경로
     */
    public static String toRemotePath(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }

        ExternalStorageType type = ExternalStorageHelper.getStorageType(localPath);
        int ordinal = type.ordinal();
        // The ordinal bound stops a storage type with no remote root from indexing past the end of
        // STORAGE_PATHS.
        if (type != ExternalStorageType.UNKNOWN && ordinal < RemoteConfig.STORAGE_PATHS.length) {
            String storagePath = ExternalStorageHelper.getStoragePath(type);

            if (storagePath != null) {
                final String remoteStoragePath = RemoteConfig.STORAGE_PATHS[ordinal];
                int localLength = localPath.length();
                int storageLength = storagePath.length();
                // Example: the local SD root itself becomes "/SD", and that root + "/Music"
                // becomes "/SD/Music".
                return (storageLength == localLength) ? remoteStoragePath : StringUtils.concat(RemoteConfig.STORAGE_PATHS[ordinal], localPath.substring(storageLength));
            }
        }
        return null;
    }

    /**
     * The storage key is found by prefix, so any path under a root, not only the root itself,
     * yields that storage's localized name from the application context.
     */
    public static String getStorageDisplayName(String storageRootPath){
        if (TextUtils.isEmpty(storageRootPath)) {
            return "";
        }

        Context context = AppApplication.appContext;
        ExternalStorageType type = ExternalStorageType.getStorageTypeByRemoteType(getStorageKeyFromPath(storageRootPath));
        ExternalStorageTypeResource typeResource = ExternalStorageTypeResource.findExternalStorageTypeResource(type);
        return typeResource.getStorageName(context);
    }

    public static String getInfoStorageName(FileInfo folderInfo) {
        if (folderInfo == null)
            return "";
        String directory = folderInfo.getDirectory();
        return getStorageDisplayName(directory);
    }

    /**
     * 맨 앞의 / 를 빼고 마지막 / 앞까지의 경로를 추출 (/ 가 맨 앞에만 있으면 그 뒤 전체)
     */
    public static String getFolderPathSegment(String path){
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        // Example: "/a/b/c.txt" gives "a/b" and "/file" gives "file"; the path is expected to
        // start with "/".
        int index = path.lastIndexOf("/");
        return (index == 0) ? path.substring(1) : path.substring(1, index);
    }

    /**
     * Only top-level views of the three storages get a storage root; every other case, including
     * any view that is not top-level, uses "/".
     */
    public static String getGatherRootPath(boolean isTop, GATHER_TYPE gatherType){
        if (isTop) {
            if (gatherType == GATHER_TYPE.FILE_LIST) {
                return STORAGE_PATHS[0];
            }
            else if (gatherType == GATHER_TYPE.SD_CARD) {
                return STORAGE_PATHS[1];
            }
            else if (gatherType == GATHER_TYPE.USB) {
                return STORAGE_PATHS[2];
            }
        }
        return  "/";
    }

    /**
     * 외장 저장소 데이터 타입 조회
     */
    public static String getStorageTypeName(String storageName, boolean isInternal){
        FileTypeConfig.Type type;

        // Example: "ES" gives "aosmemory" and "SD" gives "sdcard"; any other name gives "usb" when
        // isInternal is true and "sdcard" otherwise.
        if (ObjectsCompat.equals(storageName, STORAGE_NAMES[0])) {
            type = FileTypeConfig.Type.AOSMEMORY;
        }
        else if (ObjectsCompat.equals(storageName, STORAGE_NAMES[1])) {
            type = FileTypeConfig.Type.SDCARD;
        }
        else
            type = isInternal ? FileTypeConfig.Type.USB : FileTypeConfig.Type.SDCARD;

        return type.name().toLowerCase();
    }

    public static String getStorageKeyOf(final String localPath) {
        // An ordinal past the end of the name table is clamped to "USB".
        final int ordinal = ExternalStorageHelper.getStorageType(localPath).ordinal();
        return STORAGE_NAMES[Math.min(ordinal, STORAGE_NAMES.length - 1)];
    }

    /**
     * remotePath must be non-null. Roots are tried in STORAGE_PATHS order, so "/SD2/x" matches
     * "/SD" first and gives "SD"; a path that matches no root gives "ES".
     */
    public static String getStorageKeyFromPath(final String remotePath) {
        int length = STORAGE_PATHS.length;

        for (int i = 0; i < length; i++) {
            String path = STORAGE_PATHS[i];
            int storagePathLength = path.length();

            if (remotePath.length() < storagePathLength || !remotePath.substring(0, storagePathLength).equals(path)) {
                continue;
            }

            return STORAGE_NAMES[Math.min(i, STORAGE_NAMES.length - 1)];
        }

        return STORAGE_NAMES[0];
    }

    /**
     * 로컬경로를 저장소 이름이 붙은 표시용 경로로 변환
     * @return 표시용 경로
     */
    public static String toDisplayPath(String localPath){
        Context context = AppApplication.appContext;

        ExternalStorageType type = ExternalStorageHelper.getStorageType(localPath);
        String remotePath = toRemotePath(localPath);
        String result = "";
        int ordinal = type.ordinal();
        // Replaces the leading remote root with the localized storage name, so "/SD/Music" becomes
        // "{SD name}/Music"; a path that cannot be resolved gives an empty string.
        if (remotePath != null && type != ExternalStorageType.UNKNOWN && ordinal < STORAGE_PATHS.length) {
            String storageName = ExternalStorageTypeResource.findExternalStorageTypeResource(type).getStorageName(context);
            result = remotePath.replaceFirst(STORAGE_PATHS[ordinal], storageName);
        }
        return result;
    }

    /**
     * True for the five request types that change files: delete, make directory, rename, copy and
     * move.
     */
    public static boolean isFileOperationRequest(TYPE requestType) {
        if (requestType == TYPE.DELETE_FILE_REQUEST) {
            return true;
        }
        else if (requestType == TYPE.MAKE_DIR_REQUEST) {
            return true;
        }
        else if (requestType == TYPE.RENAME_REQUEST) {
            return true;
        }
        else if (requestType == TYPE.COPY_FILE_REQUEST) {
            return true;
        }
        else if (requestType == TYPE.MOVE_FILE_REQUEST) {
            return true;
        }
        return false;
    }

    /**
     * True for exactly the six gather requests that toRequestType produces for gather views.
     */
    public static boolean isGatherRequest(TYPE requestType) {
        if (requestType == TYPE.IMAGE_GATHER_REQUEST) {
            return true;
        }
        else if (requestType == TYPE.VIDEO_GATHER_REQUEST) {
            return true;
        }
        else if (requestType == TYPE.AUDIO_GATHER_REQUEST) {
            return true;
        }
        else if (requestType == TYPE.RECENT_GATHER_REQUEST){
            return true;
        }
        else if (requestType == TYPE.DOCUMENT_GATHER_REQUEST){
            return true;
        }
        else if (requestType == TYPE.APK_GATHER_REQUEST){
            return true;
        }

        return false;
    }

    /**
     * 선택된 파일 중 경로에 포함되는 FileInfo 를 찾는다.
     * @param path 찾을 경로
     * @return 찾은 FileInfo, 없으면 null
     */
    public static FileInfo findFileInfoByPath(final String path) {
        // Returns the first selected file whose full path appears within path, so when selections
        // are nested the one earlier in the list wins.
        for (FileInfo selectedFile : AppSession.getSelectedFiles()) {
            if (RemoteConfig.containsFileObject(path, selectedFile)) {
                return selectedFile;
            }
        }

        return null;
    }
}
