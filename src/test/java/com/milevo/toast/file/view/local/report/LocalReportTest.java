/*
 * Opens the device tab's storage report rows over files and apps made for the test. It checks that
 * large files keep big.mp4 and drop small.mp4. It checks that duplicates list two pairs of
 * identical files but not a same-size file with other bytes, and that no cache folders row is
 * offered. It walks the usage-access request from the unused apps row and back, then checks that
 * an app idle for 400 days is listed. The second test checks that select all stops at 1000 apps.
 * backToTab returns to the tab between reports and waits for the report rows to show again.
 */
package com.milevo.toast.file.view.local.report;

import static com.milevo.toast.file.view.local.DeviceTab.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.drive.filelist.DriveJobOnServerTest;
import com.milevo.toast.file.view.local.DeviceTab;
import com.milevo.toast.file.view.local.DeviceTestSupport;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.tab.current.CurrentDeviceTabFragment;
import com.milevo.toast.file.view.setting.permission.PermissionAgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;

/** The device tab's storage report rows: large files, duplicate files, and unused apps once usage access is given. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalReportTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** Back presses (the first one leaves the report's select mode) until the device tab shows again. */
    private static void backToTab(MainActivity main) throws InterruptedException {
        // Three presses at most: one may leave select mode, one leaves the report, and one is
        // spare.
        for (int i = 0; i < 3 && !(DeviceTab.current(main) instanceof CurrentDeviceTabFragment); i++) {
            main.onBackPressed();
            DeviceTab.idle();
        }
        // Waits for a report row, not just the fragment, so the next tap finds its text.
        DeviceTab.await(() -> DeviceTab.has(main, main.getString(R.string.unused_app_title)));
    }

    @Test
    public void reportRowsShowLargeFilesAndUnusedApps() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Movies").mkdirs();
        try (RandomAccessFile big = new RandomAccessFile(new File(root, "Movies/big.mp4"), "rw")) {
            // Sets the length without writing data, giving a 150 MiB file cheaply; small.mp4 is
            // only 1 KiB.
            big.setLength(150L << 20);
        }
        Files.write(new File(root, "Movies/small.mp4").toPath(), new byte[1024]);
        // Two pairs of copies, and a photo of the same size as one pair with other bytes; the media database indexes them.
        for (String folder : new String[]{"Pictures", "Download", "Documents"}) new File(root, folder).mkdirs();
        Files.write(new File(root, "Pictures/beach.jpg").toPath(), "sunny beach photo".getBytes());
        Files.write(new File(root, "Download/beach.jpg").toPath(), "sunny beach photo".getBytes());
        Files.write(new File(root, "Pictures/dunes.jpg").toPath(), "sandy dunes photo".getBytes());
        Files.write(new File(root, "Documents/notes.txt").toPath(), "meeting at nine".getBytes());
        Files.write(new File(root, "Download/notes.txt").toPath(), "meeting at nine".getBytes());
        // Registers the test's media database under MediaStore's authority, so the duplicate
        // report's queries reach these files.
        Robolectric.setupContentProvider(DriveJobOnServerTest.MediaDatabase.class, MediaStore.AUTHORITY);
        long now = System.currentTimeMillis();
        DeviceTestSupport.installLaunchable("org.example.fresh", "Fresh", now - DAY);
        // Installed 400 days ago against Fresh's one day; only Idle is expected in the unused
        // list.
        DeviceTestSupport.installLaunchable("org.example.idle", "Idle", now - 400 * DAY);
        MainActivity main = DeviceTab.open();

        tap(main, main.getString(R.string.massive_file_title));
        DeviceTab.await(() -> DeviceTab.has(main, "big.mp4") && !DeviceTab.has(main, "small.mp4"));
        backToTab(main);
        // The duplicate files row opens its report (its loading view once threw on inflation): the two pairs, not the other photo.
        tap(main, main.getString(R.string.duplicate_file_title));
        DeviceTab.await(() -> DeviceTab.has(main, "beach.jpg"));
        // Each pair under its header: two headers, four files and the list's footer.
        RecyclerView pairs = DeviceTab.current(main).getView().findViewById(R.id.recyclerview);
        // 2 headers + 4 files + 1 footer = 7 items.
        DeviceTab.await(() -> pairs.getAdapter().getItemCount() == 7);
        // Brings the last rows into view so the notes.txt pair is bound and shown.
        pairs.scrollToPosition(6);
        DeviceTab.await(() -> DeviceTab.has(main, "notes.txt"));
        // dunes.jpg has the same 17-byte size as beach.jpg but other bytes, so size alone does not
        // make a duplicate.
        assertFalse(DeviceTab.has(main, "dunes.jpg"));
        backToTab(main);

        // Android 8 and later keep other apps' data folders closed: the report offers no cache folders row.
        assertFalse(DeviceTab.has(main, main.getString(R.string.cache_folder_title)));

        // Unused apps need usage access: the row first asks for it, on the permission screen.
        tap(main, main.getString(R.string.unused_app_title));
        DeviceTab.leaveMain();
        // The row starts the permission screen for a result, and the test plays that screen by
        // hand.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        PermissionAgreementActivity ask = Robolectric.buildActivity(PermissionAgreementActivity.class, asked.intent).setup().get();
        DeviceTab.idle();
        // Why and what: usage access's own page.
        DeviceTab.find(ask, ask.getString(R.string.description_permission_usage_access));
        DeviceTab.tapId(ask, R.id.btn_request_permission);
        ShadowActivity.IntentForResult settings = shadowOf(ask).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        // Access is granted while the settings page is "open", so the permission screen finds it
        // on return.
        DeviceTab.grantUsageAccess();
        // The settings page gives back RESULT_CANCELED, yet the screen still finishes, because
        // access is now granted.
        shadowOf(ask).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ask.isFinishing());
        // The permission screen's own result code and intent are handed back to the main activity,
        // as the system would do.
        shadowOf(main).receiveResult(asked.intent, shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
        DeviceTab.backToMain();
        // Back on the tab, the row measures the unused apps again (the tab's refresh is posted, up to 3 s later when
        // the storage rows changed); the report opens once it has.
        View unusedRow = (View) DeviceTab.find(main, main.getString(R.string.unused_app_title)).getParent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The row's loading bar hides once the new count is ready; tapping earlier could open a
        // stale report.
        DeviceTab.await(() -> unusedRow.findViewById(R.id.common_loading_bar2).getVisibility() != View.VISIBLE);

        tap(main, main.getString(R.string.unused_app_title));
        // The fresh app drops out and the one idle for 400 days shows.
        DeviceTab.await(() -> DeviceTab.has(main, "Idle") && !DeviceTab.has(main, "Fresh"));
    }

    @Test
    public void selectAllOverMoreThan1000UnusedAppsClearsOnTheSecondPress() throws Exception {
        long now = System.currentTimeMillis();
        // Names Idle 0000 to Idle 1000: 1001 apps, all idle for 400 days, one past the selection
        // limit.
        for (int i = 0; i < 1001; i++) {
            DeviceTestSupport.installLaunchable(String.format("org.example.idle%04d", i), String.format("Idle %04d", i), now - 400 * DAY);
        }
        DeviceTab.grantUsageAccess();
        MainActivity main = DeviceTab.open();
        tap(main, main.getString(R.string.unused_app_title));
        DeviceTab.await(() -> DeviceTab.has(main, "Idle 0000"));
        // The select bar's title shows how many items are selected, so each press is checked
        // through it.
        TextView title = main.findViewById(R.id.top_select_mode_bar).findViewById(R.id.title_textview);

        // The first press selects the first 1000 apps, the most a selection holds; the second clears them.
        DeviceTab.tapId(main, R.id.select_all_toggle_button);
        // The count reads 1000, not 1001: the press selects up to the limit and no further.
        assertEquals(main.getString(R.string.select_mode_title, 1000), title.getText().toString());
        DeviceTab.tapId(main, R.id.select_all_toggle_button);
        // With a selection already made, the second press clears it instead of selecting more.
        assertEquals(main.getString(R.string.select_mode_title_none), title.getText().toString());
    }
}
