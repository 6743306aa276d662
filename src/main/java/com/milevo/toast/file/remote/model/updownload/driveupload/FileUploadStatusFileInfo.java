/*
 * Describes the status of one file in an upload-status response: its directory, object name,
 * status text, two ids and an optional error code. Gson fills the fields from the named JSON keys.
 * hasRequiredData then decides whether the entry is complete enough; FileUploadStatus and
 * FileUploadStatusMessage call it on the first entry of their lists. writeToParcel and CREATOR
 * move all six fields through a Parcel in one fixed order.
 */
package com.milevo.toast.file.remote.model.updownload.driveupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileUploadStatusFileInfo implements Parcelable {

    @SerializedName("directory")
    private String directory;

    @SerializedName("status")
    private String status;

    @SerializedName("objectName")
    private String objectName;

    @SerializedName("objectId")
    private String objectId;

    @SerializedName("uploadedObjectName")
    private String uploadedObjectName;

    /**
     * Boxed so that a missing "errorCode" key stays null instead of becoming 0.
     */
    @SerializedName("errorCode")
    private Integer errorCode;

    public String getDirectory() {
        return directory;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getStatus() {
        return status;
    }

    public String getUploadedObjectName() {
        return uploadedObjectName;
    }

    /**
     * 응답 데이터 파싱 시 필수 데이터가 있는지 체크하는 메소드, errorCode는 선택사항이다.
     * @return 필수 데이터가 모두 있으면 true 없으면 false
     */
    public boolean hasRequiredData() {
        // objectId and uploadedObjectName are not checked. An entry with directory, objectName and
        // status set passes even when both ids are null.
        return directory != null && objectName != null && status != null;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUploadedObjectName(String uploadedObjectName) {
        this.uploadedObjectName = uploadedObjectName;
    }

    @Override
    public int describeContents() {
        // 클래스 내부에 FileDescriptor를 획득할 항목이 없기에 사용 구현하지 않음
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel: directory, status, objectName, objectId,
        // uploadedObjectName, errorCode. Swapping two string writes would silently swap those
        // fields on the reading side.
        dest.writeString(getDirectory());
        dest.writeString(getStatus());
        dest.writeString(getObjectName());
        dest.writeString(getObjectId());
        dest.writeString(getUploadedObjectName());
        // writeValue is used instead of writeInt because the error code may be null; it records
        // the value's type along with the value, so null survives the round trip.
        dest.writeValue(getErrorCode());
    }

    public static final Creator<FileUploadStatusFileInfo> CREATOR = new Creator<FileUploadStatusFileInfo>() {

        @Override
        public FileUploadStatusFileInfo createFromParcel(Parcel source) {
            FileUploadStatusFileInfo fileUploadStatusFileInfo = new FileUploadStatusFileInfo();
            fileUploadStatusFileInfo.setDirectory(source.readString());
            fileUploadStatusFileInfo.setStatus(source.readString());
            fileUploadStatusFileInfo.setObjectName(source.readString());
            fileUploadStatusFileInfo.setObjectId(source.readString());
            fileUploadStatusFileInfo.setUploadedObjectName(source.readString());
            // readValue returns the boxed Integer or the null written above, so a missing error
            // code stays missing after unparcelling.
            fileUploadStatusFileInfo.setErrorCode((Integer) source.readValue(Integer.class.getClassLoader()));

            return fileUploadStatusFileInfo;
        }

        @Override
        public FileUploadStatusFileInfo[] newArray(int size) {
            return new FileUploadStatusFileInfo[size];
        }
    };
}
