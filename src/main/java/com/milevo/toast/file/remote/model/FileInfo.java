/*
 * Describes a single remote file, folder or storage root as a Gson-mapped model that extends
 * FileObject and can be passed between components as a Parcelable. Three static factories build
 * instances from a local File, from a DocumentFile with its directory, or from a storage path.
 * Each factory converts the local location to a remote path and storage key through RemoteConfig.
 * Only some of the fields travel through the Parcel, written and read in one fixed order. getKey
 * joins directory and name into the identifier for the entry.
 */
package com.milevo.toast.file.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.model.FileObject;
import com.milevo.toast.file.remote.RemoteConfig;

import java.io.File;

public class FileInfo extends FileObject implements Parcelable {

    @SerializedName("objectName")
    private String objectName;
    @SerializedName("objectSize")
    private Long objectSize;
    @SerializedName("isFolder")
    private Boolean isFolder;
    @SerializedName("createdTimestamp")
    private Long createdTimestamp;
    @SerializedName("modifiedTimestamp")
    private Long modifiedTimestamp;
    @SerializedName("iconType")
    private String iconType;
    @SerializedName("directory")
    private String directory;
    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;
    @SerializedName("storageType")
    private String storageType;
    @SerializedName("storageName")
    private String storageName;
    @SerializedName("errorCode")
    private Integer errorCode;
    @SerializedName("count")
    private Long count;
    @SerializedName("ratio")
    private Float ratio;
    @SerializedName("storageTotal")
    private Long storageTotal;
    @SerializedName("storageUsage")
    private Long storageUsage;
    @SerializedName("md5")
    private String md5;

    /**
     * Starts at -1 until a caller sets a position; it is not written to the Parcel, so a parceled
     * copy comes back as -1.
     */
    @SerializedName("cursorPosition")
    private int cursorPosition = -1;
    /**
     * Defaults to false and, like cursorPosition, is not parceled.
     */
    @SerializedName("isPlaying")
    private boolean isPlaying;

    /**
     * Builds an entry for a local file: the parent's absolute path becomes the remote directory,
     * and folders get size 0. Because File exposes only a modification time, that value fills both
     * timestamps. The icon type comes from the extension and the folder flag, lowercased, and the
     * storage key comes from the file's absolute path.
     */
    public static FileInfo create(@NonNull File file) {
        String dir = file.getParentFile().getAbsolutePath();
        String name = file.getName();
        String extension = PathUtils.getFileExtension(name);
        String storageType = RemoteConfig.getStorageKeyOf(file.getAbsolutePath());

        boolean isDirectory = file.isDirectory();
        long lastModified = file.lastModified();

        final FileInfo info = new FileInfo();
        info.setObjectName(name);
        info.setDirectory(RemoteConfig.toRemotePath(dir));
        info.setObjectSize(isDirectory ? 0 : file.length());
        info.setFolder(isDirectory);
        info.setCreatedTimestamp(lastModified);
        info.setModifiedTimestamp(lastModified);
        info.setIconType(FileTypeConfig.Type.getObjectTypeFromExt(extension, isDirectory).toLowerCase());
        info.setStorageType(storageType);
        return info;
    }

    /**
     * Builds a folder entry that stands for a whole storage, placed directly under "/" with size
     * 0; its icon type is the storage type name RemoteConfig picks from the storage key and
     * isRoot.
     */
    public static FileInfo createForStorage(@NonNull String storagePath, boolean isRoot, long lastModified) {
        String remotePath = RemoteConfig.toRemotePath(storagePath);
        String storageType = RemoteConfig.getStorageKeyOf(storagePath);

        final FileInfo info = new FileInfo();
        // When the storage path has no remote form, the name falls back to an empty string;
        // otherwise RemoteConfig.getFolderPathSegment takes it from the remote path.
        info.setObjectName((remotePath != null) ? RemoteConfig.getFolderPathSegment(remotePath) : "");
        info.setDirectory("/");
        info.setObjectSize(0L);
        info.setFolder(true);
        info.setCreatedTimestamp(lastModified);
        info.setModifiedTimestamp(lastModified);
        info.setIconType(RemoteConfig.getStorageTypeName(storageType, isRoot));
        info.setStorageType(storageType);
        return info;
    }

    /**
     * Uses the same mapping as the File factory, but the directory and storage key come from the
     * caller's dir string rather than from the DocumentFile, whose name, folder flag, size and
     * modification time are read directly.
     */
    public static FileInfo create(@NonNull DocumentFile file, String dir) {
        String storageType = RemoteConfig.getStorageKeyOf(dir);
        String name = file.getName();
        String extension = PathUtils.getFileExtension(name);

        boolean isDirectory = file.isDirectory();
        long lastModified = file.lastModified();

        final FileInfo info = new FileInfo();
        info.setObjectName(name);
        info.setDirectory(RemoteConfig.toRemotePath(dir));
        info.setObjectSize(isDirectory ? 0 : file.length());
        info.setFolder(isDirectory);
        info.setCreatedTimestamp(lastModified);
        info.setModifiedTimestamp(lastModified);
        info.setIconType(FileTypeConfig.Type.getObjectTypeFromExt(extension, isDirectory).toLowerCase());
        info.setStorageType(storageType);
        return info;
    }

    public FileInfo() {
        super();
    }

    // Getters
    @Override public String getObjectName() { return objectName; }
    @Override public Long getObjectSize() { return objectSize; }
    @Override public Boolean isFolder() { return isFolder; }
    public Long getCreatedTimestamp() { return createdTimestamp; }
    @Override public Long getModifiedTimestamp() { return modifiedTimestamp; }
    public String getIconType() { return iconType; }
    @Override public String getDirectory() { return directory; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public String getStorageType() { return storageType; }
    public String getStorageName() { return storageName; }
    public Integer getErrorCode() { return errorCode; }
    public String getMd5() { return md5; }

    public int getCursorPosition() { return cursorPosition; }
    public boolean isPlaying() { return isPlaying; }

    /**
     * Remote entries keep no bookmark state: this always returns false, and setBookmarked below
     * discards its argument.
     */
    @Override public boolean isBookmarked() { return false; }  // 의미 없음

    @Override
    public String getKey() {
        // Joins directory and name through RemoteConfig.joinPath, so two entries with the same
        // pair share one key.
        return getKey(directory, objectName);
    }

    // Setters
    @Override public void setObjectName(String objectName) { this.objectName = objectName; }
    public void setObjectSize(Long objectSize) { this.objectSize = objectSize; }
    @Override public void setFolder(Boolean isFolder) { this.isFolder = isFolder; }
    public void setCreatedTimestamp(Long createdTimestamp) { this.createdTimestamp = createdTimestamp; }
    public void setModifiedTimestamp(Long modifiedTimestamp) { this.modifiedTimestamp = modifiedTimestamp; }
    public void setIconType(String iconType) { this.iconType = iconType; }
    public void setDirectory(String directory) { this.directory = directory; }
    @Override public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public void setStorageType(String storageType) { this.storageType = storageType; }
    public void setStorageName(String storageName) { this.storageName = storageName; }
    public void setErrorCode(Integer errorCode) { this.errorCode = errorCode; }
    public void setMd5(String md5) { this.md5 = md5; }

    public void setCursorPosition(int cursorPosition) { this.cursorPosition = cursorPosition; }
    public void setPlaying(boolean playing) { isPlaying = playing; }

    @Override public void setBookmarked(boolean bookmarked) { }  // 의미 없음

    @Override
    public String toString() {
        // Lists each Gson-mapped field with its value between braces, leaving out md5,
        // cursorPosition and isPlaying; the values are concatenated without quotes.
        return '{' +
                "\"objectName\":" + objectName + ',' +
                "\"objectSize\":" + objectSize + ',' +
                "\"isFolder\":" + isFolder + ',' +
                "\"createdTimestamp\":" + createdTimestamp + ',' +
                "\"modifiedTimestamp\":" + modifiedTimestamp + ',' +
                "\"iconType\":" + iconType + ',' +
                "\"directory\":" + directory + ',' +
                "\"thumbnailUrl\":" + thumbnailUrl + ',' +
                "\"storageType\":" + storageType + ',' +
                "\"storageName\":" + storageName + ',' +
                "\"errorCode\":" + errorCode + ',' +
                "\"count\":" + count + ',' +
                "\"ratio\":" + ratio + ',' +
                "\"storageTotal\":" + storageTotal + ',' +
                "\"storageUsage\":" + storageUsage + ',' +
                '}';
    }

    // Parcel
    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            // Reads fields in exactly the order writeToParcel writes them; a change on one side
            // must be mirrored on the other, or every later field is read from the wrong position.
            final FileInfo info = new FileInfo();
            info.setObjectName(in.readString());
            info.setObjectSize(in.readLong());

            // The folder flag was written as a one-element boolean array, so the receiving array
            // must also have length 1 for readBooleanArray to accept it.
            boolean[] checked = new boolean[1];
            in.readBooleanArray(checked);
            info.setFolder(checked[0]);

            info.setCreatedTimestamp(in.readLong());
            info.setModifiedTimestamp(in.readLong());
            info.setThumbnailUrl(in.readString());
            info.setIconType(in.readString());
            info.setDirectory(in.readString());
            info.setStorageType(in.readString());
            info.setStorageName(in.readString());
            return info;
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeLong and the boolean array unbox the Long and Boolean getters, so objectSize,
        // isFolder and both timestamps must be set before parceling; all three factories set them.
        // errorCode, md5, count, ratio, storageTotal, storageUsage, cursorPosition and isPlaying
        // are not written and come back unset.
        out.writeString(this.getObjectName());
        out.writeLong(this.getObjectSize());
        out.writeBooleanArray(new boolean[]{ this.isFolder() });
        out.writeLong(this.getCreatedTimestamp());
        out.writeLong(this.getModifiedTimestamp());
        out.writeString(this.getThumbnailUrl());
        out.writeString(this.getIconType());
        out.writeString(this.getDirectory());
        out.writeString(this.getStorageType());
        out.writeString(this.getStorageName());
    }

    /**
     * Static form of getKey, so callers can build a lookup key from a directory and a name without
     * an instance.
     */
    public static String getKey(String directory, String name) {
        return RemoteConfig.joinPath(directory, name);
    }
}
