/*
 * Robolectric tests that drive the app's screens against a peer device held by a rule-backed
 * server, checking that files move between this device and the peer in both directions and open in
 * its viewers. Most tests start with tabletFiles: it writes notes.txt into the peer's folder,
 * signs in, waits for the relay socket, builds the PeerDevice, and walks the device list to the
 * peer's file list. The tablet field is shared with the After method, which closes it when a test
 * built one. Waits go through ServerSignIn.idleUntil, each labelled by what it waits for. The last
 * test instead seeds Realm records and the device state directly.
 */
package com.milevo.toast.file.view.remote;

import static com.milevo.toast.file.view.remote.RemoteDevicesTest.find;
import static com.milevo.toast.file.view.remote.RemoteDevicesTest.row;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;


import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.PeerDevice;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.rtcs.RtcsClient;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.model.DownloadItem;
import com.milevo.toast.file.updownload.model.RemoteUploadDevice;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.drive.ServerDrive;
import com.milevo.toast.file.view.local.DeviceDocuments;
import com.milevo.toast.file.view.local.DeviceTab;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.remote.file.RemoteFileViewerActivity;
import com.milevo.toast.file.view.remote.photoviewer.RemotePhotoViewerActivity;
import com.milevo.toast.file.view.updownload.download.DownloadListActivity;
import com.milevo.toast.file.view.updownload.remoteupload.RemoteUploadListActivity;
import com.milevo.toast.file.view.updownload.upload.UploadListActivity;
import com.milevo.toast.file.view.main.login.ServerSignIn;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import io.realm.Realm;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Transfers: files between this device and another of the user's, from the other device's file list, through the relay. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTransfersTest {
    /**
     * Each test gets fresh folders, so files written for the peer never carry over from one test
     * to the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The rule's api registers the account "dee" and backs the PeerDevice built in tabletFiles.
     */
    @Rule public PeerDevice.Server stand = new PeerDevice.Server();

    /**
     * Set only by tabletFiles, so it stays null in tests that never call it; that is why
     * closeTablet checks for null.
     */
    private PeerDevice tablet;

    @After
    public void closeTablet() {
        if (tablet != null) tablet.close();
    }

    /** Signs in, and opens the tablet's files (its folder holds notes.txt) from the device list. */
    private RemoteActivity tabletFiles(File folder) throws Exception {
        // "hello" is 5 bytes, which is the length the download test waits for.
        Files.write(new File(folder, "notes.txt").toPath(), "hello".getBytes());
        DeviceTab.deviceStorage();
        MainActivity main = ServerSignIn.signIn("dee", a -> { });
        // The tablet is built only after this device's relay socket is connected, so both are on
        // the relay before the device list opens.
        ServerSignIn.idleUntil("this device on the relay", () -> RtcsClient.getInstance().isSocketConnected());
        // Uses the same account name "dee" as the sign-in above.
        tablet = new PeerDevice(stand.api, stand.api.account("dee", "payco"), "Tablet", folder);
        RemoteActivity remote = RemoteDevicesTest.openDeviceList(main).get();
        // The device row is found by its tag being a Device; the storage entry below is found by
        // its GATHER_TYPE.FILE_LIST tag.
        ServerSignIn.idleUntil("the tablet listed", () -> find(remote, v -> v.getTag() instanceof Device) != null);
        find(remote, v -> v.getTag() instanceof Device).performClick();
        // The click shows a dialog, and it must be confirmed before the storage entry appears.
        SettingTestSupport.pressDialogOk(remote);
        ServerSignIn.idleUntil("the tablet's storage", () -> RemoteDevicesTest.idle(remote)
                && find(remote, v -> v.getTag() == GATHER_TYPE.FILE_LIST) != null);
        find(remote, v -> v.getTag() == GATHER_TYPE.FILE_LIST).performClick();
        // Returns only once the notes.txt row is shown, so callers can use row(remote,
        // "notes.txt") right away.
        ServerSignIn.idleUntil("the tablet's files", () -> row(remote, "notes.txt") != null);
        return remote;
    }

    @Test
    public void aFileOfTheOtherDeviceIsDownloadedFromItsActionSheet() throws Exception {
        RemoteActivity remote = tabletFiles(tmp.newFolder("tablet"));
        // The row's action button opens its sheet, and the sheet's Download entry is then tapped
        // by its text.
        DeviceTab.click(row(remote, "notes.txt").findViewById(R.id.action_button));
        DeviceTab.tap(remote, remote.getString(R.string.download));
        File got = new File(AppSession.getDownloadPath(), "notes.txt");
        // Waits on the length, 5 bytes for "hello", rather than on the file existing, because a
        // partly written file already exists.
        ServerSignIn.idleUntil("the file on this device", () -> got.length() == 5);
        assertEquals("hello", new String(Files.readAllBytes(got.toPath())));
        // The download list the app opened shows it (the app opens it after the download began: it may come later).
        ServerSignIn.idleUntil("the download list opened", () -> shadowOf(remote).peekNextStartedActivity() != null);
        Intent toList = shadowOf(remote).getNextStartedActivity();
        assertEquals(DownloadListActivity.class.getName(), toList.getComponent().getClassName());
        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class, toList).setup().get();
        // The COMPLETE label is taken from the message array at the enum's ordinal, so the array
        // must stay in StatusConfig.STATUS order.
        String ended = list.getResources().getStringArray(R.array.download_list_status_message)[StatusConfig.STATUS.COMPLETE.ordinal()];
        ServerSignIn.idleUntil("the download ended", () -> DeviceTab.has(list, "notes.txt") && DeviceTab.has(list, ended));
    }

    @Test
    public void twoFilesOfTheOtherDeviceSelectedByALongPressAndATapAreDownloadedAtOnceFromTheBottomBar() throws Exception {
        File folder = tmp.newFolder("tablet");
        Files.write(new File(folder, "plan.txt").toPath(), "the plan".getBytes());
        RemoteActivity remote = tabletFiles(folder);
        // The long press enters select mode, the tap on plan.txt adds it, and a title formatted
        // with 2 shows that both are selected.
        row(remote, "notes.txt").performLongClick();
        ServerSignIn.idleUntil("select mode", () -> remote.findViewById(R.id.top_select_mode_bar).isShown());
        DeviceTab.click(row(remote, "plan.txt"));
        ServerSignIn.idleUntil("both selected", () -> DeviceTab.has(remote, remote.getString(R.string.select_mode_title, 2)));
        DeviceTab.tap(remote, remote.getString(R.string.download));
        File notes = new File(AppSession.getDownloadPath(), "notes.txt");
        File plan = new File(AppSession.getDownloadPath(), "plan.txt");
        // 5 and 8 are the byte lengths of "hello" and "the plan".
        ServerSignIn.idleUntil("both files on this device", () -> notes.length() == 5 && plan.length() == 8);
        assertEquals("hello", new String(Files.readAllBytes(notes.toPath())));
        assertEquals("the plan", new String(Files.readAllBytes(plan.toPath())));
    }

    @Test
    public void aFileOfThisDeviceIsUploadedToTheOtherDeviceFromItsFolder() throws Exception {
        File folder = tmp.newFolder("tablet");
        RemoteActivity remote = tabletFiles(folder);
        // The path under external storage matches the "Download/memo.txt" that the chooser answer
        // picks below.
        File memo = new File(Environment.getExternalStorageDirectory(), "Download/memo.txt");
        memo.getParentFile().mkdirs();
        Files.write(memo.toPath(), "from the phone".getBytes());
        // The float button's "Upload files" opens the system's chooser, which hands back the picked document.
        DeviceTab.click(remote.findViewById(R.id.floating_button));
        DeviceTab.tap(remote, remote.getString(R.string.menu_file_upload));
        // Takes the chooser intent the float menu started; DeviceDocuments.pick answers it with
        // that document.
        ShadowActivity.IntentForResult chooser = shadowOf(remote).getNextStartedActivityForResult();
        DeviceDocuments.pick(remote, chooser.intent, "Download/memo.txt");
        // It reaches the tablet through a repository; the upload list the app opened shows it ended.
        File got = new File(folder, "memo.txt");
        // 14 is the byte length of "from the phone".
        ServerSignIn.idleUntil("the file on the tablet", () -> got.length() == 14);
        assertEquals("from the phone", new String(Files.readAllBytes(got.toPath())));
        // A one-element array lets the lambda keep the intent it took, because a lambda cannot
        // assign a local variable.
        Intent[] toList = new Intent[1];
        ServerSignIn.idleUntil("the upload list opened", () -> // past the chooser
                (toList[0] = shadowOf(remote).getNextStartedActivity()) != null && toList[0].getComponent() != null);
        assertEquals(UploadListActivity.class.getName(), toList[0].getComponent().getClassName());
        UploadListActivity list = Robolectric.buildActivity(UploadListActivity.class, toList[0]).setup().get();
        // The upload list reads its ended label from the download status array, at the same
        // COMPLETE ordinal.
        String ended = list.getResources().getStringArray(R.array.download_list_status_message)[StatusConfig.STATUS.COMPLETE.ordinal()];
        ServerSignIn.idleUntil("the upload ended", () -> DeviceTab.has(list, "memo.txt") && DeviceTab.has(list, ended));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageOfTheOtherDeviceOpensInThePhotoViewerAndThenAFileInTheFileViewer() throws Exception {
        File folder = tmp.newFolder("tablet");
        // Two images of different colours; sun.png's 0xFFFF00 is what the paged-to photo must
        // show.
        Files.write(new File(folder, "dot.png").toPath(), ServerDrive.png(0xFF0000));
        Files.write(new File(folder, "sun.png").toPath(), ServerDrive.png(0xFFFF00));
        RemoteActivity remote = tabletFiles(folder);
        // Drains the intents started during setup, so the next one taken is the viewer's.
        while (shadowOf(remote).getNextStartedActivity() != null) { } // the screens opened before
        row(remote, "dot.png").performClick();
        RemotePhotoViewerActivity photo = ServerDrive.next(remote, RemotePhotoViewerActivity.class);
        // The page hands the fetched image to its view; paged to the tablet's other photo, the page fetches it and the
        // screen shows it.
        SubsamplingScaleImageView image = photo.findViewById(R.id.subsamplingscale_imageview);
        ServerSignIn.idleUntil("the image fetched from the tablet and set on the page", image::hasImage);
        // Checks that the other page shows 0xFFFF00, the colour of sun.png.
        ServerDrive.photoShown(photo, ServerDrive.otherPage(photo), "remote-photo-viewer", 0xFFFF00);
        photo.onBackPressed();
        ServerDrive.closed(photo);
        // The file viewer, left for another app while the file is fetched, shows it on coming back.
        row(remote, "notes.txt").performClick();
        Intent toFile = opened(remote);
        assertEquals(RemoteFileViewerActivity.class.getName(), toFile.getComponent().getClassName());
        ActivityController<RemoteFileViewerActivity> viewer =
                Robolectric.buildActivity(RemoteFileViewerActivity.class, toFile).create().start().resume().pause().stop();
        // A non-null cache path for "/ES" and notes.txt is the sign that the fetch ended.
        ServerSignIn.idleUntil("the file fetched", () -> UpDownloadConfig.getRemoteCachePath("/ES", "notes.txt") != null);
        // Restarting from the stopped state is the return the test checks; the button must be
        // shown afterwards.
        RemoteFileViewerActivity file = viewer.start().resume().visible().get();
        ServerSignIn.idleUntil("its open button shown", () -> file.findViewById(R.id.file_viewer_launch_other_app).isShown());
    }

    @Test
    public void theRemoteUploadListOfADeviceWithoutUploadsKeepsNoneOfTheOtherDevicesUploads() throws Exception {
        SettingTestSupport.signIn();
        // These Device objects exist only in memory and are handed to the device state below.
        Device tablet = new Device(), laptop = new Device();
        tablet.setDeviceId("T1");
        tablet.setDeviceName("Tablet");
        laptop.setDeviceId("L1");
        laptop.setDeviceName("Laptop");
        // The tablet (the newest, shown first) asked for one upload; the laptop for none.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                // Clears earlier RemoteUploadDevice records, so the rows counted below come only
                // from these two devices.
                r.delete(RemoteUploadDevice.class);
                RemoteUploadDevice asked = r.createObject(RemoteUploadDevice.class);
                asked.setKey("T1");
                // Timestamp 2 makes the tablet's record the newest; the laptop's record sets no
                // timestamp.
                asked.setTimestamp(2);
                DownloadItem item = r.createObject(DownloadItem.class);
                item.setMessageId("m1");
                item.setLocalPath("/C/Pictures");
                item.setFileName("p.jpg");
                asked.getItems().add(item);
                // The laptop's record has no items.
                r.createObject(RemoteUploadDevice.class).setKey("L1");
            });
        }
        // Listed once their records are stored, as the app's worker stores them: its update then finds both
        // (listed first, it could read the records before they were stored and store both devices again).
        DriveDeviceState.getInstance().setDevices(Arrays.asList(tablet, laptop));
        RemoteUploadListActivity list = Robolectric.buildActivity(RemoteUploadListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // A single row: the tablet's one item, with the tablet shown first.
        ServerSignIn.idleUntil("the tablet's upload listed", () -> rows.getAdapter().getItemCount() == 1);
        // The spinner lists the laptop first and the shown device, the tablet, last.
        Spinner devices = list.findViewById(R.id.device_spinner);
        devices.setSelection(0);
        // After the choice, the spinner must settle with "Laptop" at position 1, the last place,
        // because it is now the shown device.
        ServerSignIn.idleUntil("the laptop chosen", () -> devices.getSelectedItemPosition() == 1 && devices.getSelectedItem().equals("Laptop"));
        // The laptop's record has no items, so no row of the tablet's may remain.
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    /** The screen the tap opened. */
    private static Intent opened(RemoteActivity remote) throws Exception {
        Intent[] to = new Intent[1];
        // Waits until any activity has been started; the array carries it out of the lambda.
        ServerSignIn.idleUntil("a viewer opened", () -> (to[0] = shadowOf(remote).getNextStartedActivity()) != null);
        return to[0];
    }
}
