/*
 * Sends JSON API calls through Volley, adding login, client and optional share-token headers, and
 * sending DELETE as POST with a method-override header. parseNetworkResponse decodes the body,
 * records the header's serverTime in AppSession, and turns a non-200 status or a false
 * header.isSuccessful into a ServerError; successful bodies go to ResponseCacheManager when
 * caching is on. deliverError routes failures: maintenance errors become a ServerMaintenanceEvent,
 * errors with no HTTP reply may be answered from that cache, and the rest reach the error
 * listener.
 */
package com.milevo.toast.file.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.network.cache.ResponseCacheManager;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.network.error.ServerMaintenanceEvent;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiJsonRequest extends JsonObjectRequest {
    /**
     * Kept so deliverError can hand a cached body to the success path.
     */
    private final Response.Listener<JSONObject> listener;
    /**
     * Request JSON as text, or null without a body; with the URL it is the key both for storing
     * and for looking up cached responses.
     */
    private final String requestBody;
    private final boolean cacheEnabled;
    private final String shareToken;
    /**
     * Method the caller asked for; for DELETE it differs from getMethod(), which reports POST, and
     * getHeaders() checks this value to add the override.
     */
    private final int method;

    /**
     * volley 를 사용한 API 호출 형태의 request 객체를 생성한다.
     */
    public ApiJsonRequest(int method, String url, JSONObject jsonRequest, boolean cacheEnabled, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Passes a null share token, so no X-Authorization header is sent.
        this(method, url, jsonRequest, cacheEnabled, null, listener, errorListener);
    }

    public ApiJsonRequest(int method, String url, JSONObject jsonRequest, boolean cacheEnabled, String shareToken,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // DELETE is sent as POST; getHeaders() adds the method override header
        super(method == Method.DELETE ? Method.POST : method, url, jsonRequest, listener, errorListener);
        this.listener = listener;
        this.requestBody = (jsonRequest == null) ? null : jsonRequest.toString();
        this.cacheEnabled = cacheEnabled;
        this.shareToken = shareToken;
        this.method = method;
    }

    @Override
    public void deliverError(VolleyError error) {
        if (error != null) {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.headers != null) {
                BaseLog.d("deliverError>x-request-id : " + response.headers.get("X-TOASTDrive-Request-ID") + " // statusCode : " + response.statusCode + " // from : " + getUrl() + "[" + getMethod() + "] // " + ErrorClassifier.getErrorBody(error));
            }
        }
        // A null networkResponse means no HTTP reply arrived, the only case in which the cache is
        // consulted below.
        final NetworkResponse networkResponse = (error != null) ? error.networkResponse : null;
        JSONObject response = null;

        if (cacheEnabled && networkResponse == null && ErrorClassifier.isNotMaintenanceError(error)) {
            response = ResponseCacheManager.findCache(getUrl(), requestBody);
        }
        // Maintenance is checked first, so a maintenance error never reaches the cache fallback or
        // the error listener.
        if (ErrorClassifier.isMaintenanceError(error)) {
            EventBus.getDefault().post(new ServerMaintenanceEvent(ErrorClassifier.toNetworkResponseError(error)));
        } else if (response != null && listener != null) {
            ToastHelper.showToast(AppApplication.appContext.getString(R.string.network_error));
            listener.onResponse(response);
        } else if (getErrorListener() != null) {
            getErrorListener().onErrorResponse(error);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // The login id serves as the auth token and is sent only when non-null.
        String authToken = LoginConfig.getLoginId();
        String clientId = AppApplication.appContext.getString(R.string.neoid_client_id);
        if (authToken != null) {
            params.put("X-AUTH-TOKEN", authToken);
        }
        params.put("X-AUTH-CLIENT_ID", clientId);
        params.put("clientOs", "android");
        params.put("clientVersion", DeviceInfo.getAppVersionName());
        if(shareToken != null) {
            // For example, token abc is sent as 'SHARE abc'.
            params.put("X-Authorization", "SHARE " + shareToken);
        }

        if(method == Method.DELETE) {
            params.put("X-HTTP-Method-Override", "DELETE");
        }

        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        final String requestId;
        try {
            requestId = response.headers.get("X-TOASTDrive-Request-ID");
            // A missing 'header' object or 'isSuccessful' field throws JSONException, which
            // becomes a ParseError below.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonResponse = new JSONObject(jsonString);

            JSONObject header = jsonResponse.getJSONObject("header");
            if(header != null && header.has("serverTime")) {
                // Recorded before the success check, so even failed API replies update the session
                // time.
                AppSession.setStartTimeMillis(header.getLong("serverTime"));
            }

            if (response.statusCode != 200 || header == null || !header.getBoolean("isSuccessful")) {
                BaseLog.d("API Error -> x-request-id : " + requestId + " // statusCode : " + response.statusCode + " // from : " + getUrl() + "[" + getMethod() + "] // " + header);
                return Response.error(new ServerError(response));
            }
            // Only successful replies reach cacheIfUsable.
            if (cacheEnabled) {
                ResponseCacheManager.cacheIfUsable(getUrl(), requestBody, jsonResponse);
            }

            return Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

}
