/*
 * Describes a request to create a folder named objectName inside directory, with an autoRename
 * flag for name clashes and a showToast flag, serialized by Gson under the matching keys. Both
 * flags start as true, so a request built with the no-argument constructor, or parsed by Gson from
 * JSON that omits them, keeps those defaults. toString renders the request through JsonUtil, and
 * the Parcelable code packs both flags into one boolean array after the two strings.
 */
package com.milevo.toast.file.remote.model.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

/**
 * 폴더 생성 요청.
 */

public class MakeFolderRequest implements Parcelable {

    /**
     * 생성할 디렉토리 경로
     */
    @SerializedName("directory")
    private String directory;

    /**
     * 디렉토리 이름
     */
    @SerializedName("objectName")
    private String objectName;

    /**
     * 이름이 중복되는 경우 새로 이름을 정할지 여부
     */
    @SerializedName("autoRename")
    private boolean autoRename = true;  // 기본 값 true

    /**
     * Defaults to true and is carried with the request; hasRequiredData ignores it.
     */
    @SerializedName("showToast")
    private boolean showToast = true;

    public boolean getAutoRename() {
        return this.autoRename;
    }

    public String getDirectory() {
        return this.directory;
    }

    public String getObjectName() {
        return this.objectName;
    }

    public boolean getShowToast() {
        return this.showToast;
    }

    /**
     * Checks that the request contains required data.
     *
     * @return true if the request contains required data. Otherwise, false.
     */
    public boolean hasRequiredData() {
        // The primitive flags can never be null, so only the two strings are checked.
        return !(this.directory == null || this.objectName == null);
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    public String toString() {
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
        // Order within the array is fixed: index 0 is autoRename, index 1 is showToast.
        out.writeBooleanArray(new boolean[] { getAutoRename(), getShowToast() });
    }

    public static final Creator<MakeFolderRequest> CREATOR = new Creator<MakeFolderRequest>() {
        @Override
        public MakeFolderRequest createFromParcel(Parcel in) {
            MakeFolderRequest makeFolderRequest = new MakeFolderRequest();
            makeFolderRequest.setDirectory(in.readString());
            makeFolderRequest.setObjectName(in.readString());
            // Length must be two to match the written array; for example, autoRename false and
            // showToast true are read back as {false, true}.
            boolean[] booleanValues = new boolean[2];
            in.readBooleanArray(booleanValues);
            makeFolderRequest.setAutoRename(booleanValues[0]);
            makeFolderRequest.setShowToast(booleanValues[1]);
            return makeFolderRequest;
        }

        @Override
        public MakeFolderRequest[] newArray(int size) {
            return new MakeFolderRequest[size];
        }
    };
}
