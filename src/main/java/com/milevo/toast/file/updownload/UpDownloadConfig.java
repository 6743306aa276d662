/*
 * Manages local file locations for transfers: temporary download folders for each storage type, a
 * compressed image folder, a drive cache under internal or external app files, and a remote cache
 * split into one folder per model, named by the SHA-256 hex of the model key. Every cache key
 * passes through truncateFileName before any lookup, create, rename or delete, so a given key
 * always resolves to the same file name. getDriveCacheFile and getRemoteCacheFile create folders
 * and evict the oldest entry when over a limit. The path lookups return null unless the file
 * exists.
 */
package com.milevo.toast.file.updownload;

import android.content.Context;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.file.TempStorageFolders;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.UrlCodecUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpDownloadConfig {

    // 임시 폴더 삭제
    public static void deleteTempDownloadFolders(Context context) {
    // Any exception stops the loop, so folders after the failing one are not deleted; the error is
    // only logged.
    try {
        for (String basePath : getTempDownloadFolders(context)) {
            DocumentFileHelper.deleteFile(context, basePath);
        }
    } catch (Exception e) {
        BaseLog.d("deleteTempDownloadFolder: " + e);
    }
}


    private static List<String> getTempDownloadFolders(Context context) {
    List<String> paths = new ArrayList<>();
    // UNKNOWN is skipped, and only folders that currently exist are returned.
    for (ExternalStorageType storageType : ExternalStorageType.values()) {
        if (storageType != ExternalStorageType.UNKNOWN) {
            String dirPath = TempStorageFolders.getTempDownloadFolder(context, storageType);
            if (DocumentFileHelper.exists(context, dirPath)) {
                paths.add(dirPath);
            }
        }
    }
    return paths;
}

    // 임시 다운로드 폴더 안의 파일 경로
    public static String getTempDownloadFilePath(Context context, ExternalStorageType storageType, String fileName) {
        // Returns null when no temporary folder is available for this storage type.
        String dirPath = TempStorageFolders.getTempDownloadFolder(context, storageType);
        if (dirPath == null) {
            return null;
        }
        return getFilePath(new File(dirPath), fileName);
    }

    private static String getFilePath(File dir, String fileName) {
        // Truncated the same way as the cache keys, so the returned path matches what other
        // callers compute for the same name.
        fileName = DocumentFileHelper.truncateFileName(fileName);
        return new File(dir, fileName).getAbsolutePath();
    }

    // 전체 디렉토리 path
    public static String getCompressedImagePath() {
        // Created on demand; clearCompressedImageCache deletes this same folder.
        return PathUtils.getOrCreateDir(AppApplication.instance.getFilesDir(), "compressed_image").getAbsolutePath();
    }

    // `/`로 구분하여 저장된 path에서 부모 folder 추출
    public static String getParentPath(String path) {
        // "a/b/c" gives "a/b" and "/a" gives "". A path with no "/" makes lastIndexOf return -1,
        // and substring(0, -1) throws StringIndexOutOfBoundsException.
        return path.substring(0, path.lastIndexOf("/"));
    }

    // `/`로 구분하여 저장된 path에서 파일 이름 추출
    public static String getFileName(String path) {
        // A path with no "/" is returned whole; a trailing "/" gives "".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    // 부모 path와 이름을 `/`로 연결
    public static String joinPath(String parentPath, String name) {
        // No normalisation is done, so "a/" joined with "b" gives "a//b".
        return StringUtils.concat(parentPath, "/", name);
    }

    public static void clearDriveCache(boolean isInternal) {
        // Passes canCreate false so clearing never creates the folder first.
        File driveCacheDir = getDriveCacheDir(false, isInternal);
        PathUtils.delete(driveCacheDir);
    }

    public static void clearRemoteCache() {
        PathUtils.delete(getRemoteCacheDir());
    }

    public static void clearCompressedImageCache() {
        File cacheDir = new File(AppApplication.instance.getFilesDir(), "compressed_image");
        PathUtils.delete(cacheDir);
    }

    public static void deleteDriveFile(String cacheKey, boolean isInternal) {
        File driveCacheDir = getDriveCacheDir(false, isInternal);
        if (driveCacheDir != null && driveCacheDir.exists()) {
            cacheKey = DocumentFileHelper.truncateFileName(cacheKey);
            File file = new File(driveCacheDir, cacheKey);
            PathUtils.delete(file);
        }
    }

    /**
     * If the rename fails, the file under the old key is deleted so the cache never serves it
     * under the stale key.
     */
    public static void renameDriveFile(String oldKey, String newKey, boolean isInternal) {
        File driveCacheDir = getDriveCacheDir(false, isInternal);
        if (driveCacheDir != null && driveCacheDir.exists()) {
            oldKey = DocumentFileHelper.truncateFileName(oldKey);
            newKey = DocumentFileHelper.truncateFileName(newKey);
            File oldFile = new File(driveCacheDir, oldKey);
            if (oldFile.exists()) {
                String newPath = StringUtils.concat(driveCacheDir.getAbsolutePath(), File.separator, newKey);
                File newFile = new File(newPath);
                if (!oldFile.renameTo(newFile)) { // 실패 시 삭제
                    deleteDriveFile(oldKey, isInternal);
                }
            }
        }
    }

    /**
     * Creates the drive cache folder if needed and returns a target path that may not exist yet.
     * For internal storage with more than 50 entries, the single oldest entry is deleted first;
     * external storage has no limit here.
     */
    public static File  getDriveCacheFile(String cacheKey, boolean isInternal) {
    File driveCacheDir = getDriveCacheDir(true, isInternal);
    if (driveCacheDir != null) {
        File[] files = driveCacheDir.listFiles();
        // Internal storage는 최대 50개 제한 적용
        if (isInternal && files.length > 50) {
            deleteOldestFile(files);
        }
        cacheKey = DocumentFileHelper.truncateFileName(cacheKey);
        return new File(driveCacheDir, cacheKey);
    }
    return null;
}


    /**
     * With canCreate false, it returns null unless "drive_cache" already exists.
     * getExternalFilesDir can return null when external storage is unavailable, which also gives
     * null.
     */
    private static File getDriveCacheDir(boolean canCreate, boolean isInternal) {
    File driveCacheDir = null;
    File storageDir = null;

    if (isInternal) {
        storageDir = AppApplication.instance.getFilesDir();
    } else {
        storageDir = AppApplication.instance.getExternalFilesDir(null);
    }

    if (storageDir != null) {
        if (canCreate)
            driveCacheDir = PathUtils.getOrCreateDir(storageDir, "drive_cache"); // 없으면 생성
        else if (PathUtils.exists(storageDir, "drive_cache"))
            driveCacheDir = new File(storageDir, "drive_cache"); // 있으면 반환
    }

    return driveCacheDir;
}


    // 리모트: Drive 모델키를 갖는 디렉토리가 없으면 생성
    public static File getRemoteCacheFile(String modelKey, String cacheKey) {
        File remoteCacheDir = getRemoteCacheDir();
        if (remoteCacheDir != null && modelKey != null && cacheKey != null) {
            File[] cacheFiles = remoteCacheDir.listFiles();

            // remote_cache의 개수가 30개 넘으면 시간순 하나씩 삭제
            if (cacheFiles.length > 30) {
                deleteOldestFile(cacheFiles);
            }

            // The same hashing is used in getRemoteCachePath and moveRemoteFile, so all three
            // resolve a model key to the same folder.
            File modelKeyDir = PathUtils.getOrCreateDir(remoteCacheDir, UrlCodecUtils.sha256Hex(modelKey)); // 없으면 생성
            if (modelKeyDir.exists()) {

                // modelKeyDir의 개수가 30개 넘으면 시간순 하나씩 삭제
                cacheFiles = modelKeyDir.listFiles();
                if (cacheFiles.length > 30) {
                    deleteOldestFile(cacheFiles);
                }

                cacheKey = DocumentFileHelper.truncateFileName(cacheKey);
                return new File(modelKeyDir, cacheKey);
            }
        }

        return null;
    }

    private static void deleteOldestFile(File[] cacheFiles) { // 시간순 하나만 삭제
        // Sorts the caller's array in place by last-modified time, oldest first, and deletes only
        // index 0. Callers pass it only when the array holds more than the limit, so it is never
        // empty.
        Arrays.sort(cacheFiles, (o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()));
        PathUtils.delete(cacheFiles[0]);
    }

    /**
     * Creates "remote_cache" on every call if it is missing. Because of this, even the lookup in
     * getRemoteCachePath creates the folder.
     */
    private static File getRemoteCacheDir() {
        File cacheDir = null;
        File filesDir = AppApplication.instance.getExternalFilesDir(null);
        if (filesDir != null) {
            cacheDir = PathUtils.getOrCreateDir(filesDir, "remote_cache");
        }

        return cacheDir;
    }

    /**
     * A separate folder from remote_cache, so clearRemoteCache leaves thumbnails in place.
     */
    public static File getRemoteThumbDir() {
        File thumbDir = null;
        File filesDir = AppApplication.instance.getExternalFilesDir(null);
        if (filesDir != null) {
            thumbDir = PathUtils.getOrCreateDir(filesDir, "remote_thumb");
        }

        return thumbDir;
    }

    // 파일 경로 추출
    public static String getRemoteCachePath(String modelKey, String cacheKey) {
        // Returns a path only when the hashed model folder and the truncated file both already
        // exist.
        File remoteCacheDir = getRemoteCacheDir();
        if (modelKey != null && cacheKey != null) {
            if (remoteCacheDir != null && remoteCacheDir.exists()) {
                modelKey = UrlCodecUtils.sha256Hex(modelKey); // modelKey를 인코딩
                File modelKeyDir = new File(remoteCacheDir, modelKey);
                if (modelKeyDir.exists()) {
                    cacheKey = DocumentFileHelper.truncateFileName(cacheKey);
                    File targetFile = new File(modelKeyDir, cacheKey);

                    if (targetFile.exists()) {
                        return targetFile.getAbsolutePath();
                    }
                }
            }
        }

        return null;
    }

    // 파일 경로 추출
    public static String getDriveCachePath(String key, boolean isInternal) {
        // Never creates the folder, and returns null when the key has no cached file.
        File driveCacheDir = getDriveCacheDir(false, isInternal);
        if (driveCacheDir != null && driveCacheDir.exists()) {
            key = DocumentFileHelper.truncateFileName(key);
            File file = new File(driveCacheDir, key);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }

        return null;
    }

    public static void moveRemoteFile(String oldModelKey, String oldCacheKey, String newModelKey, String newCacheKey) {
        File remoteCacheDir = getRemoteCacheDir();
        if (oldModelKey != null && oldCacheKey != null && newModelKey != null && newCacheKey != null &&
                remoteCacheDir != null && remoteCacheDir.exists()) {

            // Compared before hashing: the same raw model key means a rename inside one folder,
            // otherwise a move into the new model's folder.
            boolean isSameDrive = oldModelKey.equals(newModelKey);

            oldModelKey = UrlCodecUtils.sha256Hex(oldModelKey);
            File oldModelKeyDir = new File(remoteCacheDir, oldModelKey);

            oldCacheKey = DocumentFileHelper.truncateFileName(oldCacheKey);
            newCacheKey = DocumentFileHelper.truncateFileName(newCacheKey);

            if (oldModelKeyDir.exists()) { // 이동할 파일을 포함한 이전 드라이브 디렉토리가 존재할 경우
                File fromFile = new File(oldModelKeyDir, oldCacheKey);

                if (fromFile.exists()) {
                    if (isSameDrive) {
                        File toFile = new File(oldModelKeyDir, newCacheKey);

                        // A failed rename deletes the source so no copy remains under the old key.
                        if (!fromFile.renameTo(toFile))
                            fromFile.delete(); // 실패하면 원본 파일 삭제
                    } else {
                        newModelKey = UrlCodecUtils.sha256Hex(newModelKey);
                        File newModelKeyDir = new File(remoteCacheDir, newModelKey);

                        if (!newModelKeyDir.exists())
                            newModelKeyDir = PathUtils.getOrCreateDir(remoteCacheDir, newModelKey);

                        // If the new folder cannot be created, the source file is left untouched
                        // under the old key.
                        if (newModelKeyDir.exists()) {
                            File toFile = new File(newModelKeyDir, newCacheKey);

                            if (!fromFile.renameTo(toFile))
                                fromFile.delete(); // 실패하면 원본 파일 삭제
                        }
                    }
                }
            }
        }
    }

    /**
     * Divides the user's size by 10 with integer division, then takes the smallest chunk size at
     * least that large. 200 MiB gives 20 MiB, so MEGA_20; 350 MiB gives 35 MiB, so MEGA_40; 0
     * gives MEGA_5. Anything above 1000 MiB matches no constant and falls back to MEGA_100.
     */
    public static CHUNK_BYTE_SIZE_TYPE getChunkSizeType(long userSelectedSize) {
        CHUNK_BYTE_SIZE_TYPE type = CHUNK_BYTE_SIZE_TYPE.MEGA_100;

        userSelectedSize /= 10;

        for (CHUNK_BYTE_SIZE_TYPE chunkSizeType : CHUNK_BYTE_SIZE_TYPE.values()) {
            if (chunkSizeType.getChunkByteSize() >= userSelectedSize) {
                type = chunkSizeType;
                break;
            }
        }

        return type;
    }

    /**
     * Constants must stay in ascending size, because getChunkSizeType returns the first one that
     * is large enough.
     */
    public enum CHUNK_BYTE_SIZE_TYPE {
        MEGA_5(5 * 1024 * 1024),
        MEGA_10(10 * 1024 * 1024),
        MEGA_20(20 * 1024 * 1024),
        MEGA_30(30 * 1024 * 1024),
        MEGA_40(40 * 1024 * 1024),
        MEGA_50(50 * 1024 * 1024),
        MEGA_60(60 * 1024 * 1024),
        MEGA_70(70 * 1024 * 1024),
        MEGA_80(80 * 1024 * 1024),
        MEGA_90(90 * 1024 * 1024),
        MEGA_100(100 * 1024 * 1024);

        private final long mChunkByteSize;

        CHUNK_BYTE_SIZE_TYPE(long chunkByteSize) {
            mChunkByteSize = chunkByteSize;
        }

        public long getChunkByteSize() {
            return mChunkByteSize;
        }
    }
}
