/*
 * Describes a request to rename the object objectName in directory to name, with an autoRename
 * flag for name clashes, serialized by Gson under the matching keys. Unlike MakeFolderRequest,
 * autoRename defaults to false, so JSON or callers that omit it get no automatic renaming.
 * hasRequiredData requires all three strings. The Parcelable code writes them in the order
 * directory, objectName, name, followed by the flag in a one-element boolean array.
 */
package com.milevo.toast.file.remote.model.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

/**
 * 파일/폴더의 이름 변경 요청입니다.
 */

public class RenameRequest implements Parcelable {

    /**
     * 이름이 바뀌는 대상 파일/폴더의 디렉토리 경로
     */
    @SerializedName("directory")
    private String directory;

    /**
     * 이름이 바뀌는 대상 파일/폴더의 이름
     */
    @SerializedName("objectName")
    private String objectName;

    /**
     * 변경할 이름
     */
    @SerializedName("name")
    private String name;

    /**
     * 이름이 중복되는 경우 새로 이름을 정할지 여부
     */
    @SerializedName("autoRename")
    private boolean autoRename = false;

    public boolean getAutoRename() {
        return this.autoRename;
    }

    public String getDirectory() {
        return this.directory;
    }

    public String getName() {
        return this.name;
    }

    public String getObjectName() {
        return this.objectName;
    }

    /**
     * Checks that the request contains required data.
     *
     * @return true if the request contains required data. Otherwise, false.
     */
    public boolean hasRequiredData() {
        // Any one null string fails the check; empty strings pass, since only null is tested.
        return !(this.directory == null || this.objectName == null || this.name == null);
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    @Override
    public String toString() {
        // Delegates to JsonUtil.toJson, so the text is whatever that serializer produces for this
        // object.
        return JsonUtil.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getDirectory());
        out.writeString(getObjectName());
        out.writeString(getName());
        // The flag goes last and alone, so the reader allocates a one-element array for it.
        out.writeBooleanArray(new boolean[] { getAutoRename() });
    }

    public static final Creator<RenameRequest> CREATOR = new Creator<RenameRequest>() {
        @Override
        public RenameRequest createFromParcel(Parcel in) {
            RenameRequest renameRequest = new RenameRequest();
            renameRequest.setDirectory(in.readString());
            renameRequest.setObjectName(in.readString());
            // The third string is the new name; swapping this read with objectName would exchange
            // old and new names.
            renameRequest.setName(in.readString());
            boolean booleanValue[] = new boolean[1];
            in.readBooleanArray(booleanValue);
            renameRequest.setAutoRename(booleanValue[0]);
            return renameRequest;
        }

        @Override
        public RenameRequest[] newArray(int size) {
            return new RenameRequest[size];
        }
    };
}
