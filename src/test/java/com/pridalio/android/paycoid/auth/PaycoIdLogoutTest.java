/*
 * Checks logout against a SignInTestSupport server that answers the logout call with success.
 * Before each test a login with token "AT" is seeded so there is something to revoke. The shared
 * listener writes "logout" or "fail" into a one-element array, which the tests poll.
 */
package com.pridalio.android.paycoid.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pridalio.android.paycoid.OnLogoutListener;
import com.pridalio.android.paycoid.PaycoIdError;
import com.pridalio.android.paycoid.PaycoIdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Logout revokes the token at the ID server and clears the local login; a network failure keeps
 * the login and reports onFail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaycoIdLogoutTest {
    private SignInTestSupport server;
    /**
     * A one-element array so the anonymous listener can record its outcome where the tests read
     * it.
     */
    private final String[] outcome = new String[1];
    private final OnLogoutListener listener = new OnLogoutListener() {
        @Override
        public void onLogout() {
            outcome[0] = "logout";
        }

        @Override
        public void onFail(PaycoIdError error) {
            outcome[0] = "fail";
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new SignInTestSupport()
                .route("POST /oauth2.0/logout", call -> "{\"rtn_cd\":\"0\",\"rtn_data\":{\"loginStatus\":\"0\"}}");
        server.initSdk();
        // The seeded access token "AT" is what the logout request must carry and what a failed
        // logout must leave in place.
        PaycoIdInstance.getInstance().setLoginData("AT", 3600, "RT", "user@example.com");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logoutRevokesTokenAndClearsLogin() throws Exception {
        PaycoIdManager.getInstance().logout(listener);
        SignInTestSupport.waitFor(() -> outcome[0] != null);

        assertEquals("logout", outcome[0]);
        // A cleared login reads as an empty string, not null.
        assertEquals("", PaycoIdManager.getInstance().getAccessToken());
        SignInTestSupport.Call call = server.call("/oauth2.0/logout");
        assertEquals("AT", call.params.get("access_token"));
        assertEquals(PaycoIdConfig.getClientSecret(), call.params.get("client_secret"));
    }

    @Test
    public void networkFailureKeepsLogin() throws Exception {
        // Stopping the server first makes the request fail at the network level, so onFail fires,
        // the token stays, and no call is recorded.
        server.stop();
        PaycoIdManager.getInstance().logout(listener);
        SignInTestSupport.waitFor(() -> outcome[0] != null);

        assertEquals("fail", outcome[0]);
        assertEquals("AT", PaycoIdManager.getInstance().getAccessToken());
        assertTrue(server.calls.isEmpty());
    }
}
