/*
 * Describes one file or folder as an entry in the lists of upload and cancel messages, and create
 * builds one from a DocumentFile. create fills in the name, the directory derived from the
 * destination, the size, the folder flag and a lowercase icon type. The rest of the class is
 * accessors and parceling. The parcel stores directory, objectName, objectSize as a long, isFolder
 * as a one-element boolean array and iconType, in that order on both sides.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.remote.RemoteConfig;

public class FileDeviceUploadRepositoryUploadRequestFileInfo implements Parcelable {
    @SerializedName("directory")
    private String directory;

    @SerializedName("objectName")
    private String objectName;

    @SerializedName("objectSize")
    private Long objectSize;

    @SerializedName("isFolder")
    private Boolean isFolder;

    @SerializedName("iconType")
    private String iconType;

    public static final Creator<FileDeviceUploadRepositoryUploadRequestFileInfo> CREATOR = new Creator<FileDeviceUploadRepositoryUploadRequestFileInfo>() {
        @Override
        public FileDeviceUploadRepositoryUploadRequestFileInfo createFromParcel(Parcel parcel) {
            FileDeviceUploadRepositoryUploadRequestFileInfo model = new FileDeviceUploadRepositoryUploadRequestFileInfo();
            model.setDirectory(parcel.readString());
            model.setObjectName(parcel.readString());
            // objectSize is read as a primitive long and isFolder from a one-element array, so a
            // copy rebuilt from a parcel has both set, never null.
            model.setObjectSize(parcel.readLong());
            boolean[] booleans = new boolean[1];
            parcel.readBooleanArray(booleans);
            model.setIsFolder(booleans[0]);
            model.setIconType(parcel.readString());
            return model;
        }

        @Override
        public FileDeviceUploadRepositoryUploadRequestFileInfo[] newArray(int size) {
            return new FileDeviceUploadRepositoryUploadRequestFileInfo[size];
        }
    };

    /**
     * destination is stored only after RemoteConfig.toRemotePath is applied, so the directory
     * field holds that method's result, not the argument as given.
     */
    public static FileDeviceUploadRepositoryUploadRequestFileInfo create(@NonNull DocumentFile documentFile,
                                                                         String destination) {
        String objectName = documentFile.getName();
        String ext = PathUtils.getExtension(objectName);
        boolean isFolder = documentFile.isDirectory();
        FileDeviceUploadRepositoryUploadRequestFileInfo info = new FileDeviceUploadRepositoryUploadRequestFileInfo();
        info.setObjectName(objectName);
        info.setDirectory(RemoteConfig.toRemotePath(destination));
        // create gives folders size 0 instead of calling DocumentFile.length(); a 2048-byte file
        // gets 2048.
        info.setObjectSize(isFolder ? 0 : documentFile.length());
        info.setIsFolder(isFolder);
        // Both the extension and the folder flag feed the type lookup. Its result is lowercased,
        // so iconType is stored in lower case whatever case getObjectTypeFromExt returns.
        String type = FileTypeConfig.Type.getObjectTypeFromExt(ext, isFolder);
        info.setIconType(type.toLowerCase());
        return info;
    }

    public String getDirectory() {
        return directory;
    }

    public String getIconType() {
        return iconType;
    }

    public Boolean getIsFolder() {
        return isFolder;
    }

    public String getObjectName() {
        return objectName;
    }

    public Long getObjectSize() {
        return objectSize;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public void setIsFolder(Boolean isFolder) {
        this.isFolder = isFolder;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setObjectSize(Long objectSize) {
        this.objectSize = objectSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getDirectory());
        parcel.writeString(getObjectName());
        parcel.writeLong(getObjectSize());
        parcel.writeBooleanArray(new boolean[] { getIsFolder() });
        parcel.writeString(getIconType());
    }

}
