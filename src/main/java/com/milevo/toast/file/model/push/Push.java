package com.milevo.toast.file.model.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Agreement flags read from JSON by Gson and passed between components as a Parcelable. The parcel
 * holds one three-element boolean array.
 */
public class Push implements Parcelable {
    @SerializedName("isNightAdAgreement")
    private boolean isNightAdAgreement;

    @SerializedName("isAdAgreement")
    private boolean isAdAgreement;

    @SerializedName("isNotificationAgreement")
    private boolean isNotificationAgreement;

    public static final Creator<Push> CREATOR = new Creator<Push>() {
        @Override
        public Push createFromParcel(Parcel in) {
            Push output = new Push();
            // Must have length 3, the same as the array written in writeToParcel;
            // Parcel.readBooleanArray throws when the stored length differs.
            boolean[] bools = new boolean[3];
            in.readBooleanArray(bools);
            // Index order is night ad, ad, notification, matching writeToParcel. All three are
            // booleans, so swapping indices silently swaps the flags.
            output.setNightAdAgreement(bools[0]);
            output.setAdAgreement(bools[1]);
            output.setNotificationAgreement(bools[2]);
            return output;
        }

        @Override
        public Push[] newArray(int size) {
            return new Push[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<Push> getCreator() {
        return CREATOR;
    }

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
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order and length in step with createFromParcel.
        boolean[] bools = new boolean[3];
        bools[0] = isNightAdAgreement();
        bools[1] = isAdAgreement();
        bools[2] = isNotificationAgreement();
        dest.writeBooleanArray(bools);
    }
}
