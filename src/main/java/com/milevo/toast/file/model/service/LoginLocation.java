/*
 * Pairs an IP string with a location string, both mapped from the JSON fields "ip" and "location"
 * and both starting as empty strings on a new instance. The object crosses a Parcel as two
 * strings, written ip then location and read back in that same order.
 */
package com.milevo.toast.file.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LoginLocation implements Parcelable {

    /**
     * Starting as an empty string means a key missing from the JSON leaves this default in place
     * instead of null.
     */
    @SerializedName("ip")
    private String ip = "";

    @SerializedName("location")
    private String location = "";

    public static final Creator<LoginLocation> CREATOR = new Creator<LoginLocation>() {
        @Override
        public LoginLocation createFromParcel(Parcel in) {
            // The empty-string defaults are replaced here by the values read from the Parcel.
            LoginLocation output = new LoginLocation();
            output.setIp(in.readString());
            output.setLocation(in.readString());
            return output;
        }

        @Override
        public LoginLocation[] newArray(int size) {
            return new LoginLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<LoginLocation> getCreator() {
        return CREATOR;
    }

    /**
     * Get Ip information.
     *
     * @return Ip information.
     */

    public String getIp() {
        return ip;
    }

    /**
     * Get Location information.
     *
     * @return Location information.
     */
    public String getLocation() {
        return location;
    }

    /**
     * Set Ip information.
     *
     * @param ip Ip information.
     */

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Set Location information.
     *
     * @param location Location information.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getIp());
        dest.writeString(getLocation());
    }
}
