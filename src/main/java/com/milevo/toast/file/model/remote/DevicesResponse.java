/*
 * Wraps the device list that Gson fills from the JSON field "deviceList" and carries it across a
 * Parcel as a single list. writeToParcel writes only that list, and createFromParcel reads it back
 * into a new ArrayList, so the two sides must stay matched.
 */
package com.milevo.toast.file.model.remote;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.remote.model.Device;

import java.util.ArrayList;
import java.util.List;

public class DevicesResponse implements Parcelable {
    @SerializedName("deviceList")
    private List<Device> deviceList;

    public static final Creator<DevicesResponse> CREATOR = new Creator<DevicesResponse>() {
        @Override
        public DevicesResponse createFromParcel(Parcel in) {
            DevicesResponse response = new DevicesResponse();
            // readList adds entries into the list it is given rather than returning one, so an
            // empty list is made first; the Device class loader lets each element be rebuilt.
            List<Device> deviceList = new ArrayList<Device>();
            in.readList(deviceList, Device.class.getClassLoader());
            response.setDeviceList(deviceList);
            return response;
        }

        @Override
        public DevicesResponse[] newArray(int size) {
            return new DevicesResponse[size];
        }
    };

    public static Creator<DevicesResponse> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get List of Device.
     *
     * @return List of Device
     */
    public List<Device> getDeviceList() {
        return deviceList;
    }

    /**
     * Set Device List.
     * @param deviceList List of Device
     */
    public void setDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is the only thing written, which is why createFromParcel reads exactly one list
        // back.
        dest.writeList(getDeviceList());
    }
}
