/*
 * Holds a tag's name and type, filled by Gson from JSON and rebuilt from a Parcel through a
 * protected constructor that CREATOR calls.
 */
package com.milevo.toast.file.model.object.optional;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TagInfo implements Parcelable {
    @SerializedName("tagName")
    private String tagName;

    @SerializedName("tagType")
    private String tagType;

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one. Gson
     * and other callers build empty instances with it.
     */
    public TagInfo() { }

    public String getTagName() {
        return tagName;
    }

    public String getTagType() {
        return tagType;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagName);
        dest.writeString(tagType);
    }

    public static final Parcelable.Creator<TagInfo> CREATOR = new Parcelable.Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel source) { return new TagInfo(source); }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };

    /**
     * Reads the name then the type, the order writeToParcel wrote them; either may come back null.
     */
    protected TagInfo(Parcel in) {
        tagName = in.readString();
        tagType = in.readString();
    }
}
