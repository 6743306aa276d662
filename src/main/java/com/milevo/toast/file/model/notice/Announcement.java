/*
 * Describes one popup announcement: an id, a title, a category, start and end timestamps, a width
 * and height, a close type, a cookie key and a content address. Gson fills it from the listed JSON
 * keys and keeps the field defaults for absent keys, since the class has a no-argument
 * constructor. toString delegates to JsonUtil, while toJsonString assembles its text here from a
 * subset of fields. Parcelling is split between writeToParcel and CREATOR, which fills a fresh
 * instance through the setters in the same sequence.
 */
package com.milevo.toast.file.model.notice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class Announcement implements Parcelable {
    @SerializedName("popupId")
    private long popupId;

    @SerializedName("title")
    private String title = "";

    @SerializedName("popupCategoryName")
    private String popupCategoryName;

    @SerializedName("startTimestamp")
    private long startTimestamp = 0;

    @SerializedName("endTimestamp")
    private long endTimestamp = 0;

    @SerializedName("popupWidth")
    private int popupWidth;

    @SerializedName("popupHeight")
    private int popupHeight;

    /**
     * Default close type used when the JSON carries no popupCloseType; createFromParcel overwrites
     * it through the setter, so a null set before writing comes back as null rather than this
     * default.
     */
    @SerializedName("popupCloseType")
    private String popupCloseType = "AFTER_1DAY_OPEN";

    @SerializedName("popupCloseCookieKey")
    private String popupCloseCookieKey = "";

    @SerializedName("contentViewUri")
    private String contentViewUri = "";

    /**
     * Static accessor returning the same CREATOR instance declared at the bottom of the class.
     */
    public static Parcelable.Creator<Announcement> getCreator() {
        return CREATOR;
    }

    public String getContentViewUri() {
        return contentViewUri;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public String getPopupCategoryName() {
        return popupCategoryName;
    }

    public String getPopupCloseCookieKey() {
        return popupCloseCookieKey;
    }

    public String getPopupCloseType() {
        return popupCloseType;
    }

    public int getPopupHeight() {
        return popupHeight;
    }

    public long getPopupId() {
        return popupId;
    }

    public int getPopupWidth() {
        return popupWidth;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setContentViewUri(String contentViewUri) {
        this.contentViewUri = contentViewUri;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setPopupCategoryName(String popupCategoryName) {
        this.popupCategoryName = popupCategoryName;
    }

    public void setPopupCloseCookieKey(String popupCloseCookieKey) {
        this.popupCloseCookieKey = popupCloseCookieKey;
    }

    public void setPopupCloseType(String popupCloseType) {
        this.popupCloseType = popupCloseType;
    }

    public void setPopupHeight(int popupHeight) {
        this.popupHeight = popupHeight;
    }

    public void setPopupId(long popupId) {
        this.popupId = popupId;
    }

    public void setPopupWidth(int popupWidth) {
        this.popupWidth = popupWidth;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Places each value directly after its key with no quoting. popupId, endTimestamp, popupWidth
     * and popupHeight are left out, so the output differs from toString.
     */
    public String toJsonString() {
        return "{\"title\":" + title + ",\"popupCategoryName\":" + popupCategoryName + ",\"popupCloseType\":"
                + popupCloseType + ",\"contentViewUri\":" + contentViewUri + ",\"popupCloseCookieKey\":"
                + popupCloseCookieKey + ",\"startTimestamp\":" + startTimestamp + ",}";
    }

    @Override
    public String toString() {
        // Delegates to JsonUtil.toJson with this object, unlike toJsonString, which builds its
        // text by hand.
        return JsonUtil.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel.
        dest.writeLong(this.getPopupId());
        // Strings may be null here; writeString accepts null and readString returns it as null.
        dest.writeString(this.getTitle());
        dest.writeString(this.getPopupCategoryName());
        dest.writeLong(this.getStartTimestamp());
        dest.writeLong(this.getEndTimestamp());
        dest.writeInt(this.getPopupWidth());
        dest.writeInt(this.getPopupHeight());
        dest.writeString(this.getPopupCloseType());
        dest.writeString(this.getPopupCloseCookieKey());
        dest.writeString(this.getContentViewUri());
    }

    public static final Parcelable.Creator<Announcement> CREATOR = new Parcelable.Creator<Announcement>() {
        @Override
        public Announcement createFromParcel(Parcel source) {
            // The no-argument constructor sets the field defaults, but every field is then
            // replaced by the setter calls that follow.
            Announcement announcement = new Announcement();

            // Reads follow writeToParcel exactly: one long, two strings, two longs, two ints, then
            // three strings. Shifting a single read misaligns every later field.
            announcement.setPopupId(source.readLong());
            announcement.setTitle(source.readString());
            announcement.setPopupCategoryName(source.readString());
            announcement.setStartTimestamp(source.readLong());
            announcement.setEndTimestamp(source.readLong());
            announcement.setPopupWidth(source.readInt());
            announcement.setPopupHeight(source.readInt());
            announcement.setPopupCloseType(source.readString());
            announcement.setPopupCloseCookieKey(source.readString());
            announcement.setContentViewUri(source.readString());
            return announcement;
        }

        @Override
        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };
}
