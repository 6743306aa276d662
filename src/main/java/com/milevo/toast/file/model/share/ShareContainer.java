/*
 * Bundles what a share page needs to open: the ShareInfo to show, the share token string, and two
 * flags. One flag says whether the page was entered to start sharing, the other whether access
 * came from outside. Instances are built with all four values at once or rebuilt from a Parcel.
 * writeToParcel and the protected Parcel constructor must keep the same order: token, nested
 * ShareInfo, then the two flag bytes.
 */
package com.milevo.toast.file.model.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

/**
 * 공유페이지를 이용하기 위한 기본 데이터입니다.
 */
public class ShareContainer implements Parcelable {

    /**
     * 현재 사용자의 공유하기를 사용하기 위한 token 입니다.
     */
    @SerializedName("shareToken")
    private String shareToken;


    /**
     * Holds the nested share details and may be null; a null value is parcelled and restored as
     * null.
     */
    @SerializedName("shareInfo")
    private ShareInfo shareInfo;


    /**
     * 해당 페이지 내에서 공유하기 버튼을 누르는 등 공유를 사용하기 위한 경로인지 여부를 나타냅니다.
     */
    @SerializedName("isShareEntrance")
    private boolean isShareEntrance;

    /**
     * 외부로부터 접근한 경우를 판단하기 위한 변수 입니다.
     */
    @SerializedName("isFromExternal")
    private boolean isFromExternal;


    /**
     * No argument is checked, so a null shareInfo or shareToken is stored as given.
     */
    public ShareContainer(ShareInfo shareInfo, String shareToken, boolean isShareEntrance, boolean isFromExternal) {
        this.shareInfo = shareInfo;
        this.shareToken = shareToken;
        this.isShareEntrance = isShareEntrance;
        this.isFromExternal = isFromExternal;
    }

    // ########################
    //
    // Setter & Getter
    //
    // ########################

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public String getShareToken() {
        return shareToken;
    }

    public boolean isFromExternal() {
        return isFromExternal;
    }

    public boolean isShareEntrance() {
        return isShareEntrance;
    }

    public void setFromExternal(boolean fromExternal) {
        isFromExternal = fromExternal;
    }

    public void setShareEntrance(boolean shareEntrance) {
        isShareEntrance = shareEntrance;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.shareToken);
        // Writes the nested object's class name followed by ShareInfo's own fields, so ShareInfo's
        // parcel layout becomes part of this one.
        dest.writeParcelable(this.shareInfo, flags);
        dest.writeByte((byte) (this.isShareEntrance ? 1 : 0));
        dest.writeByte((byte) (this.isFromExternal ? 1 : 0));
    }

    protected ShareContainer(Parcel in) {
        shareToken = in.readString();
        // Uses ShareInfo's class loader so the framework can find its CREATOR when it rebuilds the
        // nested object.
        shareInfo = in.readParcelable(ShareInfo.class.getClassLoader());
        // The flags come back from single bytes, and any non-zero value is read as true.
        isShareEntrance = in.readByte() != 0;
        isFromExternal = in.readByte() != 0;
    }

    public static final Creator<ShareContainer> CREATOR = new Creator<ShareContainer>() {
        @Override
        public ShareContainer createFromParcel(Parcel in) {
            return new ShareContainer(in);
        }

        @Override
        public ShareContainer[] newArray(int size) {
            return new ShareContainer[size];
        }
    };

}
