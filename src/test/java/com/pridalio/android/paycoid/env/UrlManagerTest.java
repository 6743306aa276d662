/*
 * Checks that after initSdk the SDK's URL builders put the login, find-ID, terms and member-API
 * addresses under the local server's baseUrl with the expected query parameters. Each test starts
 * a fresh server and SDK in setUp and stops the server in tearDown.
 */
package com.pridalio.android.paycoid.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.auth.PaycoIdConstants;
import com.pridalio.android.paycoid.auth.SignInTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlManagerTest {
    private SignInTestSupport server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test gets a new random port, and initSdk repoints the SDK at it.
        server = new SignInTestSupport();
        server.initSdk();
    }

    @After
    public void tearDown() {
        // Frees the port and the server thread so listeners do not pile up across tests.
        server.stop();
    }

    @Test
    public void baseUrlsPointAtThisMachine() {
        Application app = RuntimeEnvironment.getApplication();
        // Reads through the application's own resources, not the wrapped context given to the SDK,
        // so this sees the packaged value with its fixed port rather than server.baseUrl.
        assertEquals("http://127.0.0.1:8480/", app.getString(R.string.com_pridalio_android_paycoid_id_url_alpha));
        assertEquals("http://127.0.0.1:8480/", app.getString(R.string.com_pridalio_android_paycoid_api_url_real));
    }

    @Test
    public void loginUrlCarriesClientRedirectAndState() {
        Uri uri = UrlManager.getAuthLoginUrl("SPC", "CID", PaycoIdConstants.AUTH_REDIRECT_URI, "Y", "en_US", "st4te");

        // Clearing the query leaves scheme, host, port and path, showing that the authorize
        // endpoint sits directly under baseUrl.
        assertEquals(server.baseUrl + "oauth2.0/authorize", uri.buildUpon().clearQuery().build().toString());
        assertEquals("code", uri.getQueryParameter("response_type"));
        assertEquals("SPC", uri.getQueryParameter("serviceProviderCode"));
        assertEquals("CID", uri.getQueryParameter("client_id"));
        assertEquals(PaycoIdConstants.AUTH_REDIRECT_URI, uri.getQueryParameter("redirect_uri"));
        assertEquals("en_US", uri.getQueryParameter("locale"));
        assertEquals("st4te", uri.getQueryParameter("state"));
    }

    @Test
    public void findIdPageReturnsToTheLoginUrl() {
        String login = UrlManager.getAuthLoginUrl("SPC", "CID", PaycoIdConstants.AUTH_REDIRECT_URI, "Y", "ko_KR", "s").toString();
        Uri uri = UrlManager.getAuthFindIdUrl("SPC", login, "ko_KR");

        assertTrue(uri.toString().startsWith(server.baseUrl + "findId?"));
        // getQueryParameter decodes its result, so an exact match shows the whole login URL was
        // encoded into nextURL and came back intact.
        assertEquals(login, uri.getQueryParameter("nextURL"));
    }

    @Test
    public void termsUrlEndsAtTheAgreementCallback() {
        Uri uri = Uri.parse(UrlMakeHelper.getTermsUrl("T0KEN", "en_US"));

        assertEquals("T0KEN", uri.getQueryParameter("termsToken"));
        assertEquals(PaycoIdConstants.AUTH_AGREEMENT_REDIRECT_URI, uri.getQueryParameter("nextURL"));
        // The member API path is appended to the same base with no extra slash.
        assertEquals(server.baseUrl + "member/profile", UrlManager.getMemberApiUrl("member/profile"));
    }
}
