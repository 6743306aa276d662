// Stand-in for com.nhn.android.naverlogin.OAuthLogin (Naver login SDK, not served by the registry).
// No Naver service is reached: nobody is signed in, a login attempt ends as cancelled.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

public class OAuthLogin {
    private static final OAuthLogin INSTANCE = new OAuthLogin();

    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void showDevelopersLog(boolean show) {
    }

    public String getAccessToken(Context context) {
        return null;
    }

    public String getRefreshToken(Context context) {
        return null;
    }

    public long getExpiresAt(Context context) {
        return 0;
    }

    public String getTokenType(Context context) {
        return null;
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        // No login screen opens: the cancel code is recorded, and message 0 later reaches the
        // handler's run(false).
        lastErrorCode = OAuthErrorCode.CLIENT_USER_CANCEL;
        handler.sendEmptyMessage(0);
    }

    public void logout(Context context) {
    }

    public String requestApi(Context context, String accessToken, String url) {
        return null;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorCode == OAuthErrorCode.NONE ? "" : "Naver login is not available";
    }
}
