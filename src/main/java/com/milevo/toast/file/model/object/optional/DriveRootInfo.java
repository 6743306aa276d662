/*
 * Describes a drive's id, name and root object id, taken from JSON by Gson and passed between
 * components as a Parcelable. Its string form comes from JsonUtil.toJson. The three strings are
 * written and read in the fixed order id, name, root object id.
 */
package com.milevo.toast.file.model.object.optional;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class DriveRootInfo implements Parcelable {
    /**
     * The empty-string defaults keep these fields non-null when a key is absent from the JSON. A
     * value read from a parcel or passed to a setter replaces the default as given, including
     * null.
     */
    @SerializedName("driveId")
    private String driveId = "";

    @SerializedName("driveName")
    private String driveName = "";

    @SerializedName("rootObjectId")
    private String rootObjectId = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getDriveId());
        dest.writeString(getDriveName());
        dest.writeString(getRootObjectId());
    }

    public static final Parcelable.Creator<DriveRootInfo> CREATOR = new Parcelable.Creator<DriveRootInfo>() {
        @Override
        public DriveRootInfo createFromParcel(Parcel source) {
            DriveRootInfo result = new DriveRootInfo();
            result.setDriveId(source.readString());
            result.setDriveName(source.readString());
            result.setRootObjectId(source.readString());
            return result;
        }

        @Override
        public DriveRootInfo[] newArray(int size) {
            return new DriveRootInfo[size];
        }
    };
    public static Parcelable.Creator<DriveRootInfo> getCreator() {
        return CREATOR;
    }

    public String getDriveId() {
        return driveId;
    }

    public String getDriveName() {
        return driveName;
    }

    public String getRootObjectId() {
        return rootObjectId;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    public void setDriveName(String driveName) {
        this.driveName = driveName;
    }

    public void setRootObjectId(String rootObjectId) {
        this.rootObjectId = rootObjectId;
    }

    @Override
    public String toString() {
        // Delegates the string form to JsonUtil.toJson for this object.
        return JsonUtil.toJson(this);
    }
}
