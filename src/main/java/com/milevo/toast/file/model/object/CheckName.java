/*
 * Carries the result of a name check: an availability flag, a recommended name, a client id, a
 * folder flag and a nullable conflictObjectId. Gson fills it from the listed keys. writeToParcel
 * and the protected Parcel constructor move it between Android components, writing and reading
 * five values in one shared order.
 */
package com.milevo.toast.file.model.object;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class CheckName implements Parcelable {
    /**
     * Marked Nullable, so callers of getConflictObjectId must handle null; writeString and
     * readString carry a null through a parcel unchanged.
     */
    @Nullable
    @SerializedName("conflictObjectId")
    private String conflictObjectId;
    @SerializedName("available")
    private boolean available;
    @SerializedName("clientId")
    private String clientId;
    @SerializedName("recommendName")
    private String recommendName;
    @SerializedName("isFolder")
    private boolean isFolder;

    public CheckName() {
    }

    public String getClientId() {
        return clientId;
    }


    @Nullable
    public String getConflictObjectId() {
        return conflictObjectId;
    }

    public String getRecommendName() {
        return recommendName;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setConflictObjectId(@Nullable String conflictObjectId) {
        this.conflictObjectId = conflictObjectId;
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }

    public void setRecommendName(String recommendName) {
        this.recommendName = recommendName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order starts with available and then conflictObjectId, not the field
        // declaration order. The constructor below mirrors this order, and both must change
        // together.
        dest.writeByte(this.available ? (byte) 1 : (byte) 0);
        dest.writeString(this.conflictObjectId);
        dest.writeString(this.clientId);
        dest.writeString(this.recommendName);
        // Booleans travel as bytes: 1 or 0 on write, and any non-zero byte is read back as true.
        dest.writeByte(this.isFolder ? (byte) 1 : (byte) 0);
    }

    protected CheckName(Parcel in) {
        this.available = in.readByte() != 0;
        this.conflictObjectId = in.readString();
        this.clientId = in.readString();
        this.recommendName = in.readString();
        this.isFolder = in.readByte() != 0;
    }

    public static final Creator<CheckName> CREATOR = new Creator<CheckName>() {
        @Override
        public CheckName createFromParcel(Parcel source) {
            return new CheckName(source);
        }

        @Override
        public CheckName[] newArray(int size) {
            return new CheckName[size];
        }
    };
}
