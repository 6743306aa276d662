/*
 * Carries a drive id, job id and name, read from JSON through Gson and passed as an Android
 * Parcelable. The parcel layout is three strings in the order job id, drive id, name, written and
 * read by matching code.
 */
package com.milevo.toast.file.model.asyncjob;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DriveJobInfo implements Parcelable {

    @SerializedName("driveId")
    private String driveId;

    @SerializedName("jobId")
    private String jobId;

    @SerializedName("name")
    private String name;

    public static final Creator<DriveJobInfo> CREATOR = new Creator<DriveJobInfo>() {

        // Reads the strings in the same order writeToParcel writes them. Swapping either side
        // would put the job id into driveId and the reverse.
        @Override
        public DriveJobInfo createFromParcel(Parcel source) {

            DriveJobInfo model = new DriveJobInfo();
            model.setJobId(source.readString());
            model.setDriveId(source.readString());
            model.setName(source.readString());

            return model;
        }

        @Override
        public DriveJobInfo[] newArray(int size) {

            return new DriveJobInfo[size];
        }
    };

    public static Creator<DriveJobInfo> getCreator() {

        return CREATOR;
    }

    public String getDriveId() {

        return driveId;
    }

    public String getJobId() {

        return jobId;
    }

    public String getName() {

        return name;
    }

    public void setDriveId(String driveId) {

        this.driveId = driveId;
    }

    public void setJobId(String jobId) {

        this.jobId = jobId;
    }

    public void setName(String name) {

        this.name = name;
    }

    /**
     * Joins the fields into text by concatenation, and a null field appears as null.
     */
    public String toJsonString() {

        return "{"
                + "\"driveId\":" + driveId + ","
                + "\"jobId\":" + jobId + ","
                + "\"name\":" + name + ","
                + "}";
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * The order of these writes defines the parcel layout that createFromParcel reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(getJobId());
        dest.writeString(getDriveId());
        dest.writeString(getName());
    }
}
