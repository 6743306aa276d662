/*
 * Drives the sign-in screen through its other sign-in buttons under Robolectric, idling the main
 * looper after each tap so posted work and started screens settle before any check. setUp resets
 * the static login state in LoginConfig and AppPreferences, which every test reads, so a value
 * left by an earlier test can't change what appears. The cancel test taps two buttons in turn and
 * checks after each with assertBackOnSignIn. The Apple test starts the ApiServer, does the
 * WebView's part itself by fetching the page and its form answer, hands the result back to the
 * sign-in screen, and stops the server in finally.
 */
package com.milevo.toast.file.view.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.FacebookActivity;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.view.WebViewActivity;
import com.milevo.toast.file.view.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ApiServer;

/** Sign-in: the sign-in screen's other services, each from its button. */
@RunWith(RobolectricTestRunner.class)
public class SignInOptionsTest {

    @Before
    public void setUp() {
        // Clears any login id and type left by an earlier test and fixes the tutorial flag, so
        // every test starts from the same signed-out state.
        LoginConfig.setLoginId(null);
        LoginConfig.setCurrentType(LoginConfig.TYPE.NONE);
        AppPreferences.setTutorialNew(false);
    }

    /**
     * An abandoned sign-in shows three ways: the payco_login_btn is still shown, nothing is logged
     * in, and no further screen was started; getNextStartedActivity also removes what it returns,
     * so later checks see only newer starts.
     */
    private static void assertBackOnSignIn(LoginActivity login) {
        assertTrue(login.findViewById(R.id.payco_login_btn).isShown());
        assertFalse(LoginConfig.isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void naverAndFacebookSignInsThatEndCancelledStayOnSignIn() throws Exception {
        // openSignIn from LoginPreviewTest returns the LoginActivity that the rest of the test
        // taps on.
        LoginActivity login = LoginPreviewTest.openSignIn();

        // Naver: the stand-in SDK answers as a cancelled sign-in.
        login.findViewById(R.id.naver_login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertBackOnSignIn(login);

        // Facebook: its SDK opens its own screen for Facebook's host; the user comes back without signing in.
        login.findViewById(R.id.facebook_login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Facebook screen is started for a result; its intent is kept so that receiveResult
        // can match the cancel to it.
        ShadowActivity.IntentForResult toFacebook = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(toFacebook);
        assertEquals(FacebookActivity.class.getName(), toFacebook.intent.getComponent().getClassName());
        // The same start is also queued as a plain started activity; draining it here keeps
        // assertBackOnSignIn's null check from failing on this leftover.
        shadowOf(login).getNextStartedActivity();
        // Plays the user backing out of the Facebook screen: RESULT_CANCELED with no data intent.
        shadowOf(login).receiveResult(toFacebook.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertBackOnSignIn(login);
    }

    /**
     * Reads a whole response body as UTF-8; try-with-resources closes the stream even when reading
     * throws.
     */
    private static String read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void appleSignInEndsSignedInOnTheMainScreen() throws Exception {
        // The server must be up before the sign-in screen opens; finally stops it even when an
        // assertion fails, so the next test can start its own.
        ApiServer server = ApiServer.start();
        try {
            LoginActivity login = LoginPreviewTest.openSignIn();
            login.findViewById(R.id.apple_login_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult toApple = shadowOf(login).getNextStartedActivityForResult();
            // Drained for the same reason as in the cancel test: the start is recorded both
            // for-result and plain.
            shadowOf(login).getNextStartedActivity();
            assertEquals(13000, toApple.requestCode);

            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, toApple.intent).setup().get();
            WebView view = web.findViewById(R.id.webview);
            // Robolectric's WebView loads nothing, so the test only waits until a URL has been
            // requested and then fetches that URL itself.
            ServerSignIn.idleUntil("Apple's page", () -> shadowOf(view).getLastLoadedUrl() != null);
            // What the WebView does: shows the page (through the login bridge), sends its form with the user's
            // Apple ID and runs the script of the answer, which hands the app its sign-in.
            URL page = new URL(shadowOf(view).getLastLoadedUrl());
            // The form's action is taken out with a regex and resolved against the page's URL,
            // which works whether it is relative or absolute; id=apple-user supplies the Apple ID
            // the user would enter.
            Matcher form = Pattern.compile("<form method=\"get\" action=\"([^\"]+)\">").matcher(read(page));
            assertTrue(form.find());
            String answer = read(new URL(page, form.group(1) + "?id=apple-user"));
            // The answer's script must call ClientOS.onSuccess with a quoted argument; that
            // argument is passed to the interface the WebView registered under ClientOS, as the
            // script would, and on a miss the whole answer is printed.
            Matcher script = Pattern.compile("ClientOS\\.onSuccess\\(\"([^\"]*)\"\\)").matcher(answer);
            assertTrue(answer, script.find());
            ((WebViewActivity.WebAppInterface) shadowOf(view).getJavascriptInterface("ClientOS")).onSuccess(script.group(1));
            assertTrue(web.isFinishing());
            // The web screen's own result code and intent are fed to the sign-in screen as its
            // activity result.
            shadowOf(login).receiveResult(toApple.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

            // The sign-in then finishes against the server on its own time; peek waits without
            // taking the start, leaving it queued for the next line.
            ServerSignIn.idleUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
            Intent toMain = shadowOf(login).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
            assertEquals(LoginConfig.TYPE.APPLEID, LoginConfig.getCurrentType());
            assertTrue(LoginConfig.isLoggedIn());
            // The audio player's media service isn't part of this; its binding fails as it may on a device.
            shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.media.browse.MediaBrowserService");
            Robolectric.buildActivity(MainActivity.class, toMain).setup();
        } finally {
            server.stop();
        }
    }
}
