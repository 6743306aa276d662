// Stand-in for com.nhn.android.naverlogin.data.OAuthErrorCode (Naver login SDK, not served by the
// registry): the error codes the app reads.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("none"),
    CLIENT_USER_CANCEL("user_cancel"),
    ACTIVITY_IS_SINGLE_TASK("activity_is_single_task");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
