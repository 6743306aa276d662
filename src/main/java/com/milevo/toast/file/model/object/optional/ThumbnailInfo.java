/*
 * Keeps the thumb and view strings of a thumbnail as mapped from JSON by Gson and parcels them as
 * two strings in that order. Its string form comes from JsonUtil.toJson.
 */
package com.milevo.toast.file.model.object.optional;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class ThumbnailInfo implements Parcelable {
    /**
     * Both fields default to the empty string, so a response missing either key leaves it as ""
     * instead of null.
     */
    @SerializedName("thumb")
    private String thumb = "";

    @SerializedName("view")
    private String view = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getThumb());
        dest.writeString(getView());
    }

    public static final Parcelable.Creator<ThumbnailInfo> CREATOR = new Parcelable.Creator<ThumbnailInfo>() {
        @Override
        public ThumbnailInfo createFromParcel(Parcel source) {
            ThumbnailInfo result = new ThumbnailInfo();
            // Thumb is read first, matching writeToParcel; the order is the only thing pairing
            // each string with its field.
            result.setThumb(source.readString());
            result.setView(source.readString());
            return result;
        }

        @Override
        public ThumbnailInfo[] newArray(int size) {
            return new ThumbnailInfo[size];
        }
    };
    public static Parcelable.Creator<ThumbnailInfo> getCreator() {
        return CREATOR;
    }

    public String getThumb() {
        return thumb;
    }

    public String getView() {
        return view;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setView(String view) {
        this.view = view;
    }

    @Override
    public String toString() {
        // Delegates the string form to JsonUtil.toJson.
        return JsonUtil.toJson(this);
    }
}
