/*
 * Shared setup for the share and search tests. signIn puts the process into a signed-in state
 * through AppSession and LoginConfig. idle and await run queued main-looper work so that answers
 * from the local server reach the views.
 */
package com.milevo.toast.file.view.drive.share;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.User;

import java.util.function.BooleanSupplier;

/** Signs user 7 in as LoginActivity leaves it, and waits on the main looper for Volley answers. */
public final class ShareTestSupport {
    /**
     * Prefix of a successful response. Callers append the body JSON plus one more brace to close
     * the envelope, hence the "}}" endings in the tests.
     */
    public static final String OK = "{\"header\":{\"isSuccessful\":true,\"resultCode\":0},\"body\":";

    private ShareTestSupport() {
    }

    public static void signIn() {
        // Gives the shadowed package info a version name before the app reads it.
        shadowOf(AppApplication.appContext.getPackageManager())
                .getInternalMutablePackageInfo(AppApplication.appContext.getPackageName()).versionName = "2.1.0";
        User user = new User();
        user.setUserNo(7);
        user.setDisplayId("me@test");
        AppSession.saveUser(user, "{\"userNo\":7,\"displayId\":\"me@test\"}");
        LoginConfig.setCurrentType(LoginConfig.TYPE.PAYCO);
        LoginConfig.setLoginId("login-token");
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to a minute, idling the looper between checks. A timeout does
        // not throw, so the caller's next assertion is what fails.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
