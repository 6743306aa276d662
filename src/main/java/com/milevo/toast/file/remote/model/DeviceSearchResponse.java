/*
 * Wraps the device list returned under the JSON key childs and parcels it as a typed list of
 * Device.
 */
package com.milevo.toast.file.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceSearchResponse implements Parcelable {
    public static final Creator<DeviceSearchResponse> CREATOR = new Creator<DeviceSearchResponse>() {
        @Override
        public DeviceSearchResponse createFromParcel(Parcel in) {
            return new DeviceSearchResponse(in);
        }

        @Override
        public DeviceSearchResponse[] newArray(int size) {
            return new DeviceSearchResponse[size];
        }
    };

    @SerializedName("childs")
    private List<Device> devices;

    /**
     * The list stays null until Gson fills it; no empty default is created.
     */
    public DeviceSearchResponse() {
    }

    public List<Device> getDevices() {
        return devices;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null list is written as a marker that createTypedArrayList reads back as null, so null
        // survives the round trip.
        out.writeTypedList(devices);
    }

    protected DeviceSearchResponse(Parcel in) {
        devices = in.createTypedArrayList(Device.CREATOR);
    }
}
