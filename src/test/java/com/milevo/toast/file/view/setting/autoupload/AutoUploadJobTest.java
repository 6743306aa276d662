/*
 * End-to-end tests of automatic upload against the API server held by the PeerDevice.Server rule.
 * A user signs in, auto upload is turned on from this device's settings screen, and new files in
 * the camera folder must then appear in the account's drive. cameraWithAnOlderPhoto prepares
 * storage and the media provider, and setNetwork switches the reported network. takePhoto waits
 * for the upload pool to go idle, then stops and resumes the main screen around a new file.
 * uploaded and count read the server's drive tree under its lock. Every check polls through
 * ServerSignIn.idleUntil rather than sleeping, so the main looper keeps running while the app
 * works on other threads.
 */
package com.milevo.toast.file.view.setting.autoupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonRadioDialogFragment;
import com.milevo.toast.file.remote.PeerDevice;
import com.milevo.toast.file.updownload.autoupload.AutoUploadManager;
import com.milevo.toast.file.view.drive.ServerDrive;
import com.milevo.toast.file.view.drive.filelist.DriveJobOnServerTest;
import com.milevo.toast.file.view.local.DeviceDocuments;
import com.milevo.toast.file.view.local.DeviceTestSupport;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.login.ServerSignIn;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerType;
import com.milevo.toast.file.view.setting.CurrentDeviceInfoActivity;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import stubserver.DriveApi;

/** Auto upload, from the main screen on the server stand-in: turned on for the camera folder uploads a new photo. */
@RunWith(RobolectricTestRunner.class)
public class AutoUploadJobTest {
    /**
     * The rule owns the server for the test. stand.api.account looks up an account by user name
     * and login type; the assertions read that account's drives.
     */
    @Rule public PeerDevice.Server stand = new PeerDevice.Server();

    @Test
    public void autoUploadOnForTheCameraFolderUploadsTheNextPhoto() throws Exception {
        // Done before signing in, so files access and the media provider are already in place when
        // the main screen starts.
        File camera = cameraWithAnOlderPhoto();
        // The phone is on its home Wi-Fi (auto upload waits for Wi-Fi).
        setNetwork(ConnectivityManager.TYPE_WIFI);
        MainActivity main = ServerDrive.signIn("traveller");

        // The menu tab's "this device" row, its auto upload switch (and the switch's notice), its folder cell.
        CurrentDeviceInfoActivity settings = turnAutoUploadOn(main);
        ServerDrive.tapId(R.id.setting_cell_auto_upload_folder);
        AutoUploadSettingActivity folders = ServerDrive.next(settings, AutoUploadSettingActivity.class);
        RecyclerView rows = folders.findViewById(R.id.recyclerview);
        // More than one bound child shows the list has been filled before its rows are inspected.
        ServerSignIn.idleUntil("the folders", () -> rows.getChildCount() > 1);
        // Turned on for the first time, auto upload has chosen the camera folder (the first row, checked).
        assertEquals(true, rows.getChildAt(0).findViewById(R.id.checkbox).isSelected());
        assertEquals("/DCIM/Camera", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.folder_name_textview)).getText().toString());
        // Each child whose name text equals the camera path adds one; rows without that TextView
        // are skipped by the null check.
        int cameraRows = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView name = rows.getChildAt(i).findViewById(R.id.folder_name_textview);
            if (name != null && "/DCIM/Camera".contentEquals(name.getText())) cameraRows++;
        }
        assertEquals("the camera folder is listed once", 1, cameraRows);
        // Back is accepted here because a folder is chosen. closed waits for the folder screen to
        // finish before the settings screen is left too.
        folders.onBackPressed();
        ServerDrive.closed(folders);
        settings.onBackPressed();

        // The user leaves the app, takes a photo (a minute later) and comes back to it.
        takePhoto(main, camera, "new.jpg", 1);

        DriveApi.Drives drives = DriveApi.drives(stand.api.account("traveller", "payco"));
        // Polled after takePhoto's resume; the upload runs off the main thread, so the check
        // repeats until the node appears.
        ServerSignIn.idleUntil("the photo on the server", () -> uploaded(drives, "new.jpg") != null);
        // Compares the stored bytes with what takePhoto wrote: "the " followed by the file name.
        assertArrayEquals("the new.jpg".getBytes(), uploaded(drives, "new.jpg").bytes);
        assertEquals("the older photo stays on the phone only", null, uploaded(drives, "old.jpg"));

        // Later photos go up too: one after choosing Wi-Fi and mobile data, one back on Wi-Fi only.
        chooseNetwork(main, 1, false);
        takePhoto(main, camera, "second.jpg", 2);
        ServerSignIn.idleUntil("the second photo on the server", () -> uploaded(drives, "second.jpg") != null);
        chooseNetwork(main, 0, false);
        takePhoto(main, camera, "third.jpg", 3);
        ServerSignIn.idleUntil("the third photo on the server", () -> uploaded(drives, "third.jpg") != null);
        // Exactly one copy of each earlier photo: the later resume checks did not upload them a
        // second time.
        assertEquals(1, count(drives, "new.jpg"));
        assertEquals(1, count(drives, "second.jpg"));

        // On Wi-Fi only, a photo taken on mobile data waits for Wi-Fi, though "Data use" is on.
        chooseNetwork(main, 0, true);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        takePhoto(main, camera, "fourth.jpg", 4);
        // Three seconds of wall-clock time with the looper running, so an upload, had one started,
        // would have had time to reach the server before the null check.
        long until = System.currentTimeMillis() + 3000;
        ServerSignIn.idleUntil("a while on mobile data", () -> System.currentTimeMillis() > until);
        assertEquals(null, uploaded(drives, "fourth.jpg"));
        // Switching back to Wi-Fi, with no further resume, has to be enough for the waiting photo
        // to go up.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ServerSignIn.idleUntil("the fourth photo on the server", () -> uploaded(drives, "fourth.jpg") != null);

        // On Wi-Fi and mobile data, a photo taken on mobile data goes up at once, though "Data use" is off.
        chooseNetwork(main, 1, true);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        takePhoto(main, camera, "fifth.jpg", 5);
        ServerSignIn.idleUntil("the fifth photo on the server", () -> uploaded(drives, "fifth.jpg") != null);
    }

    @Test
    public void onMobileDataAnUploadGoesAfterTheWifiWarningAndANewPhotoStillWaitsForWifi() throws Exception {
        File camera = cameraWithAnOlderPhoto();
        // A plain file outside the camera folder, uploaded by hand rather than by auto upload.
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        Files.write(new File(download, "notes.txt").toPath(), "the notes".getBytes());
        // On mobile data, "Data use" off and auto upload (turned on for the camera folder) on "Wi-Fi only".
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        MainActivity main = ServerDrive.signIn("traveller");
        // Turns auto upload on and leaves the settings screen at once, so the network choice stays
        // as it was set when the switch was turned on.
        turnAutoUploadOn(main).onBackPressed();
        ServerSignIn.openDriveRoot(main);
        DriveApi.Drives drives = DriveApi.drives(stand.api.account("traveller", "payco"));

        // New, "Upload files", a file: the Wi-Fi warning; Cancel uploads nothing.
        uploadFile(main, "Download/notes.txt");
        // The warning is expected because Data use is off while on mobile data.
        ServerDrive.waitFor(main.getString(R.string.updownload_wifi_setting_message));
        ServerDrive.tap(main.getString(R.string.btn_cancel));
        // Waits long enough that a cancelled upload, had it gone ahead, would already be on the
        // server.
        long until = System.currentTimeMillis() + 3000;
        ServerSignIn.idleUntil("a while", () -> System.currentTimeMillis() > until);
        assertEquals(null, uploaded(drives, "notes.txt"));
        // Again, and OK: "Data use" on, the file goes up.
        uploadFile(main, "Download/notes.txt");
        ServerDrive.waitFor(main.getString(R.string.updownload_wifi_setting_message));
        ServerDrive.tap(main.getString(R.string.btn_ok));
        // After OK on the warning, the next dialog is confirmed with its duplicate_file_dialog_ok
        // button before the upload goes ahead.
        ServerDrive.tap(main.getString(R.string.duplicate_file_dialog_ok));
        ServerSignIn.idleUntil("the file on the server", () -> uploaded(drives, "notes.txt") != null);
        assertArrayEquals("the notes".getBytes(), uploaded(drives, "notes.txt").bytes);

        // With "Data use" on, a new photo waits for Wi-Fi, an upload goes at once.
        takePhoto(main, camera, "new.jpg", 1);
        Files.write(new File(download, "list.txt").toPath(), "the list".getBytes());
        uploadFile(main, "Download/list.txt");
        ServerSignIn.idleUntil("the list on the server", () -> uploaded(drives, "list.txt") != null);
        assertEquals(null, uploaded(drives, "new.jpg"));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ServerSignIn.idleUntil("the photo on the server", () -> uploaded(drives, "new.jpg") != null);
    }

    /** Files access granted; the camera folder, with an older photo, on the phone's storage; the media database. */
    private static File cameraWithAnOlderPhoto() throws Exception {
        DeviceTestSupport.grantAllFilesAccess();
        // The public folders (DCIM) are on the phone's storage, as on a phone (Robolectric puts them elsewhere).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        Files.write(new File(camera, "old.jpg").toPath(), "an older photo".getBytes());
        // Registers the test media database under the MediaStore authority, so the app's media
        // store queries reach it.
        Robolectric.setupContentProvider(DriveJobOnServerTest.MediaDatabase.class, MediaStore.AUTHORITY);
        return camera;
    }

    /** The menu tab's "this device" row, its auto upload switch (and the switch's notice). */
    private static CurrentDeviceInfoActivity turnAutoUploadOn(MainActivity main) throws Exception {
        CurrentDeviceInfoActivity settings = SettingTestSupport.openFromMenu(main, NavigationDrawerType.CURRENT_DEVICE_INFO,
                CurrentDeviceInfoActivity.class);
        // The switch opens a notice dialog; pressing its OK completes turning auto upload on.
        settings.findViewById(R.id.auto_upload_switch).performClick();
        SettingTestSupport.pressDialogOk(settings);
        return settings;
    }

    /** The drive's New, "Upload files", the file picked in the system's chooser. */
    private static void uploadFile(MainActivity main, String path) throws InterruptedException {
        // The floating button opens the New menu. The upload entry starts the document picker for
        // a result, which DeviceDocuments.pick answers with the file at the path.
        ServerDrive.tapId(R.id.floating_button);
        ServerDrive.tap(main.getString(R.string.menu_file_upload));
        DeviceDocuments.pick(main, shadowOf(main).getNextStartedActivityForResult().intent, path);
    }

    /** The network the phone is on (its internet access checked), as the system tells the app. */
    private static void setNetwork(int type) {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Marks the given type as the connected active network, then marks that active network as
        // validated. The broadcast and the idle after it let receivers run before the test goes
        // on.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities checked = ShadowNetworkCapabilities.newInstance();
        shadowOf(checked).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), checked);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The user leaves the app, takes a photo (some minutes later) and comes back to it. */
    private static void takePhoto(MainActivity main, File camera, String name, int minutes) throws Exception {
        // (a while after the last upload, whose task ends just after the server has the file: the app's check on coming
        // back starts no upload while one runs)
        long later = System.currentTimeMillis() + 2000;
        ServerSignIn.idleUntil("a while", () -> System.currentTimeMillis() > later);
        // Reads the private executor field of the AutoUploadManager singleton by reflection. The
        // field must keep the name executor and stay a ThreadPoolExecutor, or the lookup or the
        // cast fails.
        java.lang.reflect.Field executor = AutoUploadManager.class.getDeclaredField("executor");
        executor.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor uploads = (java.util.concurrent.ThreadPoolExecutor) executor.get(AutoUploadManager.getInstance());
        // No running task and an empty queue, so the previous upload has fully ended before the
        // activity is stopped.
        ServerSignIn.idleUntil("the last upload's task ended", () -> uploads.getActiveCount() == 0 && uploads.getQueue().isEmpty());
        // Stop, write the new file, then restart, start and resume, in the order the system uses
        // when the user comes back, so the check made on coming back sees the file.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        File photo = new File(camera, name);
        Files.write(photo.toPath(), ("the " + name).getBytes());
        // Dates the file minutes ahead of now; for example, 2 minutes puts it 120000 ms later. The
        // product is computed in long.
        photo.setLastModified(System.currentTimeMillis() + minutes * 60_000L);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    /**
     * This device's settings, the auto upload's network row, a choice in its radio dialog (0: Wi-Fi only); first the
     * "Data use" switch tapped (and its notice closed) if asked.
     */
    private static void chooseNetwork(MainActivity main, int row, boolean tapDataUse) throws Exception {
        CurrentDeviceInfoActivity settings = SettingTestSupport.openFromMenu(main, NavigationDrawerType.CURRENT_DEVICE_INFO,
                CurrentDeviceInfoActivity.class);
        if (tapDataUse) {
            // The Data use switch: a click toggles it, and only when the click leaves it checked
            // is a notice with OK expected.
            android.widget.CompoundButton dataUse = settings.findViewById(R.id.setting_item_network_switch);
            dataUse.performClick();
            if (dataUse.isChecked()) SettingTestSupport.pressDialogOk(settings);
        }
        settings.findViewById(R.id.setting_cell_auto_upload_network).performClick();
        // shown idles and finds the radio dialog fragment; row indexes follow the radio group's
        // child order.
        RadioGroup choices = SettingTestSupport.shown(settings, CommonRadioDialogFragment.class).requireView().findViewById(R.id.radio_group);
        choices.getChildAt(row).performClick();
        SettingTestSupport.pressDialogOk(settings);
        settings.onBackPressed();
    }

    private static int count(DriveApi.Drives drives, String name) {
        int n = 0;
        // Synchronizing on drives keeps this read of own().nodes from overlapping changes made
        // while holding the same lock; folders are not counted.
        synchronized (drives) {
            for (DriveApi.Node node : drives.own().nodes.values()) if (node.name.equals(name) && !node.folder) n++;
        }
        return n;
    }

    private static DriveApi.Node uploaded(DriveApi.Drives drives, String name) {
        // Returns the first file node with that name, or null. Folders are skipped, and the same
        // lock as in count guards the read.
        synchronized (drives) {
            for (DriveApi.Node n : drives.own().nodes.values()) if (n.name.equals(name) && !n.folder) return n;
        }
        return null;
    }
}
