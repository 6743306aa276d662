/*
 * Checks the push token registration request, URL building and the reading of API results. The
 * request's JSON carries the agreements and identity fields, and carries oldToken only once it is
 * set. URLs hang under the zone's base address. ApiResult takes success and code from the JSON
 * header, and falls back to an error code when the HTTP call failed.
 */
package com.pridalio.android.push.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.push.PushAgreement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterRequestTest {

    @Test
    public void registrationBodyCarriesAgreementAndOldTokenOnlyWhenSet() throws Exception {
        // One builder is reused: the first build has no old token and the second adds it.
        RegisterRequest.Builder builder = RegisterRequest.newBuilder("tok")
                .setAgreement(PushAgreement.newBuilder(true).setAdAgreement(true).build())
                .setPushType("FCM").setUid("user").setCountry("KR").setLanguage("ko")
                .setTimezoneId("Asia/Seoul").setDeviceId("dev");
        JSONObject json = builder.build().toJson();
        assertEquals("tok", json.getString("token"));
        assertTrue(json.getBoolean("isNotificationAgreement"));
        assertTrue(json.getBoolean("isAdAgreement"));
        // The night ad agreement was never set, so it defaults to false.
        assertFalse(json.getBoolean("isNightAdAgreement"));
        assertEquals("user", json.getString("uid"));
        // The key is left out entirely rather than written as null.
        assertFalse(json.has("oldToken"));

        assertEquals("old", builder.setOldToken("old").build().toJson().getString("oldToken"));
    }

    @Test
    public void tokenUrlIsBuiltUnderTheZoneBase() {
        // The REAL zone's base resolves to the loopback address at port 8480 here; the app key and
        // token become path segments and the push type a query parameter.
        assertEquals("http://127.0.0.1:8480/push/v2.3/appkeys/k/tokens/t?pushType=FCM",
                UrlBuilder.buildTokenUrl("k", "t", "FCM", ServiceZone.REAL));
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyAppKeyIsRejected() {
        // An empty app key throws rather than producing a URL with an empty segment.
        UrlBuilder.buildAppKeyUrl("", ServiceZone.REAL);
    }

    @Test
    public void apiResultReadsHeaderOrHttpError() {
        ApiResult ok = new ApiResult(new HttpResponse(200, "OK",
                "{\"header\":{\"isSuccessful\":true,\"resultCode\":0,\"resultMessage\":\"SUCCESS\"}}"));
        assertTrue(ok.isSuccessful());
        ApiResult notFound = new ApiResult(new HttpResponse(200, "OK",
                "{\"header\":{\"isSuccessful\":false,\"resultCode\":40401,\"resultMessage\":\"no token\"}}"));
        assertEquals(40401, notFound.getResultCode());
        // A 500 with no body has no header to read, so the result is unsuccessful with code -4.
        ApiResult httpError = new ApiResult(new HttpResponse(500, "Server Error", null));
        assertFalse(httpError.isSuccessful());
        assertEquals(-4, httpError.getResultCode());
    }
}
