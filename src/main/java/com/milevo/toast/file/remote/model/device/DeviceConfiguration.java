/*
 * Holds device facts sent to a peer: whether the SD card can be written, and the FileInfo of the
 * internal storage root, serialized by Gson under sdcardWritePermission and systemStorage. Only
 * setters come from Lombok; the getters are written out. writeToParcel and CREATOR must keep the
 * flag-then-storage order.
 */
package com.milevo.toast.file.remote.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.model.FileInfo;

import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@NoArgsConstructor
public class DeviceConfiguration implements Parcelable {
    public static final Creator<DeviceConfiguration> CREATOR = new Creator<DeviceConfiguration>() {
        @Override
        public DeviceConfiguration createFromParcel(Parcel source) {
            DeviceConfiguration conf = new DeviceConfiguration();

            // The flag travels as a one-element boolean array; readBooleanArray needs a buffer
            // whose length equals the written length, so the size here must stay 1.
            boolean[] readBooleanBuf = new boolean[1];

            source.readBooleanArray(readBooleanBuf);
            conf.setSdcardWritePermission(readBooleanBuf[0]);

            conf.setSystemStorage(source.<FileInfo>readParcelable(FileInfo.class.getClassLoader()));

            return conf;
        }

        @Override
        public DeviceConfiguration[] newArray(int size) {
            return new DeviceConfiguration[size];
        }
    };

    /**
     * SDCARD 쓰기 권한 체크
     */
    @SerializedName("sdcardWritePermission")
    private boolean sdcardWritePermission;

    /**
     * 내부저장소 정보 (Root Folder)
     */
    @SerializedName("systemStorage")
    private FileInfo systemStorage;

    public boolean getSdcardWritePermission() {
        return sdcardWritePermission;
    }

    public FileInfo getSystemStorage() {
        return systemStorage;
    }

    @Override
    public String toString() {
        // Returns the JSON text that JsonUtil builds from this object.
        return JsonUtil.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{getSdcardWritePermission()});
        dest.writeParcelable(getSystemStorage(), flags);
    }
}
