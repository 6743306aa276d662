/*
 * Describes a thumbnail: its URL, a delete timestamp, a view frame width and height, and an
 * orientation. ThumbnailSearch nests it, and its fields, defaults and parcel layout match
 * ThumbnailResponse field for field. The parcel order is deleteTimestamp, thumbnailUrl, width,
 * height, orientation, and CREATOR reads them back in that order.
 */
package com.milevo.toast.file.remote.model.thumbnail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Thumbnail implements Parcelable {

    public static final Creator<Thumbnail> CREATOR = new Creator<Thumbnail>() {
        @Override
        public Thumbnail createFromParcel(Parcel in) {
            Thumbnail thumbnail = new Thumbnail();
            thumbnail.setDeleteTimestamp(in.readLong());
            thumbnail.setThumbnailUrl(in.readString());
            thumbnail.setViewFrameWidth(in.readInt());
            thumbnail.setViewFrameHeight(in.readInt());
            thumbnail.setOrientation(in.readInt());
            return thumbnail;
        }

        @Override
        public Thumbnail[] newArray(int size) {
            return new Thumbnail[size];
        }
    };

    /**
     * Boxed and possibly null after parsing, but writeToParcel unboxes it with writeLong, so a
     * null value throws NullPointerException during parceling.
     */
    @SerializedName("deleteTimestamp")
    private Long deleteTimestamp;

    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;

    /**
     * -1 marks a width that was never set: Gson runs the no-arg constructor, so the initializer
     * keeps -1 when the JSON has no viewFrameWidth key.
     */
    @SerializedName("viewFrameWidth")
    private int viewFrameWidth = -1;

    /**
     * Same -1 default as the width, applied to the height.
     */
    @SerializedName("viewFrameHeight")
    private int viewFrameHeight = -1;

    /**
     * Stays 0 when the JSON has no orientation key.
     */
    @SerializedName("orientation")
    private int orientation = 0;

    public Thumbnail() {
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

}
