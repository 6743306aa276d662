/*
 * Holds the settings of a shared link, as Gson reads them from JSON: access limit and current
 * count, authority level, password and expiry timestamp. It can be copied field by field and sent
 * through a Parcel. writeToParcel writes two ints, two strings and a long, and CREATOR reads them
 * back in that order through the setters.
 */
package com.milevo.toast.file.model.share;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

/**
 * Link 공유에 대한 정보를 담고 있는 데이터 모델입니다.
 */
public class ShareLink implements Parcelable {

    /**
     * A plain int with no range check. It is also 0 when the JSON key is absent.
     */
    @SerializedName("linkLimitAccessCount")
    private int linkLimitAccessCount;

    @SerializedName("linkCurrentAccessCount")
    private int linkCurrentAccessCount;

    /**
     * 권한데이터입니다.
     */
    @SerializedName("authorityLevel")
    private String authorityLevel;


    /**
     * 링크 접근 암호 입니다.
     */
    @SerializedName("linkPassword")
    private String linkPassword;


    /**
     * 링크 유효기간 (timestamp)
     */
    @SerializedName("linkEndTimestamp")
    private long linkEndTimestamp;


    public ShareLink() {
    }

    public static Creator<ShareLink> getCreator() {
        return CREATOR;
    }

    // ########################
    //
    // Setter & Getter
    //
    // ########################

    public String getAuthorityLevel() {
        return authorityLevel;
    }

    public int getLinkCurrentAccessCount() {
        return linkCurrentAccessCount;
    }

    public long getLinkEndTimestamp() {
        return linkEndTimestamp;
    }

    public int getLinkLimitAccessCount() {
        return linkLimitAccessCount;
    }

    public String getLinkPassword() {
        return linkPassword;
    }

    public void setAuthorityLevel(String authorityLevel) {
        this.authorityLevel = authorityLevel;
    }

    public void setLinkCurrentAccessCount(int linkCurrentAccessCount) {
        this.linkCurrentAccessCount = linkCurrentAccessCount;
    }

    public void setLinkEndTimestamp(long linkEndTimestamp) {
        this.linkEndTimestamp = linkEndTimestamp;
    }

    public void setLinkLimitAccessCount(int linkLimitAccessCount) {
        this.linkLimitAccessCount = linkLimitAccessCount;
    }

    public void setLinkPassword(String linkPassword) {
        this.linkPassword = linkPassword;
    }

    // ##########################
    //
    // Getter & Setter ~ End
    //
    // ##########################

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    // ########################
    //
    // Parcelable
    //
    // ########################
    @Override
    public int describeContents() {
        // Zero, as none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getLinkLimitAccessCount());
        dest.writeInt(this.getLinkCurrentAccessCount());
        dest.writeString(this.getAuthorityLevel());
        dest.writeString(this.getLinkPassword());
        dest.writeLong(this.getLinkEndTimestamp());
    }

    /**
     * Copy constructor.
     *
     * @param source Source ShareLink.
     */
    public ShareLink(@NonNull ShareLink source) {
        // Copies each field from source. The two strings are shared references, which is enough
        // because Java strings are immutable, so later setter calls on either object do not affect
        // the other. A null source throws NullPointerException at the first getter call, since
        // @NonNull itself checks nothing.
        this.linkLimitAccessCount = source.getLinkLimitAccessCount();
        this.linkCurrentAccessCount = source.getLinkCurrentAccessCount();
        this.authorityLevel = source.getAuthorityLevel();
        this.linkPassword = source.getLinkPassword();
        this.linkEndTimestamp = source.getLinkEndTimestamp();
    }

    public static final Creator<ShareLink> CREATOR = new Creator<ShareLink>() {
        @Override
        public ShareLink createFromParcel(Parcel in) {
            // Builds through the no-argument constructor, then applies the values in write order:
            // limit, current count, authority, password, end timestamp. The two ints and the two
            // strings are adjacent pairs of the same type, so swapping either pair goes unnoticed
            // at runtime but swaps the values.
            ShareLink shareLink = new ShareLink();
            shareLink.setLinkLimitAccessCount(in.readInt());
            shareLink.setLinkCurrentAccessCount(in.readInt());
            shareLink.setAuthorityLevel(in.readString());
            shareLink.setLinkPassword(in.readString());
            shareLink.setLinkEndTimestamp(in.readLong());
            return shareLink;
        }

        @Override
        public ShareLink[] newArray(int size) {
            return new ShareLink[size];
        }
    };
}
