/*
 * Every address is built at call time from the base URL of the configured environment, read from
 * string resources through the application context in PaycoIdInstance. Web pages and OAuth
 * endpoints come from the ID server base. Member API paths come from the API gateway base.
 * PaycoIdInstance must therefore hold a context, and PaycoIdConfig must be set up, before any
 * getter runs.
 */
package com.pridalio.android.paycoid.env;

import android.content.Context;
import android.net.Uri;

import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.auth.PaycoIdConfig;
import com.pridalio.android.paycoid.auth.PaycoIdInstance;

/**
 * Addresses of the sign-in service. The base addresses are string resources, one pair per
 * EnvType: the ID server (web pages and OAuth) and the API gateway (member API).
 */
public class UrlManager {

    /**
     * The application context comes from PaycoIdInstance, so nothing here works until that context
     * has been set.
     */
    private static String getString(int resId) {
        Context context = PaycoIdInstance.getInstance().getAppContext();
        return context.getString(resId);
    }

    public static String getAuthBaseUrl() {
        // Any environment other than REAL and DEMO, alpha included, falls through to the alpha
        // resources. The gateway switch below matches this, so the two bases always come from the
        // same environment.
        switch (PaycoIdConfig.getEnvType()) {
            case REAL:
                return getString(R.string.com_pridalio_android_paycoid_id_url_real);
            case DEMO:
                return getString(R.string.com_pridalio_android_paycoid_id_url_demo);
            default:
                return getString(R.string.com_pridalio_android_paycoid_id_url_alpha);
        }
    }

    public static String getApiGatewayBaseUrl() {
        switch (PaycoIdConfig.getEnvType()) {
            case REAL:
                return getString(R.string.com_pridalio_android_paycoid_api_url_real);
            case DEMO:
                return getString(R.string.com_pridalio_android_paycoid_api_url_demo);
            default:
                return getString(R.string.com_pridalio_android_paycoid_api_url_alpha);
        }
    }

    /**
     * The path is appended already encoded, with its slashes kept. For example, "oauth2.0/token"
     * on a base ending in "/id" gives ".../id/oauth2.0/token".
     */
    private static Uri.Builder authUri(String path) {
        return Uri.parse(getAuthBaseUrl()).buildUpon().appendEncodedPath(path);
    }

    /**
     * Login and join share one set of query parameters and differ only in path. response_type is
     * fixed to "code", so the page sends back an authorization code for AuthApi.getUserTokenInfos
     * to trade.
     */
    private static Uri makeOAuthUrl(String path, String serviceProviderCode, String clientId, String redirectUri,
                                    String termsParamValue, String locale, String state) {
        return authUri(path)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("serviceProviderCode", serviceProviderCode)
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("serviceTermsYn", termsParamValue)
                .appendQueryParameter("locale", locale)
                .appendQueryParameter("state", state)
                .build();
    }

    public static Uri getAuthLoginUrl(String serviceProviderCode, String clientId, String redirectUri,
                                      String termsParamValue, String locale, String state) {
        // The state passed here comes back with the code, and the caller must send the same state
        // again in the token request.
        return makeOAuthUrl("oauth2.0/authorize", serviceProviderCode, clientId, redirectUri, termsParamValue, locale, state);
    }

    public static Uri getAuthJoinUrl(String serviceProviderCode, String clientId, String redirectUri,
                                     String termsParamValue, String locale, String state) {
        return makeOAuthUrl("oauth2.0/join", serviceProviderCode, clientId, redirectUri, termsParamValue, locale, state);
    }

    /**
     * nextUrl is the login page the find-ID page returns to.
     */
    public static Uri getAuthFindIdUrl(String serviceProviderCode, String nextUrl, String locale) {
        // Each query value is encoded by appendQueryParameter, so a nextUrl with its own query
        // string stays intact as one parameter.
        return authUri("findId").appendQueryParameter("serviceProviderCode", serviceProviderCode)
                .appendQueryParameter("nextURL", nextUrl).appendQueryParameter("locale", locale).build();
    }

    public static Uri getAuthFindPasswordUrl(String serviceProviderCode, String nextUrl, String locale) {
        return authUri("findPassword").appendQueryParameter("serviceProviderCode", serviceProviderCode)
                .appendQueryParameter("nextURL", nextUrl).appendQueryParameter("locale", locale).build();
    }

    public static String getTokenUrl() {
        return authUri("oauth2.0/token").build().toString();
    }

    public static String getLogoutUrl() {
        return authUri("oauth2.0/logout").build().toString();
    }

    public static String getTermsUrl() {
        return authUri("terms/agreement").build().toString();
    }

    public static String getAidUrl() {
        return authUri("aid").build().toString();
    }

    /**
     * path is relative to the gateway base and is appended already encoded, as MemberApi's
     * "member/token/exchange" is.
     */
    public static String getMemberApiUrl(String path) {
        return Uri.parse(getApiGatewayBaseUrl()).buildUpon().appendEncodedPath(path).build().toString();
    }
}
