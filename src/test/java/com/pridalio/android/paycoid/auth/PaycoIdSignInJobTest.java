/*
 * Drives the sign-in flow through AuthActivity's web view against a SignInTestSupport server with
 * canned routes. openLogin builds the activity and waits until its web view loads the authorize
 * URL. redirect feeds a redirect URL with a query straight to the web view client, standing in for
 * the login page. The tests check a successful sign-in and its signed token exchange, a rejected
 * foreign state, and that a blank page start leaves the login open.
 */
package com.pridalio.android.paycoid.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pridalio.android.paycoid.PaycoIdManager;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.account.AccountHelper;
import com.pridalio.android.paycoid.util.HmacUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * PAYCO sign-in: the login web view's redirect code is traded for the user's tokens, exchanged for
 * a simple-login token, stored as a device account, and the login screen ends with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaycoIdSignInJobTest {
    private SignInTestSupport server;

    @Before
    public void setUp() throws Exception {
        // The token route succeeds only for code CODE1 and echoes the request's state back; any
        // other code gets invalid_grant. The exchange route hands out SIMPLE-TOKEN.
        server = new SignInTestSupport()
                .route("GET /member/thirdParty", call -> "{\"thirdPartyYn\":\"N\"}")
                .route("POST /oauth2.0/token", call -> "CODE1".equals(call.params.get("code"))
                        ? "{\"state\":\"" + call.params.get("state") + "\",\"access_token\":\"AT\",\"refresh_token\":\"RT\","
                          + "\"expires_in\":3600,\"displayId\":\"user@example.com\",\"id\":\"u1\"}"
                        : "{\"error\":\"invalid_grant\"}")
                .route("POST /member/token/exchange", call -> "{\"returnCode\":\"0\",\"token\":{\"access_token\":\"SIMPLE-TOKEN\"}}")
                .route("GET /aid", call -> "{}");
        server.initSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity openLogin() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class)
                .putExtra(PaycoIdConstants.PARAM_AUTH_ACTION_TYPE, AuthActionType.LOGIN);
        Activity activity = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.com_pridalio_android_paycoid_auth_webview));
        // Loading starts after setup, so the wait makes sure the login URL and its state parameter
        // can be read.
        SignInTestSupport.waitFor(() -> webView.getLastLoadedUrl() != null);
        return activity;
    }

    private static void redirect(Activity activity, String query) {
        WebView webView = activity.findViewById(R.id.com_pridalio_android_paycoid_auth_webview);
        // Calling shouldOverrideUrlLoading directly stands in for the page navigating to the
        // redirect URI.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, PaycoIdConstants.AUTH_REDIRECT_URI + "?" + query);
    }

    @Test
    public void loginRedirectSignsInAndStoresSimpleAccount() throws Exception {
        Activity activity = openLogin();
        WebView webView = activity.findViewById(R.id.com_pridalio_android_paycoid_auth_webview);
        Uri loginUrl = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(loginUrl.toString().startsWith(server.baseUrl + "oauth2.0/authorize"));
        assertEquals(PaycoIdConfig.getClientId(), loginUrl.getQueryParameter("client_id"));

        // The state echoes the one in the login URL, so the state check passes and the code is
        // traded.
        redirect(activity, "code=CODE1&state=" + loginUrl.getQueryParameter("state"));
        // The token trade, exchange and account storage run asynchronously, so the test waits for
        // the activity to finish.
        SignInTestSupport.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("AT", PaycoIdManager.getInstance().getAccessToken());
        assertEquals("user@example.com", PaycoIdManager.getInstance().getLoginId());
        assertEquals("SIMPLE-TOKEN", AccountHelper.getToken("user@example.com"));

        SignInTestSupport.Call exchange = server.call("/member/token/exchange");
        assertNotNull(exchange);
        assertEquals("Bearer AT", exchange.authorization);
        // Rebuilds the expected signature as the client id, service provider code, nonce and
        // timestamp joined by newlines, then HMAC-SHA256 with the client secret as key.
        String signed = PaycoIdConfig.getClientId() + "\n" + PaycoIdConfig.getServiceProviderCode() + "\n"
                + exchange.params.get("nonce") + "\n" + exchange.params.get("timestamp");
        assertEquals(HmacUtils.getHmacSha256(PaycoIdConfig.getClientSecret(), signed), exchange.params.get("signature"));
    }

    @Test
    public void redirectWithForeignStateFailsWithoutSignIn() throws Exception {
        Activity activity = openLogin();

        // A state that was never sent must end the login with the LOGIN_FAIL result code before
        // any token request is made, which the null call check confirms.
        redirect(activity, "code=CODE1&state=not-the-one-sent");
        SignInTestSupport.waitFor(activity::isFinishing);

        assertEquals(AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode(), shadowOf(activity).getResultCode());
        assertEquals("", PaycoIdManager.getInstance().getAccessToken());
        assertEquals(null, server.call("/oauth2.0/token"));
    }

    @Test
    public void blankPageStartKeepsTheLoginOpen() throws Exception {
        Activity activity = openLogin();
        WebView webView = activity.findViewById(R.id.com_pridalio_android_paycoid_auth_webview);

        // A page start for about:blank must not be taken as a redirect or an error that closes the
        // login.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "about:blank", null);

        assertFalse(activity.isFinishing());
    }
}
