/*
 * Wraps member calls to the API gateway. Every call is sent asynchronously through HttpExecutor,
 * and all of them except getThirdPartyYn go through post(), which adds the bearer header and
 * builds the path from UrlManager.getMemberApiUrl. Flags go out as the VALID or INVALID constant
 * from yn(). The token exchange alone signs its request: it makes a fresh nonce and a millisecond
 * timestamp and signs them with the client secret. The one-time-code calls send the simple-login
 * client as clientId and the service client as targetClientId.
 */
package com.pridalio.android.paycoid.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pridalio.android.paycoid.auth.PaycoIdConstants;
import com.pridalio.android.paycoid.env.UrlManager;
import com.pridalio.android.paycoid.http.HttpExecutor;
import com.pridalio.android.paycoid.util.AuthStateUtils;
import com.pridalio.android.paycoid.util.JsonUtils;
import com.pridalio.android.paycoid.util.SignatureUtils;
import com.pridalio.android.paycoid.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Member calls to the API gateway. A user token goes in the Authorization header.
 */
public class MemberApi {

    /**
     * A null or blank token yields an empty map rather than a header with an empty value, so the
     * server sees no Authorization header at all.
     */
    private static Map<String, String> bearer(@Nullable String accessToken) {
        Map<String, String> headers = new HashMap<>();
        if (StringUtils.isNotBlank(accessToken)) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        return headers;
    }

    /**
     * Turns a boolean into the Yn flag value the gateway expects, for example true becomes
     * PaycoIdConstants.VALID.
     */
    private static String yn(boolean value) {
        return value ? PaycoIdConstants.VALID : PaycoIdConstants.INVALID;
    }

    /**
     * Every member call sent through here is a POST form to the gateway, with the given path
     * appended to the gateway base URL.
     */
    private static void post(String path, @Nullable String accessToken, Map<String, String> params,
                             HttpExecutor.OnResponseListener<JSONObject> listener) {
        HttpExecutor.execute(PaycoIdConstants.METHOD_POST, UrlManager.getMemberApiUrl(path), bearer(accessToken), params, listener);
    }

    /**
     * Revokes the listed tokens. includeLoginId also ends the service login of the current user.
     */
    public static void removeTokenByTokenList(@NonNull String serviceProviderCode, @NonNull JsonArray tokenList,
                                              boolean includeLoginId, @Nullable String accessToken,
                                              @NonNull HttpExecutor.OnResponseListener<JSONObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("serviceProviderCode", serviceProviderCode);
        // The array is sent as its JSON text inside a single form field, not as repeated fields.
        params.put("tokenList", tokenList.toString());
        params.put("includeLoginIdYn", yn(includeLoginId));
        post("member/token/remove", accessToken, params, listener);
    }

    /**
     * This lookup sends a GET with no bearer header, so it works before the user has any token.
     */
    public static void getThirdPartyYn(@NonNull String serviceProviderCode, @NonNull String clientId,
                                       @NonNull HttpExecutor.OnResponseListener<JSONObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("serviceProviderCode", serviceProviderCode);
        params.put("clientId", clientId);
        HttpExecutor.execute(PaycoIdConstants.METHOD_GET, UrlManager.getMemberApiUrl("member/thirdParty"), null, params, listener);
    }

    /**
     * Trades a token of clientId for a token of targetClientId. The request is signed with
     * clientSecret (see SignatureUtils) instead of sending the secret. With checkAgreement the
     * server may answer 430 with a terms token (or a provision token for a third party).
     */
    public static void getTokenByOtherTokenWithSignature(@NonNull String serviceProviderCode, @NonNull String clientId,
                                                         @NonNull String clientSecret, @NonNull String accessToken,
                                                         @NonNull String targetClientId, boolean thirdParty,
                                                         boolean checkAgreement,
                                                         @NonNull HttpExecutor.OnResponseListener<JSONObject> listener) {
        // A new nonce and the current time are made on every call, so two calls never reuse a
        // signature input.
        String nonce = AuthStateUtils.generateAuthState();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String signature;
        try {
            // The same nonce and timestamp strings that are signed here are sent below. If either
            // is rebuilt after signing, the values no longer match the signature.
            signature = SignatureUtils.getSignature(nonce, clientSecret, serviceProviderCode, timestamp, clientId);
        } catch (Exception e) {
            // If signing fails, the listener hears it on the caller's thread and no request is
            // sent. Every other failure arrives on HttpExecutor's worker thread.
            listener.onFailure(e);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("serviceProviderCode", serviceProviderCode);
        params.put("clientId", clientId);
        params.put("targetClientId", targetClientId);
        params.put("thirdPartyYn", yn(thirdParty));
        params.put("nonce", nonce);
        params.put("timestamp", timestamp);
        params.put("signature", signature);
        // Only when checkAgreement is set is an agreement attached. A third party sends its
        // provision JSON under "provision", and any other client sends its terms JSON under
        // "terms".
        if (checkAgreement) {
            JsonObject agreement = thirdParty ? JsonUtils.getProvisionByJson() : JsonUtils.getTermsByJson();
            // When JsonUtils has no agreement to give, the field is left out and the request still
            // goes ahead.
            if (agreement != null) {
                params.put(thirdParty ? "provision" : "terms", agreement.toString());
            }
        }
        post("member/token/exchange", accessToken, params, listener);
    }

    /**
     * Asks for a one-time code that lets clientId sign in as the owner of accessToken.
     */
    public static void getOnetimeCodeByToken(@NonNull String serviceProviderCode, @NonNull String simpleClientId,
                                             @NonNull String accessToken, @NonNull String clientId,
                                             @NonNull HttpExecutor.OnResponseListener<JSONObject> listener) {
        // clientId carries the simple-login client and targetClientId the service's client, which
        // is the reverse of what the parameter names suggest.
        Map<String, String> params = new HashMap<>();
        params.put("serviceProviderCode", serviceProviderCode);
        params.put("clientId", simpleClientId);
        params.put("targetClientId", clientId);
        post("member/onetimeCode/get", accessToken, params, listener);
    }

    /**
     * Approves the app-login request named by appToken (from the paycoapplogin:// link) for the
     * owner of accessToken.
     */
    public static void setOnetimeCodeByToken(@NonNull String serviceProviderCode, @NonNull String simpleClientId,
                                             @NonNull String accessToken, @NonNull String clientId,
                                             @NonNull String appToken,
                                             @NonNull HttpExecutor.OnResponseListener<JSONObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("serviceProviderCode", serviceProviderCode);
        params.put("clientId", simpleClientId);
        params.put("targetClientId", clientId);
        // The app token goes under "token", and codeType marks the request as an app-login
        // approval.
        params.put("token", appToken);
        params.put("codeType", PaycoIdConstants.APPLOGIN_CODE_TYPE);
        post("member/onetimeCode/set", accessToken, params, listener);
    }
}
