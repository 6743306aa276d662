/*
 * Opens the installed-apps screen from the device tab's apps tile, with usage access granted and
 * test apps installed. The first test uses each app's sheet and checks the system intents it
 * starts: app details and uninstall, both aimed at that package. The second feeds the storage
 * stats service one app's sizes and checks the size shown for that app. Each screen is built from
 * the intent the main activity recorded, because Robolectric does not start activities by itself.
 */
package com.milevo.toast.file.view.local.installedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.view.local.DeviceTab;
import com.milevo.toast.file.view.local.DeviceTestSupport;
import com.milevo.toast.file.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device tab's apps tile lists the installed apps; an app's sheet opens its details or its removal. */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppActivityTest {
    @Test
    public void appsTileListsInstalledAppsAndTheirSheetActs() throws Exception {
        // Granted before the tab opens, so the apps tile can read app data from the first load.
        DeviceTab.grantUsageAccess();
        DeviceTestSupport.installLaunchable("org.example.older", "Older", 1000L);
        DeviceTestSupport.installLaunchable("org.example.newer", "Newer", 5000L);
        MainActivity main = DeviceTab.open();
        DeviceTab.tap(main, main.getString(R.string.type_app));
        // The apps screen is built from the intent the tile's tap recorded.
        InstalledAppActivity screen = Robolectric.buildActivity(InstalledAppActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        DeviceTab.await(() -> DeviceTab.has(screen, "Newer") && DeviceTab.has(screen, "Older"));

        // A tap on the row opens that app's sheet, whose items are then tapped by their text.
        DeviceTab.click(DeviceTab.row(screen, "Older"));
        DeviceTab.tap(screen, screen.getString(R.string.detail_info));
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The intent's data is a package uri, whose scheme-specific part is the package name.
        assertEquals("org.example.older", details.getData().getSchemeSpecificPart());

        DeviceTab.click(DeviceTab.row(screen, "Newer"));
        DeviceTab.tap(screen, screen.getString(R.string.delete));
        Intent removal = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, removal.getAction());
        assertEquals("org.example.newer", removal.getData().getSchemeSpecificPart());
    }

    @Test
    public void appSizeCountsTheCacheOnceAsPartOfTheData() throws Exception {
        DeviceTab.grantUsageAccess();
        DeviceTestSupport.installLaunchable("org.example.sized", "Sized", 1000L);
        Application app = RuntimeEnvironment.getApplication();
        StorageStats stats = new StorageStats();
        // 10 MiB of code, 5 MiB of data, 2 MiB of cache; a shift by 20 multiplies by 1,048,576.
        stats.codeBytes = 10L << 20;
        stats.dataBytes = 5L << 20;
        stats.cacheBytes = 2L << 20;
        // Stats are stored per storage volume, package and user, so the key uses the installed
        // app's storageUuid and this process's user.
        shadowOf((StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE)).addStorageStats(
                app.getPackageManager().getApplicationInfo("org.example.sized", 0).storageUuid, "org.example.sized", Process.myUserHandle(), stats);
        MainActivity main = DeviceTab.open();
        DeviceTab.tap(main, main.getString(R.string.type_app));
        InstalledAppActivity screen = Robolectric.buildActivity(InstalledAppActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        DeviceTab.await(() -> DeviceTab.has(screen, "Sized"));

        // 15 MiB is code 10 plus data 5. The 2 MiB of cache counts as already inside the data;
        // adding it again would show 17 MiB.
        assertTrue(DeviceTab.has(screen, StringUtils.formatFileSize(15L << 20)));
    }
}
