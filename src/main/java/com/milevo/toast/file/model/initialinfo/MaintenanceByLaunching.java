/*
 * Carries a code and start and end timestamps, all kept as strings and read by Gson from keys of
 * the same name, and passes them through an Android Parcel. writeToParcel and the Creator form a
 * pair: the strings are written in the order code, start, end and must be read back in that order,
 * because a Parcel stores values by position rather than by name.
 */
package com.milevo.toast.file.model.initialinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MaintenanceByLaunching implements Parcelable {

    @SerializedName("code")
    private String code;
    @SerializedName("startTimestamp")
    private String startTimestamp;
    @SerializedName("endTimestamp")
    private String endTimestamp;


    public String getCode() {
        return this.code;
    }

    public String getEndTimestamp() {
        return this.endTimestamp;
    }

    public String getStartTimestamp() {
        return this.startTimestamp;
    }


    public void setCode(String code) {
        this.code = code;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String toJsonString() {
        return "{"
                + "\"code\":" + this.code
                + "," + "\"startTimestamp\":" + this.startTimestamp
                + "," + "\"endTimestamp\":" + this.endTimestamp
                + ","
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getCode());
        parcel.writeString(getStartTimestamp());
        parcel.writeString(getEndTimestamp());
    }

    /**
     * Returns the same static CREATOR, for callers that want it through a method.
     */
    public static Creator<MaintenanceByLaunching> getCreator() {
        return CREATOR;
    }

    public static final Creator<MaintenanceByLaunching> CREATOR = new Creator<MaintenanceByLaunching>() {
        @Override
        public MaintenanceByLaunching createFromParcel(Parcel source) {

            // Building through the no-argument constructor and setters means a field written as
            // null is read back as null.
            MaintenanceByLaunching info = new MaintenanceByLaunching();
            info.setCode(source.readString());
            info.setStartTimestamp(source.readString());
            info.setEndTimestamp(source.readString());

            return info;
        }

        @Override
        public MaintenanceByLaunching[] newArray(int size) {
            return new MaintenanceByLaunching[size];
        }
    };
}
