package com.milevo.toast.file.view.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Signs a user in as LoginActivity leaves it; waits for the server's answers while the main looper's clock runs. */
public final class SettingTestSupport {
    public static final String OK = "{\"header\":{\"isSuccessful\":true,\"resultCode\":0},\"body\":";

    private SettingTestSupport() {
    }

    public static void signIn() {
        shadowOf(AppApplication.appContext.getPackageManager())
                .getInternalMutablePackageInfo(AppApplication.appContext.getPackageName()).versionName = "2.1.0";
        User user = new User();
        user.setUserNo(7);
        user.setDisplayId("me@test");
        AppSession.saveUser(user, "{\"userNo\":7,\"displayId\":\"me@test\"}");
        LoginConfig.setCurrentType(LoginConfig.TYPE.PAYCO);
        LoginConfig.setLoginId("login-token");
    }

    /** What the user grants in the system's "all files access" page. */
    public static void grantAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("primary");
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** All files access not (yet) granted. */
    public static void denyAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("primary");
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    /** Presses OK on the dialog fragment the activity shows (waiting for it to open). */
    public static void pressDialogOk(FragmentActivity activity) throws InterruptedException {
        pressDialogButton(activity, R.id.ok_button);
    }

    public static void pressDialogButton(FragmentActivity activity, int buttonId) throws InterruptedException {
        View[] button = new View[1];
        await(() -> (button[0] = dialogButton(activity, buttonId)) != null);
        if (button[0] == null) throw new AssertionError("no dialog shown: " + activity.getSupportFragmentManager().getFragments());
        button[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialogButton(FragmentActivity activity, int buttonId) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            View button = fragment.getView() == null ? null : fragment.getView().findViewById(buttonId);
            if (fragment instanceof DialogFragment && fragment.isAdded() && button != null) return button;
        }
        return null;
    }

    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
