/*
 * Holds a public permission's owner id, permission id, share type and validity flag as Gson reads
 * them from JSON, and carries them through Parcels. The parcel layout is long, string, string,
 * then the flag as a one-element boolean array. createFromParcel unpacks them in that exact order.
 */
package com.milevo.toast.file.model.object.optional;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class PublicPermissionInfo implements Parcelable {

    /**
     * Unlike permissionId, this is numeric, so it is parcelled with writeLong and defaults to 0
     * when absent from the JSON.
     */
    @SerializedName("ownerId")
    private long ownerId;

    @SerializedName("permissionId")
    private String permissionId;

    @SerializedName("shareType")
    private String shareType;

    /**
     * Stays false until Gson, a parcel or setValid sets it.
     */
    @SerializedName("valid")
    private boolean valid;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getOwnerId());
        dest.writeString(getPermissionId());
        dest.writeString(getShareType());
        // The flag is wrapped in a length-1 array, so the reader allocates the same length before
        // readBooleanArray fills it.
        dest.writeBooleanArray(new boolean[]{this.isValid()});
    }

    public static final Parcelable.Creator<PublicPermissionInfo> CREATOR = new Parcelable.Creator<PublicPermissionInfo>() {
        @Override
        public PublicPermissionInfo createFromParcel(Parcel source) {
            PublicPermissionInfo result = new PublicPermissionInfo();
            result.setOwnerId(source.readLong());
            result.setPermissionId(source.readString());
            result.setShareType(source.readString());
            boolean[] valid = new boolean[1];
            source.readBooleanArray(valid);
            // Index 0 holds the only flag that was written.
            result.setValid(valid[0]);
            return result;
        }

        @Override
        public PublicPermissionInfo[] newArray(int size) {
            return new PublicPermissionInfo[size];
        }
    };
    public static Parcelable.Creator<PublicPermissionInfo> getCreator() {
        return CREATOR;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public String getShareType() {
        return shareType;
    }

    public boolean isValid() {
        return valid;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public String toString() {
        // Delegates the string form to JsonUtil.toJson.
        return JsonUtil.toJson(this);
    }
}
