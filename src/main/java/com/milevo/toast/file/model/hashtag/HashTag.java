/*
 * Holds a list of tag strings, bound by Gson to the "tags" key, plus a list of target object IDs,
 * and carries an instance through an Android Parcel. Only the tags cross the parcel, and the
 * Creator rebuilds the object through the protected Parcel constructor.
 */
package com.milevo.toast.file.model.hashtag;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HashTag implements Parcelable {

    @SerializedName("tags")
    private List<String> tags;

    /**
     * Kept out of writeToParcel; because this initializer also runs in the Parcel constructor, an
     * unparceled copy has an empty list here.
     */
    List<String> targetObjectIds = new ArrayList<>();

    public HashTag() {}

    public List<String> getTags() {
        return tags;
    }

    public List<String> getTargetObjectIds() {
        return targetObjectIds;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTargetObjectIds(List<String> targetObjectIds) {
        this.targetObjectIds = targetObjectIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.tags);
    }

    /**
     * createStringArrayList gives null when writeStringList was given null, so tags can stay null
     * after the round trip.
     */
    protected HashTag(Parcel in) {
        this.tags = in.createStringArrayList();
    }

    public static final Creator<HashTag> CREATOR = new Creator<HashTag>() {
        @Override
        public HashTag createFromParcel(Parcel source) {
            return new HashTag(source);
        }

        @Override
        public HashTag[] newArray(int size) {
            return new HashTag[size];
        }
    };

}
