/*
 * Holds an invitation returned by the server, mapped by Gson from four string keys, and turns it
 * into a ShareUser entry for a share's user list. It is also Parcelable. writeToParcel writes the
 * four strings in the order id, token, login reference type, display id, and CREATOR reads them
 * back in that same order, so both sides must change together.
 */
package com.milevo.toast.file.model.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class InvitationResponse implements Parcelable{

    @SerializedName("invitationId")
    private String invitationId;

    @SerializedName("invitationToken")
    private String invitationToken;

    @SerializedName("invitationLoginReferenceType")
    private String invitationLoginReferenceType;

    @SerializedName("invitationDisplayId")
    private String invitationDisplayId;

    public static Creator<InvitationResponse> getCreator() {
        return CREATOR;
    }

    public String getInvitationDisplayId() {
        return invitationDisplayId;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public String getInvitationLoginReferenceType() {
        return invitationLoginReferenceType;
    }

    public String getInvitationToken() {
        return invitationToken;
    }


    public void setInvitationDisplayId(String invitationDisplayId) {
        this.invitationDisplayId = invitationDisplayId;
    }

    public void setInvitationId(String invitationId) {
        this.invitationId = invitationId;
    }

    public void setInvitationLoginReferenceType(String invitationLoginReferenceType) {
        this.invitationLoginReferenceType = invitationLoginReferenceType;
    }

    public void setInvitationToken(String invitationToken) {
        this.invitationToken = invitationToken;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    /**
     * Maps the invitation onto a new ShareUser: the display id becomes toUser, and the login
     * reference type and the token are copied across. invitationId is not carried over. The
     * ShareUser keeps its own defaults for the rest: empty shareUserId and authorityLevel, both
     * flags false, and ActionType.NONE. A null field here replaces the ShareUser's empty-string
     * default with null.
     */
    public ShareUser convertToShareUser() {
        ShareUser shareUser = new ShareUser();
        shareUser.setToUser(this.getInvitationDisplayId());
        shareUser.setToUserLoginReferenceType(this.getInvitationLoginReferenceType());
        shareUser.setInvitationToken(this.getInvitationToken());
        return shareUser;
    }

    // ########################
    //
    // Parcelable
    //
    // ########################
    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.invitationId);
        dest.writeString(this.invitationToken);
        dest.writeString(this.invitationLoginReferenceType);
        dest.writeString(this.invitationDisplayId);
    }

    public static final Creator<InvitationResponse> CREATOR = new Creator<InvitationResponse>() {
        @Override
        public InvitationResponse createFromParcel(Parcel in) {
            // Each setter call consumes the next string in write order. Swapping two of these
            // lines would silently swap the values, because all four are strings and nothing fails
            // at runtime.
            InvitationResponse result = new InvitationResponse();
            result.setInvitationId(in.readString());
            result.setInvitationToken(in.readString());
            result.setInvitationLoginReferenceType(in.readString());
            result.setInvitationDisplayId(in.readString());
            return result;
        }

        @Override
        public InvitationResponse[] newArray(int size) {
            return new InvitationResponse[size];
        }
    };
}
