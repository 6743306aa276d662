package com.milevo.toast.file.model.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the same three flags as Push, but parcels them as three single bytes instead of a boolean
 * array. The two parcel layouts are not interchangeable.
 */
public class PushRegisterMessageConfig implements Parcelable {
    @SerializedName("isNightAdAgreement")
    private boolean isNightAdAgreement;

    @SerializedName("isAdAgreement")
    private boolean isAdAgreement;

    @SerializedName("isNotificationAgreement")
    private boolean isNotificationAgreement;

    /**
     * Kept because the Parcel constructor removes the implicit no-argument constructor.
     */
    public PushRegisterMessageConfig() {

    }

    public static final Creator<PushRegisterMessageConfig> CREATOR = new Creator<PushRegisterMessageConfig>() {
        @Override
        public PushRegisterMessageConfig createFromParcel(Parcel in) {
            return new PushRegisterMessageConfig(in);
        }

        @Override
        public PushRegisterMessageConfig[] newArray(int size) {
            return new PushRegisterMessageConfig[size];
        }
    };

    /**
     * Get ad agreement status.
     *
     * @return Ad agreement status.
     */
    public boolean isAdAgreement() {
        return isAdAgreement;
    }

    /**
     * Get night ad agreement status.
     *
     * @return Night ad agreement status.
     */
    public boolean isNightAdAgreement() {
        return isNightAdAgreement;
    }

    /**
     * Get notification agreement status.
     *
     * @return Notification agreement status.
     */
    public boolean isNotificationAgreement() {
        return isNotificationAgreement;
    }

    /**
     * Set ad agreement status.
     *
     * @param adAgreement Ad agreement value
     */
    public void setAdAgreement(boolean adAgreement) {
        isAdAgreement = adAgreement;
    }

    /**
     * Set night ad agreement status.
     *
     * @param nightAdAgreement Night ad agreement value
     */
    public void setNightAdAgreement(boolean nightAdAgreement) {
        isNightAdAgreement = nightAdAgreement;
    }

    /**
     * Set notification agreement status.
     *
     * @param notificationAgreement Notification agreement value
     */
    public void setNotificationAgreement(boolean notificationAgreement) {
        isNotificationAgreement = notificationAgreement;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One byte per flag, 1 for true and 0 for false, in the order night ad, ad, notification.
        // The Parcel constructor reads them in the same order.
        dest.writeByte((byte) (isNightAdAgreement() ? 1 : 0));
        dest.writeByte((byte) (isAdAgreement() ? 1 : 0));
        dest.writeByte((byte) (isNotificationAgreement() ? 1 : 0));
    }

    protected PushRegisterMessageConfig(Parcel in) {
        // Any non-zero byte reads as true.
        isNightAdAgreement = in.readByte() != 0;
        isAdAgreement = in.readByte() != 0;
        isNotificationAgreement = in.readByte() != 0;
    }
}
