/*
 * One invitee entry in a share request, serialized by Gson as an invitation token plus an
 * authority level. The level setter accepts only the values that
 * ShareRequest.isValidAuthorityLevel allows.
 */
package com.milevo.toast.file.network.share;

import com.google.gson.annotations.SerializedName;

public class InviteUser {

    @SerializedName("invitationToken") private String invitationToken;
    @SerializedName("authorityLevel") private String authorityLevel;

    public void setAuthorityLevel(String authorityLevel) {
        // The AssertionError is thrown explicitly rather than through an assert statement, so the
        // check runs even when JVM assertions are disabled; null is rejected as well.
        if (!ShareRequest.isValidAuthorityLevel(authorityLevel))
            throw new AssertionError("InviteUser authorityLevel Assertion Error. - [" + authorityLevel + "]");
        this.authorityLevel = authorityLevel;
    }

    public void setInvitationToken(String invitationToken) {
        this.invitationToken = invitationToken;
    }
}
