package com.milevo.toast.file.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

/**
 * A single login history entry.
 */
public class LoginHistory implements Parcelable {
    /**
     * None of these fields has a default, so each is null when missing from the JSON.
     */
    @SerializedName("loginHistoryId")
    private String loginHistoryId;

    @SerializedName("osType")
    private String osType;

    @SerializedName("appType")
    private String appType;

    /**
     * The JSON key "loginTimeStamp" differs from the field name in case. The field is a boxed
     * Long, so it is null rather than 0 when the key is absent.
     */
    @SerializedName("loginTimeStamp")
    private Long loginTimestamp;

    @SerializedName("loginIp")
    private String loginIp;

    public static final Creator<LoginHistory> CREATOR = new Creator<LoginHistory>() {
        @Override
        public LoginHistory createFromParcel(Parcel in) {
            // Read order is id, os type, app type, timestamp, ip, matching writeToParcel.
            LoginHistory history = new LoginHistory();
            history.setLoginHistoryId(in.readString());
            history.setOsType(in.readString());
            history.setAppType(in.readString());
            // Written with writeValue, so it must be read back with readValue
            history.setLoginTimestamp((Long) in.readValue(Long.class.getClassLoader()));
            history.setLoginIp(in.readString());
            return history;
        }

        @Override
        public LoginHistory[] newArray(int size) {
            return new LoginHistory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get App Type information.
     *
     * @return App Type.
     */
    public String getAppType() {
        return appType;
    }

    /**
     * Get Login History Id information.
     *
     * @return Login History Id.
     */
    public String getLoginHistoryId() {
        return loginHistoryId;
    }

    /**
     * Get Login Ip information.
     *
     * @return Login Ip.
     */
    public String getLoginIp() {
        return loginIp;
    }

    /**
     * Get Login Time Stamp information.
     *
     * @return Login Time Stamp.
     */
    public Long getLoginTimestamp() {
        // May return null, so callers that unbox it need to check first.
        return loginTimestamp;
    }

    /**
     * Get Os Type information.
     *
     * @return Os Type.
     */
    public String getOsType() {
        return osType;
    }

    /**
     * Set App Type information.
     *
     * @param appType App Type information.
     */
    public void setAppType(String appType) {
        this.appType = appType;
    }

    /**
     * Set Login History Id information.
     *
     * @param loginHistoryId Login History Id information.
     */
    public void setLoginHistoryId(String loginHistoryId) {
        this.loginHistoryId = loginHistoryId;
    }

    /**
     * Set Login Ip information.
     *
     * @param loginIp Login Ip information.
     */
    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    /**
     * Set Login Time Stamp information.
     *
     * @param loginTimestamp Login Time Stamp information.
     */
    public void setLoginTimestamp(Long loginTimestamp) {
        this.loginTimestamp = loginTimestamp;
    }

    /**
     * Set Os Type information.
     *
     * @param osType Os Type information.
     */
    public void setOsType(String osType) {
        this.osType = osType;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getLoginHistoryId());
        dest.writeString(getOsType());
        dest.writeString(getAppType());
        // writeValue stores a type tag before the value, so a null timestamp round-trips as null.
        // writeLong would throw when unboxing a null.
        dest.writeValue(getLoginTimestamp());
        dest.writeString(getLoginIp());
    }
}
