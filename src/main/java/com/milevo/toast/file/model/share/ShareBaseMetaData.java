/*
 * Describes the shared object itself, with its id, folder flag, name and icon type, as mapped by
 * Gson from JSON and nested inside ShareInfo. The Parcelable pair writes and reads the fields in a
 * fixed order: objectId, isFolder as a byte, objectName, iconType. CREATOR reads them through a
 * protected constructor that takes the Parcel.
 */
package com.milevo.toast.file.model.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

/**
 * ShareInfo.java 내부에 속해있는 데이터 클래스입니다.
 */
public class ShareBaseMetaData implements Parcelable {

    /**
     * 실제 파일 객체 ID 입니다.
     */
    @SerializedName("objectId")
    private String objectId = "";

    /**
     * 폴더 인지 여부를 나타냅니다.
     */
    @SerializedName("isFolder")
    private boolean isFolder;

    @SerializedName("objectName")
    private String objectName = "";

    @SerializedName("iconType")
    private String iconType = "";

    /**
     * The empty-string field defaults apply only to objects built here. Unparcelling overwrites
     * them with whatever was written, including null.
     */
    public ShareBaseMetaData() {
    }

    // ########################
    //
    // Setter & Getter
    //
    // ########################


    public static Creator<ShareBaseMetaData> getCreator() {
        return CREATOR;
    }

    public String getIconType() {
        return iconType;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    // ##########################
    //
    // Getter & Setter ~ End
    //
    // ##########################

    @Override
    public String toString() {
        // The text form is JsonUtil's JSON rendering of this object.
        return JsonUtil.toJson(this);
    }

    // ########################
    //
    // Parcelable
    //
    // ########################

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        // The boolean is stored as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (isFolder ? 1 : 0));
        dest.writeString(objectName);
        dest.writeString(iconType);
    }

    /**
     * Must read in the exact order that writeToParcel writes. A byte read out of place would
     * misalign every string that follows it.
     */
    protected ShareBaseMetaData(Parcel in) {
        objectId = in.readString();
        isFolder = in.readByte() != 0;
        objectName = in.readString();
        iconType = in.readString();
    }

    public static final Creator<ShareBaseMetaData> CREATOR = new Creator<ShareBaseMetaData>() {
        @Override
        public ShareBaseMetaData createFromParcel(Parcel in) {
            return new ShareBaseMetaData(in);
        }

        @Override
        public ShareBaseMetaData[] newArray(int size) {
            return new ShareBaseMetaData[size];
        }
    };
}
