/*
 * Holds one folder path offered for auto upload and whether it is selected. Gson field names
 * support JSON, and Parcelable lets instances be passed between Android components. writeToParcel
 * and the Parcel constructor must handle the fields in the same order.
 */
package com.milevo.toast.file.view.setting.autoupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AutoUploadCandidateFolder implements Parcelable {
    @SerializedName("folderPath")
    private String folderPath;

    @SerializedName("isSelected")
    private boolean isSelected;


    public String getFolderPath() {
        return folderPath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.folderPath);
        // The boolean is written as one byte, 1 or 0, and the reading constructor treats any
        // nonzero byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public AutoUploadCandidateFolder() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, string first and then the flag byte;
     * changing the order on either side alone would misread the data.
     */
    protected AutoUploadCandidateFolder(Parcel in) {
        this.folderPath = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild single instances and arrays when a Parcel is
     * unmarshalled.
     */
    public static final Parcelable.Creator<AutoUploadCandidateFolder> CREATOR = new Parcelable.Creator<AutoUploadCandidateFolder>() {
        @Override
        public AutoUploadCandidateFolder createFromParcel(Parcel source) {
            return new AutoUploadCandidateFolder(source);
        }

        @Override
        public AutoUploadCandidateFolder[] newArray(int size) {
            return new AutoUploadCandidateFolder[size];
        }
    };
}
