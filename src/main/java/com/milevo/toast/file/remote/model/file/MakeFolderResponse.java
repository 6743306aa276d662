/*
 * Carries the folders a create request produced, as a list of FileInfo under the list key,
 * together with the showToast flag. hasRequiredData demands at least one entry. Parcel transfer
 * writes the list first and the flag second, as a one-element boolean array.
 */
package com.milevo.toast.file.remote.model.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.model.FileInfo;

import java.util.ArrayList;

public class MakeFolderResponse implements Parcelable {

    /**
     * 생성된 폴더 정보 리스트
     */
    @SerializedName("list")
    private ArrayList<FileInfo> fileInfos;

    /**
     * Starts true, so JSON without this key leaves it set.
     */
    @SerializedName("showToast")
    private boolean showToast = true;

    public ArrayList<FileInfo> getFileInfos() {
        return this.fileInfos;
    }

    public boolean getShowToast() {
        return this.showToast;
    }

    /**
     * Checks that the response contains required data.
     *
     * @return true if the response contains required data. Otherwise, false.
     */
    public boolean hasRequiredData() {
        // Rejects both a null and an empty list: size 0 gives false, size 1 or more gives true.
        return !(this.fileInfos == null || this.fileInfos.size() < 1);
    }

    public void setFileInfos(ArrayList<FileInfo> fileInfos) {
        this.fileInfos = fileInfos;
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
        out.writeList(getFileInfos());
        out.writeBooleanArray(new boolean[] { getShowToast() });
    }

    public static final Creator<MakeFolderResponse> CREATOR = new Creator<MakeFolderResponse>() {
        @Override
        public MakeFolderResponse createFromParcel(Parcel in) {
            MakeFolderResponse makeFolderResponse = new MakeFolderResponse();
            ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
            // readList appends to the new list, so a null list written by writeToParcel arrives as
            // empty, which hasRequiredData then rejects.
            in.readList(fileInfoList, FileInfo.class.getClassLoader());
            makeFolderResponse.setFileInfos(fileInfoList);
            // One slot, matching the single flag written.
            boolean booleanValue[] = new boolean[1];
            in.readBooleanArray(booleanValue);
            makeFolderResponse.setShowToast(booleanValue[0]);
            return makeFolderResponse;
        }

        @Override
        public MakeFolderResponse[] newArray(int size) {
            return new MakeFolderResponse[size];
        }
    };
}
