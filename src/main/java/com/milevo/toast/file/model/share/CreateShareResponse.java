/*
 * Holds the result of creating a share, as Gson maps it from the JSON keys shareObjectId, type,
 * shareUrl and linkLimitAccessCount, and carries it between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel form a pair: the reader takes values back in exactly
 * the order the writer put them, three strings then one int, so changing one side without the
 * other shifts every later field.
 */
package com.milevo.toast.file.model.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class CreateShareResponse implements Parcelable {

    @SerializedName("shareObjectId")
    private String shareObjectId;

    @SerializedName("type")
    private String type;

    @SerializedName("shareUrl")
    private String shareUrl;

    @SerializedName("linkLimitAccessCount")
    private int linkLimitAccessCount;

    /**
     * Returns the same CREATOR instance that the Android framework looks up by field name when it
     * rebuilds this object from a Parcel.
     */
    public static Creator<CreateShareResponse> getCreator() {
        return CREATOR;
    }

    public int getLinkLimitAccessCount() {
        return linkLimitAccessCount;
    }

    public String getShareObjectId() {
        return shareObjectId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getType() {
        return type;
    }

    public void setLinkLimitAccessCount(int linkLimitAccessCount) {
        this.linkLimitAccessCount = linkLimitAccessCount;
    }

    public void setShareObjectId(String shareObjectId) {
        this.shareObjectId = shareObjectId;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The text form is the JSON that JsonUtil produces for this object, not a field-by-field
        // listing.
        return JsonUtil.toJson(this);
    }

    // ########################
    //
    // Parcelable
    //
    // ########################
    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings and an int, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getShareObjectId());
        dest.writeString(this.getType());
        dest.writeString(this.getShareUrl());
        dest.writeInt(this.getLinkLimitAccessCount());
    }

    public static final Creator<CreateShareResponse> CREATOR = new Creator<CreateShareResponse>() {
        @Override
        public CreateShareResponse createFromParcel(Parcel in) {
            // Builds through the no-argument constructor and the setters, so a null string written
            // by writeToParcel comes back as null.
            CreateShareResponse createShareResponse = new CreateShareResponse();
            createShareResponse.setShareObjectId(in.readString());
            createShareResponse.setType(in.readString());
            createShareResponse.setShareUrl(in.readString());
            createShareResponse.setLinkLimitAccessCount(in.readInt());
            return createShareResponse;
        }

        @Override
        public CreateShareResponse[] newArray(int size) {
            return new CreateShareResponse[size];
        }
    };

}
