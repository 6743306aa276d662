/*
 * Describes one user entry of a share: ids, authority level, invitee and invitation fields,
 * ownership flags, and a local ActionType that marks a pending change. Gson fills the serialized
 * fields. actionType is transient, so it stays outside Gson's JSON but still travels in the
 * Parcel. writeToParcel and CREATOR share one fixed layout: five strings, a two-element boolean
 * array, then the action type as a Serializable.
 */
package com.milevo.toast.file.model.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class ShareUser implements Parcelable {

    /**
     * 해당 파일의 소유자 인지 여부를 나타냅니다.
     */
    @SerializedName("isShareOwner")
    private boolean isShareOwner;

    @SerializedName("shareUserId")
    private String shareUserId = "";

    /**
     * 권한 정보입니다.
     */
    @SerializedName("authorityLevel")
    private String authorityLevel = "";

    @SerializedName("toUser")
    private String toUser = "";

    @SerializedName("toUserLoginReferenceType")
    private String toUserLoginReferenceType = "";

    @SerializedName("invitationToken")
    private String invitationToken = "";

    @SerializedName("ownedByMe")
    private boolean ownedByMe;

    /**
     * Starts as NONE for every new instance, and transient keeps Gson from reading or writing it.
     */
    private transient ActionType actionType = ActionType.NONE;

    /**
     * 권한 추가
     * 권한 수정
     * 권한 삭제
     * 권한 없음
     */
    public enum ActionType {
        INVITE,
        MODIFY,
        DELETE,
        NONE,
    }

    public static Creator<ShareUser> getCreator() {
        return CREATOR;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getAuthorityLevel() {
        return authorityLevel;
    }

    public String getInvitationToken() {
        return invitationToken;
    }

    public String getShareUserId() {
        return shareUserId;
    }

    public String getToUser() {
        return toUser;
    }

    public String getToUserLoginReferenceType() {
        return toUserLoginReferenceType;
    }

    public boolean isOwnedByMe() {
        return ownedByMe;
    }

    public boolean isShareOwner() {
        return isShareOwner;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public void setAuthorityLevel(String authorityLevel) {
        this.authorityLevel = authorityLevel;
    }

    public void setInvitationToken(String invitationToken) {
        this.invitationToken = invitationToken;
    }

    public void setOwnedByMe(boolean isOwnedByMe) {
        this.ownedByMe = isOwnedByMe;
    }

    public void setShareOwner(boolean shareOwner) {
        isShareOwner = shareOwner;
    }

    public void setShareUserId(String shareUserId) {
        this.shareUserId = shareUserId;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public void setToUserLoginReferenceType(String toUserLoginReferenceType) {
        this.toUserLoginReferenceType = toUserLoginReferenceType;
    }

    @Override
    public String toString() {
        // actionType is added after the JSON text with a " // " separator, so an untouched entry's
        // output ends in "// NONE".
        return JsonUtil.toJson(this) + " // " + actionType;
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
        dest.writeString(this.getShareUserId());
        dest.writeString(this.getAuthorityLevel());
        dest.writeString(this.getToUser());
        dest.writeString(this.getToUserLoginReferenceType());
        dest.writeString(this.getInvitationToken());
        // ownedByMe, isShareOwner
        dest.writeBooleanArray(new boolean[]{this.isOwnedByMe(), this.isShareOwner()});
        // Enums serialize by name, so the restored ActionType is the same constant. A null action
        // type is written and read back as null.
        dest.writeSerializable(this.getActionType());
    }

    public static final Creator<ShareUser> CREATOR = new Creator<ShareUser>() {
        @Override
        public ShareUser createFromParcel(Parcel in) {

            // Creates through the implicit no-argument constructor, then fills each field through
            // its setter in the exact order written.
            ShareUser shareUserInfo = new ShareUser();
            shareUserInfo.setShareUserId(in.readString());
            shareUserInfo.setAuthorityLevel(in.readString());
            shareUserInfo.setToUser(in.readString());
            shareUserInfo.setToUserLoginReferenceType(in.readString());
            shareUserInfo.setInvitationToken(in.readString());
            // readBooleanArray needs an array of the same length that was written, two here, with
            // ownedByMe first and isShareOwner second. A different size makes the read fail.
            boolean[] booleanArr = new boolean[2];
            in.readBooleanArray(booleanArr);
            shareUserInfo.setOwnedByMe(booleanArr[0]);
            shareUserInfo.setShareOwner(booleanArr[1]);
            // The cast assumes the Serializable read here is an ActionType, which holds as long as
            // it stays the last value written.
            shareUserInfo.setActionType((ActionType) in.readSerializable());
            return shareUserInfo;
        }

        @Override
        public ShareUser[] newArray(int size) {
            return new ShareUser[size];
        }
    };
}
