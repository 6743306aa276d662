/*
 * Gson body of a share request: target object id, memo, share type, user lists for invite, modify
 * and delete, and link password and expiry. Only ShareRequestFactory.Builder fills it in shown
 * code. The builder reads getType to decide which fields may be set.
 */
package com.milevo.toast.file.network.share;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShareRequest {

    @SerializedName("objectId") private String objectId;
    @SerializedName("memo") private String memo;
    @SerializedName("type") private String type;

    @SerializedName("inviteUsers") private List<InviteUser> inviteUsers;

    @SerializedName("modifyUsers") private List<ModifyUser> modifyUsers;

    @SerializedName("deleteUsers") private List<ModifyUser> deleteUsers;

    @SerializedName("linkPassword") private String linkPassword;
    /**
     * Boxed Long so the expiry can stay null when only a user share is built.
     */
    @SerializedName("linkEndTimestamp") private Long linkEndTimestamp;

    /**
     * Exact, case-sensitive match against four literals, so "level_1" or null return false.
     */
    public static boolean isValidAuthorityLevel(String authorityLevel) {
        return "LEVEL_1".equals(authorityLevel) || "LEVEL_2".equals(authorityLevel)
                || "LEVEL_3".equals(authorityLevel) || "LEVEL_4".equals(authorityLevel);
    }

    public String getType() {
        return type;
    }

    public void setDeleteUsers(List<ModifyUser> deleteUsers) {
        this.deleteUsers = deleteUsers;
    }

    public void setInviteUsers(List<InviteUser> inviteUsers) {
        this.inviteUsers = inviteUsers;
    }

    public void setLinkEndTimestamp(Long linkEndTimestamp) {
        this.linkEndTimestamp = linkEndTimestamp;
    }

    public void setLinkPassword(String linkPassword) {
        this.linkPassword = linkPassword;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setModifyUsers(List<ModifyUser> modifyUsers) {
        this.modifyUsers = modifyUsers;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Calls equals on the argument, so a null type raises NullPointerException before the
     * AssertionError check; any string other than LINK or TO_USER is rejected.
     */
    public void setType(String type) {
        if (!type.equals(ShareRequestFactory.TYPE_LINK) && !type.equals(ShareRequestFactory.TYPE_TO_USER))
            throw new AssertionError("[" + type +"] is invalid. You can use following type string; LINK or TO_USER");

        this.type = type;
    }
}
