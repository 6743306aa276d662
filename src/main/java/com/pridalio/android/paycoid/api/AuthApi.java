/*
 * Sends the OAuth token and logout requests to the ID server as POST forms through HttpExecutor,
 * so the listener is called later on a worker thread. Client credentials come either from
 * PaycoIdConfig (for the token trade) or from the caller (for logout).
 */
package com.pridalio.android.paycoid.api;

import androidx.annotation.NonNull;

import com.pridalio.android.paycoid.auth.PaycoIdConfig;
import com.pridalio.android.paycoid.auth.PaycoIdConstants;
import com.pridalio.android.paycoid.env.UrlManager;
import com.pridalio.android.paycoid.http.HttpExecutor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * OAuth calls to the ID server.
 */
public class AuthApi {

    /**
     * Trades the authorization code from the login page for the user's tokens. isSimpleLogin picks
     * the simple-login client instead of the service's own client. The answer echoes state.
     */
    public static void getUserTokenInfos(@NonNull String code, @NonNull String state, boolean isSimpleLogin,
                                         @NonNull HttpExecutor.OnResponseListener<JSONObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", PaycoIdConstants.PARAM_AUTH_GRANT_TYPE);
        // The id and the secret must come from the same client. Both ternaries test the same flag,
        // so a simple-login code is never traded with the service's own secret.
        params.put("client_id", isSimpleLogin ? PaycoIdConfig.getSimpleClientId() : PaycoIdConfig.getClientId());
        params.put("client_secret", isSimpleLogin ? PaycoIdConfig.getSimpleClientSecret() : PaycoIdConfig.getClientSecret());
        params.put(PaycoIdConstants.PARAM_CODE, code);
        params.put(PaycoIdConstants.PARAM_STATE, state);
        params.put("redirect_uri", PaycoIdConfig.getAuthRedirectUri());
        // The null headers mean no Authorization header is sent. The client proves itself with the
        // client_id and client_secret in the form body.
        HttpExecutor.execute(PaycoIdConstants.METHOD_POST, UrlManager.getTokenUrl(), null, params, listener);
    }

    /**
     * Ends the session of accessToken on the ID server. The caller picks the client pair, which
     * lets the same call serve either client.
     */
    public static void logout(@NonNull String clientId, @NonNull String clientSecret, @NonNull String accessToken,
                              @NonNull HttpExecutor.OnResponseListener<JSONObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("access_token", accessToken);
        HttpExecutor.execute(PaycoIdConstants.METHOD_POST, UrlManager.getLogoutUrl(), null, params, listener);
    }
}
