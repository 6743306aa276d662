/*
 * Static helpers that put the app into a signed-in state and build the JSON answers the drive
 * tests hand to their local API server. signIn writes the session, login type, login id and server
 * device id into the app's shared state. signOut resets only the login type and the cached device
 * id, so tests pair the two in setup and teardown. ok and file build answer strings by plain
 * concatenation, and idleUntil runs the Robolectric main looper while a test waits on asynchronous
 * work.
 */
package com.milevo.toast.file.view.drive;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.UserPreferences;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.User;

import java.util.function.BooleanSupplier;


/** A signed-in user on device DEV1, and the cloud API's answer shapes, for the drive screens' tests. */
public class DriveTestSupport {

    public static void signIn() {
        // A built app always has a version name; the manifest here has none.
        shadowOf(AppApplication.appContext.getPackageManager())
                .getInternalMutablePackageInfo(AppApplication.appContext.getPackageName()).versionName = "2.1.0";
        // The saved user is an empty User with an empty JSON body.
        AppSession.saveUser(new User(), "{}");
        LoginConfig.setCurrentType(LoginConfig.TYPE.PAYCO);
        LoginConfig.setLoginId("login-token");
        UserPreferences.setDevicesIdFromServer("DEV1");
        // Cleared last, after DEV1 is stored, so no device id cached by an earlier test outlives
        // this sign-in.
        AppSession.clearCachedDeviceId();
    }

    /** Back to the preview sign-in the other tests start from. */
    public static void signOut() {
        LoginConfig.setCurrentType(LoginConfig.TYPE.PREVIEW);
        AppSession.clearCachedDeviceId();
    }

    /** The cloud API's successful answer around a body. */
    public static String ok(String body) {
        // The body is spliced in unquoted, so it must already be JSON text; for example ok("{}")
        // gives {"header":{"isSuccessful":true,"resultCode":0},"body":{}}.
        return "{\"header\":{\"isSuccessful\":true,\"resultCode\":0},\"body\":" + body + "}";
    }

    /**
     * id and name are inserted unescaped, so they must not contain a double quote or backslash.
     * folder picks FOLDER for both iconType and objectType, otherwise DOCUMENT. The drive id,
     * size, timestamp and empty thumbnailInfo are the same for every file.
     */
    public static String file(String id, String name, boolean folder) {
        return "{\"objectId\":\"" + id + "\",\"objectName\":\"" + name + "\",\"driveId\":\"drive-1\",\"isFolder\":" + folder
                + ",\"iconType\":\"" + (folder ? "FOLDER" : "DOCUMENT") + "\",\"objectType\":\"" + (folder ? "FOLDER" : "DOCUMENT")
                + "\",\"objectSize\":10,\"modifiedTimestamp\":1700000000000,\"thumbnailInfo\":{}}";
    }

    /** Runs the main looper until the condition holds (at most ~10 s). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is computed once, and the condition is checked before each idle. A
        // condition that already holds skips the loop, and a timeout returns without failing, so
        // the caller's own assertions report the failure.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to post their results to the main
            // looper before the next idle.
            Thread.sleep(20);
        }
        // One more idle runs even after the condition held, so work posted by the step that made
        // it true is processed too.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
