/*
 * Reports a device id and its pairing connection status as two strings, mapped by Gson to deviceId
 * and status and passed through a Parcel. The Creator and writeToParcel must both keep the order
 * id then status. Since both values are strings, changing the order on one side only would go
 * unnoticed and silently swap the two values.
 */
package com.milevo.toast.file.remote.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class DeviceConnectionStatus implements Parcelable {

    public static final Creator<DeviceConnectionStatus> CREATOR = new Creator<DeviceConnectionStatus>() {
        @Override
        public DeviceConnectionStatus createFromParcel(Parcel source) {
            DeviceConnectionStatus deviceConnectionStatus = new DeviceConnectionStatus();
            deviceConnectionStatus.setDeviceId(source.readString());
            deviceConnectionStatus.setStatus(source.readString());
            return deviceConnectionStatus;
        }

        @Override
        public DeviceConnectionStatus[] newArray(int size) {
            return new DeviceConnectionStatus[size];
        }
    };

    /**
     * Device Id
     */
    @SerializedName("deviceId")
    private String deviceId;

    /**
     *  Device (Pairing) Connection Status
     */
    @SerializedName("status")
    private String status;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written and read back as null, so either field may be missing after
        // unparceling.
        dest.writeString(getDeviceId());
        dest.writeString(getStatus());
    }
}
