/*
 * Pairs a registration status string with the Device it concerns, serialized by Gson under status
 * and deviceInfo. Lombok accessors are turned off for deviceInfo, so getDevice and setDeviceId are
 * its only accessors. In a Parcel the device goes first and the status second, and CREATOR reads
 * them back in that order.
 */
package com.milevo.toast.file.remote.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.remote.model.Device;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class DeviceRegistration implements Parcelable {
    public static final Creator<DeviceRegistration> CREATOR = new Creator<DeviceRegistration>() {
        @Override
        public DeviceRegistration createFromParcel(Parcel source) {
            DeviceRegistration dr = new DeviceRegistration();
            // Device's class loader is used so the nested Parcelable can be rebuilt; the value
            // goes through setDeviceId, which stores it in deviceInfo.
            dr.setDeviceId((Device) source.readParcelable(Device.class.getClassLoader()));
            dr.setStatus(source.readString());
            return dr;
        }

        @Override
        public DeviceRegistration[] newArray(int size) {
            return new DeviceRegistration[size];
        }
    };

    /**
     * Device (Pairing) Connection Status
     */
    @SerializedName("status")
    private String status;

    /**
     * Pairing Device 정보
     */
    @SerializedName("deviceInfo")
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private Device deviceInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getDevice(), flags);
        dest.writeString(getStatus());
    }

    public Device getDevice()  {
        return this.deviceInfo;
    }

    public void setDeviceId(Device deviceInfo)  {
        this.deviceInfo = deviceInfo;
    }
}
