/*
 * Carries everything a share page shows: ids, type, URL and memo strings, the shared object's
 * metadata, the list of protection kinds, the users the object is shared with, and the link
 * settings. Gson fills it from JSON by the serialized names. Parcelable lets it travel between
 * screens together with its nested ShareBaseMetaData, ShareUser and ShareLink objects.
 * ShareContainer embeds it, and the protected constructor reads back the parcel layout written
 * here in the same order.
 */
package com.milevo.toast.file.model.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

import java.util.List;

/**
 * 공유 페이지에 보여지는 정보들입니다.
 */
public class ShareInfo implements Parcelable {

    /**
     * The string fields default to empty only when built through the no-argument constructor. A
     * Parcel that holds null restores null in their place.
     */
    @SerializedName("shareObjectId")
    private String shareObjectId = "";

    /**
     * 현재 공유되는 객체, 즉 Share 페이지에서 나타나는 객체가 어떤 객체인가를 알려주는 변수입니다.
     */
    @SerializedName("type")
    private String type = "";

    /**
     * 실제 server 접근 URL 입니다.
     */
    @SerializedName("shareUrl")
    private String shareUrl = "";

    /**
     * 첨부 된 메모입니다.
     */
    @SerializedName("memo")
    private String memo = "";

    /**
     * 공유 대상 객체의 기본 정보입니다.
     */
    @SerializedName("shareBaseMetaData")
    private ShareBaseMetaData shareBaseMetaData;

    /**
     * The list fields have no default, so they stay null until Gson, a setter or the Parcel
     * constructor supplies them.
     */
    @SerializedName("shareProtectedBy")
    private List<String> shareProtectedBy;

    @SerializedName("shareUsers")
    private List<ShareUser> shareUsers;

    @SerializedName("shareLink")
    private ShareLink shareLink;


    // ########################
    //
    // Setter & Getter
    //
    // ########################

    public ShareInfo() {
    }

    public String getMemo() {
        return memo;
    }

    public ShareBaseMetaData getShareBaseMetaData() {
        return shareBaseMetaData;
    }

    public ShareLink getShareLink() {
        return shareLink;
    }

    public String getShareObjectId() {
        return shareObjectId;
    }

    public List<String> getShareProtectedBy() {
        return shareProtectedBy;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<ShareUser> getShareUsers() {
        return shareUsers;
    }

    public String getType() {
        return type;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setShareBaseMetaData(ShareBaseMetaData shareBaseMetaData) {
        this.shareBaseMetaData = shareBaseMetaData;
    }

    public void setShareLink(ShareLink shareLink) {
        this.shareLink = shareLink;
    }

    public void setShareObjectId(String shareObjectId) {
        this.shareObjectId = shareObjectId;
    }

    public void setShareProtectedBy(List<String> shareProtectedBy) {
        this.shareProtectedBy = shareProtectedBy;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareUsers(List<ShareUser> shareUsers) {
        this.shareUsers = shareUsers;
    }

    public void setType(String type) {
        this.type = type;
    }

    // ##########################
    //
    // Getter & Setter ~ End
    //
    // ##########################

    public static final String PROTECT_TYPE_NONE = "NONE";
    public static final String PROTECT_TYPE_LINK_PASSWORD = "LINK_PASSWORD";
    public static final String PROTECT_TYPE_ACCESS_LIMIT = "ACCESS_LIMIT";
    public static final String PROTECT_TYPE_SIGNED = "SIGNED";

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
        dest.writeString(shareObjectId);
        dest.writeString(type);
        dest.writeString(shareUrl);
        dest.writeString(memo);
        dest.writeParcelable(shareBaseMetaData, flags);
        // writeStringList and writeTypedList record a length before the items, with -1 for a null
        // list, so the reader restores null rather than an empty list.
        dest.writeStringList(shareProtectedBy);
        dest.writeTypedList(shareUsers);
        dest.writeParcelable(shareLink, flags);
    }

    /**
     * Must mirror writeToParcel field by field. A field inserted in one place only would shift
     * every later read.
     */
    protected ShareInfo(Parcel in) {
        shareObjectId = in.readString();
        type = in.readString();
        shareUrl = in.readString();
        memo = in.readString();
        // Nested parcelables are read with their own class loaders so the framework can find their
        // CREATOR fields.
        shareBaseMetaData = in.readParcelable(ShareBaseMetaData.class.getClassLoader());
        shareProtectedBy = in.createStringArrayList();
        // Each element is rebuilt through ShareUser.CREATOR, which reads the layout that
        // ShareUser.writeToParcel wrote, including its action type.
        shareUsers = in.createTypedArrayList(ShareUser.CREATOR);
        shareLink = in.readParcelable(ShareLink.class.getClassLoader());
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
