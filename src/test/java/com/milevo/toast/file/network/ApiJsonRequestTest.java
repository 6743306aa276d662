/*
 * Checks ApiJsonRequest without the network: its method and headers as built for the share-modify
 * URL, and how parseNetworkResponse turns a status and body into success or a Volley error. The
 * headers depend on the stored login token and on the share token passed in. A response counts as
 * success only with a success status and a header object whose isSuccessful flag is true.
 */
package com.milevo.toast.file.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.preferences.UserPreferences;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiJsonRequestTest {

    @Before
    public void setUp() {
        // A built app always has a version name; the manifest here has none.
        shadowOf(AppApplication.appContext.getPackageManager())
                .getInternalMutablePackageInfo(AppApplication.appContext.getPackageName()).versionName = "2.1.0";
    }

    private static ApiJsonRequest request(int method, String shareToken) {
        // No request body and a fixed false flag; both listeners do nothing, since these tests
        // call getHeaders and parseNetworkResponse directly.
        return new ApiJsonRequest(method, ApiConfig.SHARE_URL.MODIFY_SHARE.getURL("s9"), null, false,
                shareToken, response -> { }, error -> { });
    }

    private static Response<JSONObject> parse(ApiJsonRequest request, int status, String body) {
        // Empty response headers and notModified false, with the body given as UTF-8 bytes.
        return request.parseNetworkResponse(new NetworkResponse(status,
                body.getBytes(StandardCharsets.UTF_8), new HashMap<>(), false));
    }

    @Test
    public void deleteGoesOutAsPostWithOverrideAndAuthHeaders() throws Exception {
        UserPreferences.setLoginAccessToken("login-token");
        ApiJsonRequest delete = request(Request.Method.DELETE, "st1");

        Map<String, String> headers = delete.getHeaders();
        // DELETE is sent as POST, with the real method carried in X-HTTP-Method-Override.
        assertEquals(Request.Method.POST, delete.getMethod());
        assertEquals("DELETE", headers.get("X-HTTP-Method-Override"));
        assertEquals("login-token", headers.get("X-AUTH-TOKEN"));
        assertEquals("Neoid client id", headers.get("X-AUTH-CLIENT_ID"));
        assertEquals("android", headers.get("clientOs"));
        // The version name set up as 2.1.0 is sent with only its first two parts.
        assertEquals("2.1", headers.get("clientVersion"));
        // The share token goes out prefixed with "SHARE ".
        assertEquals("SHARE st1", headers.get("X-Authorization"));
    }

    @Test
    public void getWithoutLoginSendsOnlyClientHeaders() throws Exception {
        // With no login token stored and no share token, neither auth header is added, and a GET
        // needs no override.
        UserPreferences.setLoginAccessToken(null);
        ApiJsonRequest get = request(Request.Method.GET, null);

        Map<String, String> headers = get.getHeaders();
        assertEquals(Request.Method.GET, get.getMethod());
        assertFalse(headers.containsKey("X-AUTH-TOKEN"));
        assertFalse(headers.containsKey("X-HTTP-Method-Override"));
        assertFalse(headers.containsKey("X-Authorization"));
        assertEquals("Neoid client id", headers.get("X-AUTH-CLIENT_ID"));
    }

    @Test
    public void envelopeDecidesSuccessOrError() {
        ApiJsonRequest post = request(Request.Method.POST, null);

        Response<JSONObject> ok = parse(post, 200, "{\"header\":{\"isSuccessful\":true},\"body\":{\"a\":1}}");
        assertTrue(ok.isSuccess());
        assertEquals(1, ok.result.optJSONObject("body").optInt("a"));

        Response<JSONObject> refused = parse(post, 200, "{\"header\":{\"isSuccessful\":false,\"resultCode\":400}}");
        assertTrue(refused.error instanceof ServerError);
        // A false isSuccessful flag is an error even with status 200, and the error keeps that
        // status.
        assertEquals(200, refused.error.networkResponse.statusCode);

        Response<JSONObject> badStatus = parse(post, 500, "{\"header\":{\"isSuccessful\":true}}");
        // A 500 status fails even though the envelope reports success.
        assertTrue(badStatus.error instanceof ServerError);

        // A body without a header object, or text that is not JSON, fails to parse.
        assertTrue(parse(post, 200, "{\"body\":{}}").error instanceof ParseError);
        assertTrue(parse(post, 200, "not json").error instanceof ParseError);
    }
}
