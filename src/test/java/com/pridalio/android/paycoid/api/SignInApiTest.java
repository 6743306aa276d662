/*
 * Checks the requests the sign-in API classes send, and which listener callback each answer
 * reaches. Before each test a SignInTestSupport server is built with canned answers per method and
 * path, and the SDK is pointed at it. Outcome records a request's single callback, and each test
 * waits on it before reading the server's recorded call. The tests cover the token trade, token
 * removal, a gateway error body, a non-JSON answer and a missing path.
 */
package com.pridalio.android.paycoid.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.pridalio.android.paycoid.auth.PaycoIdConfig;
import com.pridalio.android.paycoid.auth.PaycoIdConstants;
import com.pridalio.android.paycoid.auth.SignInTestSupport;
import com.pridalio.android.paycoid.http.HttpExecutor;
import com.pridalio.android.paycoid.http.api.result.ApiResult;
import com.pridalio.android.paycoid.util.PaycoIdUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Requests the sign-in API sends, and how answers reach the listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInApiTest {
    private SignInTestSupport server;

    /** Collects the one callback a request gets. */
    static class Outcome implements HttpExecutor.OnResponseListener<JSONObject> {
        volatile ApiResult<JSONObject> result;
        volatile Exception failure;

        @Override
        public void onSuccess(@NonNull ApiResult<JSONObject> result) {
            this.result = result;
        }

        @Override
        public void onFailure(@NonNull Exception exception) {
            failure = exception;
        }

        Outcome await() throws InterruptedException {
            // Returns once either callback has fired, so a failure surfaces as a null result
            // rather than a hang.
            SignInTestSupport.waitFor(() -> result != null || failure != null);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each route maps a method and path to a canned body. The exchange route answers with an
        // error body, and /html answers with markup that is not JSON.
        server = new SignInTestSupport()
                .route("POST /oauth2.0/token", call -> "{\"state\":\"s\",\"access_token\":\"AT\"}")
                .route("POST /member/token/remove", call -> "{\"returnCode\":\"0\"}")
                .route("POST /member/token/exchange", call -> "{\"error_code\":\"024\",\"message\":\"expired\"}")
                .route("GET /html", call -> "<html>maintenance</html>");
        server.initSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void simpleLoginCodeIsTradedWithTheSimpleClient() throws Exception {
        Outcome outcome = new Outcome();
        // The true argument selects the simple client, which the client_id and client_secret
        // assertions below confirm.
        AuthApi.getUserTokenInfos("CODE", "s", true, outcome);

        assertEquals("AT", outcome.await().result.getData().getString("access_token"));
        SignInTestSupport.Call call = server.call("/oauth2.0/token");
        assertEquals(PaycoIdConstants.PARAM_AUTH_GRANT_TYPE, call.params.get("grant_type"));
        assertEquals(PaycoIdConfig.getSimpleClientId(), call.params.get("client_id"));
        assertEquals(PaycoIdConfig.getSimpleClientSecret(), call.params.get("client_secret"));
        assertEquals("CODE", call.params.get("code"));
    }

    @Test
    public void tokenRemovalSendsListAndBearer() throws Exception {
        JsonArray tokens = JsonParser.parseString("[{\"client_id\":\"c\",\"access_token\":\"t\"}]").getAsJsonArray();
        Outcome outcome = new Outcome();
        // The token array must reach the server as a JSON string in the tokenList parameter, with
        // "AT" sent as a bearer token.
        MemberApi.removeTokenByTokenList("SPC", tokens, true, "AT", outcome);

        assertEquals("0", outcome.await().result.getData().getString("returnCode"));
        SignInTestSupport.Call call = server.call("/member/token/remove");
        assertEquals("Bearer AT", call.authorization);
        assertEquals(tokens, JsonParser.parseString(call.params.get("tokenList")));
        assertEquals("Y", call.params.get("includeLoginIdYn"));
    }

    @Test
    public void gatewayErrorBodyArrivesAsResult() throws Exception {
        Outcome outcome = new Outcome();
        MemberApi.getTokenByOtherTokenWithSignature("SPC", "CID", "SECRET", "AT", "SIMPLE", false, true, outcome);

        // The error body still arrives through onSuccess, and getApiGwResponse reads it as an
        // authentication failure.
        JSONObject data = outcome.await().result.getData();
        assertTrue(PaycoIdUtils.getApiGwResponse(data).isAuthFail());
        assertTrue(server.call("/member/token/exchange").params.containsKey("terms"));
    }

    @Test
    public void nonJsonAnswerAndEmptyAnswer() throws Exception {
        Outcome html = new Outcome();
        HttpExecutor.execute(PaycoIdConstants.METHOD_GET, server.baseUrl + "html", null, null, html);
        // The non-JSON body cannot be parsed, so the listener gets a JSONException through
        // onFailure.
        assertTrue(html.await().failure instanceof JSONException);

        // No route exists for this path; the synchronous call returns a result with status 404 and
        // null data instead of throwing.
        ApiResult<JSONObject> missing = HttpExecutor.executeSync(PaycoIdConstants.METHOD_GET, server.baseUrl + "nothing", null, null);
        assertEquals(404, missing.getStatusCode());
        assertNull(missing.getData());
    }
}
