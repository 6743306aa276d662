/*
 * Carries the server's answer to a thumbnail request: a URL, a delete timestamp, the view frame
 * size and an orientation. Its fields, defaults and parcel order are the same as Thumbnail's:
 * deleteTimestamp, thumbnailUrl, width, height, orientation. Callers can test hasRequiredData
 * after parsing. toString renders the object as JSON through JsonUtil.
 */
package com.milevo.toast.file.remote.model.thumbnail;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.model.IPayload;

public class ThumbnailResponse implements IPayload {

    public static final Creator<ThumbnailResponse> CREATOR = new Creator<ThumbnailResponse>() {
        @Override
        public ThumbnailResponse createFromParcel(Parcel in) {
            ThumbnailResponse thumbnailResponse = new ThumbnailResponse();
            thumbnailResponse.setDeleteTimestamp(in.readLong());
            thumbnailResponse.setThumbnailUrl(in.readString());
            thumbnailResponse.setViewFrameWidth(in.readInt());
            thumbnailResponse.setViewFrameHeight(in.readInt());
            thumbnailResponse.setOrientation(in.readInt());
            return thumbnailResponse;
        }

        @Override
        public ThumbnailResponse[] newArray(int size) {
            return new ThumbnailResponse[size];
        }
    };

    /**
     * Boxed so a missing key parses as null. writeToParcel unboxes it, and the other parceled
     * fields are primitives or strings. So a response that passes hasRequiredData can be parceled
     * without a NullPointerException.
     */
    @SerializedName("deleteTimestamp")
    private Long deleteTimestamp;

    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;

    /**
     * Keeps -1 when the JSON lacks the key, because the field initializer runs in the no-arg
     * constructor; -1 thus means the width was not supplied.
     */
    @SerializedName("viewFrameWidth")
    private int viewFrameWidth = -1;

    @SerializedName("viewFrameHeight")
    private int viewFrameHeight = -1;

    @SerializedName("orientation")
    private int orientation = 0;

    public ThumbnailResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(getDeleteTimestamp());
        dest.writeString(getThumbnailUrl());
        dest.writeInt(getViewFrameWidth());
        dest.writeInt(getViewFrameHeight());
        dest.writeInt(getOrientation());
    }

    public Long getDeleteTimestamp() {
        return deleteTimestamp;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getViewFrameHeight() {
        return viewFrameHeight;
    }

    public int getViewFrameWidth() {
        return viewFrameWidth;
    }

    /**
     * Requires only the delete timestamp and the URL; width, height and orientation fall back to
     * -1, -1 and 0 when absent.
     */
    public boolean hasRequiredData() {
        return (deleteTimestamp != null && thumbnailUrl != null);
    }

    public void setDeleteTimestamp(final Long deleteTimestamp) {
        this.deleteTimestamp = deleteTimestamp;
    }

    public void setOrientation(final int orientation) {
        this.orientation = orientation;
    }

    public void setThumbnailUrl(final String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setViewFrameHeight(final int viewFrameHeight) {
        this.viewFrameHeight = viewFrameHeight;
    }

    public void setViewFrameWidth(final int viewFrameWidth) {
        this.viewFrameWidth = viewFrameWidth;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

}
