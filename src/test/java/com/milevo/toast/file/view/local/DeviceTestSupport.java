/*
 * Sets up a preview sign-in, app-op grants and installed apps for device-side tests, through
 * Robolectric's shadows on the current test's application. signIn clears the login id, saves an
 * empty user, switches to the preview login type and makes the media browser action unbindable.
 * The two grants set their app-op modes to allowed. installLaunchable registers a package together
 * with a launcher activity. Each helper stands alone and can be called in any order.
 */
package com.milevo.toast.file.view.local;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.os.storage.StorageManager;


import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;


/** Preview sign-in (as AppStartTest does it) and the all-files access the device-side screens need. */
public final class DeviceTestSupport {
    public static void signIn() {
        LoginConfig.setLoginId(null);
        // An empty user, saved with "{}" as its data, before the login type is switched to
        // PREVIEW.
        AppSession.saveUser(new User(), "{}");
        LoginConfig.setCurrentType(LoginConfig.TYPE.PREVIEW);
        // The audio player's media service isn't under test here.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.media.browse.MediaBrowserService");
    }

    /** What the user grants in the system's "all files access" page. */
    public static void grantAllFilesAccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Keyed by the application's uid, the same key DeviceTab.deviceStorage uses for this op,
        // so the later call of the two decides the mode.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Usage access, as granted in the system's settings page. */
    public static void grantUsageAccess() {
        Application app = RuntimeEnvironment.getApplication();
        // Keyed by Process.myUid(), as DeviceTab does for this op.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** An installed app with a launcher entry. */
    public static void installLaunchable(String packageName, String label, long installedAt) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = installedAt;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The path is built from the package name, so com.example.app gives
        // /data/app/com.example.app/base.apk; no file is written there.
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        pm.installPackage(info);
        // The activity is named after the package plus ".Main"; with a MAIN action and LAUNCHER
        // category filter it answers launcher-intent queries.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }
}
