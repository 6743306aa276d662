/*
 * Holds one device entry from the server, mapped from JSON by the SerializedName keys and passed
 * between Android components as a Parcelable. writeToParcel and CREATOR must keep the same order:
 * name, model, ID, a two-element boolean array for connected and accessible, the three timestamps,
 * OS type, then the two nested parcelables. The constructor gives empty strings and fresh nested
 * objects, so those getters return non-null values unless a setter or parsing replaces them.
 * osType starts null.
 */
package com.milevo.toast.file.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.model.device.DeviceConfiguration;
import com.milevo.toast.file.remote.model.device.FileInquirySupport;
import com.pridalio.android.toastappbase.log.BaseLog;

public class Device implements Parcelable {
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            Device device = new Device();
            device.setDeviceName(in.readString());
            device.setModelName(in.readString());
            device.setDeviceId(in.readString());
            // readBooleanArray needs the preallocated length to equal the written length, so this
            // stays 2. Index 0 is connected and index 1 is accessible, matching writeToParcel.
            boolean[] boolArray = new boolean[2];
            in.readBooleanArray(boolArray);
            device.setIsConnected(boolArray[0]);
            device.setIsAccessible(boolArray[1]);
            device.setCreatedTimestamp(in.readLong());
            device.setModifiedTimestamp(in.readLong());
            device.setAccessAllowedTimestamp(in.readLong());
            device.setOsType(in.readString());
            // setFileInquirySupport ignores null, so a null read here keeps the default object
            // from the constructor.
            device.setFileInquirySupport(in.readParcelable(FileInquirySupport.class.getClassLoader()));
            // Unlike the line above, a null read here replaces the default, and
            // getDeviceConfiguration then returns null.
            device.setDeviceConfiguration(in.readParcelable(DeviceConfiguration.class.getClassLoader()));

            return device;
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /**
     * 승인시간
     */
    @SerializedName("accessAllowedTimestamp")
    private long accessAllowedTimestamp;
    /**
     * 생성시간
     */
    @SerializedName("createdTimestamp")
    private long createdTimestamp;
    /**
     * Device의 설정정보 별도 3depth 구성
     */
    @SerializedName("configuration")
    private DeviceConfiguration deviceConfiguration;
    /**
     * 단말ID
     */
    @SerializedName("deviceId")
    private String deviceId;
    /**
     * 단말 이름	abc’s Personal Device
     */
    @SerializedName("deviceName")
    private String deviceName;
    /**
     * 폴더 구분 지원 및 정렬
     */
    @SerializedName("fileInquirySupport")
    private FileInquirySupport fileInquirySupport;
    /**
     * 모델명 예: S6 Edge
     */
    @SerializedName("modelName")
    private String modelName;
    /**
     * 변경시간
     */
    @SerializedName("modifiedTimestamp")
    private long modifiedTimestamp;
    /**
     * OS 종류 Samsung / Android / 4.4 null
     */
    @SerializedName("osType")
    private String osType;
    /**
     * accessibility
     */
    @SerializedName("isAccessible")
    private boolean isAccessible;
    /**
     * aTOKEN발급 성공시 true 실패시 false;
     */
    @SerializedName("isConnected")
    private boolean isConnected;

    /**
     * Gson uses this no-argument constructor, so fields absent from the JSON keep these defaults.
     */
    public Device() {
        this.deviceName = "";
        this.modelName = "";
        this.deviceId = "";

        this.fileInquirySupport = new FileInquirySupport();
        this.deviceConfiguration = new DeviceConfiguration();
    }

    //region [ Getters ]

    /**
     * 어썰션 모드 요청 후 승인된 현재시간
     *
     * @return 어썰션 시간
     */
    public long getAccessAllowedTimestamp() {
        return accessAllowedTimestamp;
    }

    /**
     * 단말정보를 생성한 시간
     *
     * @return 생성시간
     */
    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    /**
     * Device의 설정정보 별도 3depth 구성
     *
     * @return 설정정보
     */
    public DeviceConfiguration getDeviceConfiguration() {
        return deviceConfiguration;
    }

    /**
     * 단말ID
     *
     * @return 단말ID
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 단말 이름	abc’s Personal Device
     *
     * @return 단말 이름
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * 폴더 구분 지원 및 정렬
     *
     * @return 파일 정렬
     */
    public FileInquirySupport getFileInquirySupport() {
        return fileInquirySupport;
    }

    /**
     * accessibility
     *
     * @return 접근성 여부
     */
    public boolean getIsAccessible() {
        return isAccessible;
    }

    /**
     * aTOKEN발급 성공시 true 실패시 false;
     *
     * @return 접속성공 여부
     */
    public boolean getIsConnected() {
        return isConnected;
    }

    /**
     * 모델명 예: S6 Edge
     *
     * @return 모델명
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * 마지막으로 어썰션 요청을 한 시간
     *
     * @return 마지막어썰션 시간
     */
    public long getModifiedTimestamp() {
        return modifiedTimestamp;
    }

    /**
     * OS 종류 Samsung / Android / 4.4 null
     *
     * @return OS 타입
     */
    public String getOsType() {
        return osType;
    }
    //endregion


    //region [ Setters ]
    public void setAccessAllowedTimestamp(long accessAllowedTimestamp) {
        this.accessAllowedTimestamp = accessAllowedTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public void setDeviceConfiguration(DeviceConfiguration configuration) {
        this.deviceConfiguration = configuration;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFileInquirySupport(FileInquirySupport fileInquirySupport) {
        // A null argument is logged and dropped, leaving the previous value in place.
        if (fileInquirySupport == null) {
            BaseLog.d("setFileInquirySupport == null");
        } else {
            this.fileInquirySupport = fileInquirySupport;
        }
    }

    public void setIsAccessible(boolean isAccessible) {
        this.isAccessible = isAccessible;
    }

    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModifiedTimestamp(long modifiedTimestamp) {
        this.modifiedTimestamp = modifiedTimestamp;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }
    //endregion


    @Override
    public String toString() {
        // Builds the string with JsonUtil.toJson instead of listing fields by hand.
        return JsonUtil.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(this.getDeviceName());
        out.writeString(this.getModelName());
        out.writeString(this.getDeviceId());
        // Both flags are packed into one array, which must match the two-slot read in CREATOR.
        out.writeBooleanArray(new boolean[] {this.getIsConnected(), this.getIsAccessible()});
        out.writeLong(this.getCreatedTimestamp());
        out.writeLong(this.getModifiedTimestamp());
        out.writeLong(this.getAccessAllowedTimestamp());
        out.writeString(this.getOsType());
        // The flag is passed through to the nested objects' own writeToParcel.
        out.writeParcelable(this.getFileInquirySupport(), flag);
        out.writeParcelable(this.getDeviceConfiguration(), flag);
    }
}
