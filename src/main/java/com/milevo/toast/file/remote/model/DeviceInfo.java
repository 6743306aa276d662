/*
 * Carries only a device's configuration and file-inquiry support, under the same JSON keys as
 * Device. It parcels just those two nested objects, support first and then configuration, and
 * CREATOR reads them back in that order.
 */
package com.milevo.toast.file.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.model.device.DeviceConfiguration;
import com.milevo.toast.file.remote.model.device.FileInquirySupport;

public class DeviceInfo implements Parcelable {
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            DeviceInfo deviceInfo = new DeviceInfo();
            // Both setters accept null, so a null read here replaces the default objects from the
            // constructor.
            deviceInfo.setFileInquirySupport((FileInquirySupport)in.readParcelable(FileInquirySupport.class.getClassLoader()));
            deviceInfo.setDeviceConfiguration((DeviceConfiguration)in.readParcelable(DeviceConfiguration.class.getClassLoader()));
            return deviceInfo;
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
    /**
     * Device의 설정정보 별도 3depth 구성
     */
    @SerializedName("configuration")
    private DeviceConfiguration deviceConfiguration;
    /**
     * 폴더 구분 지원 및 정렬
     */
    @SerializedName("fileInquirySupport")
    private FileInquirySupport fileInquirySupport;

    /**
     * The nested objects start non-null until a setter or Gson sets them to null.
     */
    public DeviceInfo() {
        this.fileInquirySupport = new FileInquirySupport();
        this.deviceConfiguration = new DeviceConfiguration();
    }

    //region [ Getters ]

    /**
     * Device의 설정정보 별도 3depth 구성
     *
     * @return 설정정보
     */
    public DeviceConfiguration getDeviceConfiguration() {
        return deviceConfiguration;
    }

    /**
     * 폴더 구분 지원 및 정렬
     *
     * @return 파일 정렬
     */
    public FileInquirySupport getFileInquirySupport() {
        return fileInquirySupport;
    }
    //endregion


    //region [ Setters ]
    public void setDeviceConfiguration(DeviceConfiguration deviceConfiguration) {
        this.deviceConfiguration = deviceConfiguration;
    }

    public void setFileInquirySupport(FileInquirySupport fileInquirySupport) {
        this.fileInquirySupport = fileInquirySupport;
    }
    //endregion


    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeParcelable(this.getFileInquirySupport(), flag);
        out.writeParcelable(this.getDeviceConfiguration(), flag);
    }
}
