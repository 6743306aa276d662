/*
 * One existing share user entry, serialized by Gson as a share user id plus an authority level;
 * ModifyUser is used for both modified and deleted users.
 */
package com.milevo.toast.file.network.share;

import com.google.gson.annotations.SerializedName;

public class ModifyUser {

    @SerializedName("shareUserId") private String shareUserId;
    @SerializedName("authorityLevel") private String authorityLevel;

    public void setAuthorityLevel(String authorityLevel) {
        // Rejects null and any level outside LEVEL_1 to LEVEL_4 with an explicit AssertionError,
        // which is thrown whether or not JVM assertions are enabled.
        if (!ShareRequest.isValidAuthorityLevel(authorityLevel))
            throw new AssertionError("ModifyUser authorityLevel Assertion Error. - [" + authorityLevel + "]");
        this.authorityLevel = authorityLevel;
    }

    public void setShareUserId(String shareUserId) {
        this.shareUserId = shareUserId;
    }
}
