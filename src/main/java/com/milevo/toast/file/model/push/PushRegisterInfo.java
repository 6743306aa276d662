package com.milevo.toast.file.model.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Registration payload with user id, push token and the agreement flags, which Gson maps from the
 * "messageConfig" key.
 */
public class PushRegisterInfo implements Parcelable {
    @SerializedName("uid")
    private String uid;

    @SerializedName("pushToken")
    private String pushToken;

    @SerializedName("messageConfig")
    private PushRegisterMessageConfig pushRegisterMessageConfig;

    /**
     * Needed because declaring the Parcel constructor removes Java's implicit no-argument
     * constructor.
     */
    public PushRegisterInfo() {

    }

    public static final Creator<PushRegisterInfo> CREATOR = new Creator<PushRegisterInfo>() {
        @Override
        public PushRegisterInfo createFromParcel(Parcel in) {
            return new PushRegisterInfo(in);
        }

        @Override
        public PushRegisterInfo[] newArray(int size) {
            return new PushRegisterInfo[size];
        }
    };

    /**
     * Get push register message config information.
     *
     * @return Push register message config information.
     */
    public PushRegisterMessageConfig getPushRegisterMessageConfig() {
        return pushRegisterMessageConfig;
    }

    /**
     * Get push token.
     *
     * @return Push token
     */
    public String getPushToken() {
        return pushToken;
    }

    /**
     * Get uid.
     *
     * @return Uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * Set push register message config information.
     *
     * @param pushRegisterMessageConfig Push register message config information.
     */
    public void setPushRegisterMessageConfig(PushRegisterMessageConfig pushRegisterMessageConfig) {
        this.pushRegisterMessageConfig = pushRegisterMessageConfig;
    }

    /**
     * Set pushToken.
     *
     * @param pushToken push token value
     */
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * Set uid.
     *
     * @param uid uid value
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is uid, pushToken, config and must match the Parcel constructor. A null config is
        // written as null and reads back as null.
        dest.writeString(uid);
        dest.writeString(pushToken);
        dest.writeParcelable(pushRegisterMessageConfig, flags);
    }

    protected PushRegisterInfo(Parcel in) {
        uid = in.readString();
        pushToken = in.readString();
        // The class loader lets the nested config be rebuilt through its own CREATOR.
        pushRegisterMessageConfig = in.readParcelable(PushRegisterMessageConfig.class.getClassLoader());
    }
}
