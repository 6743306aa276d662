package com.milevo.toast.file.view.remote;

import static com.milevo.toast.file.view.remote.RemoteDevicesTest.find;
import static com.milevo.toast.file.view.remote.RemoteDevicesTest.row;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.remote.PeerDevice;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.rtcs.RtcsClient;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.local.DeviceTab;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.updownload.download.DownloadListActivity;
import com.milevo.toast.file.view.main.login.ServerSignIn;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J26: files between this device and another of the user's, from the other device's file list, through the relay. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTransfersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Rule public PeerDevice.Server stand = new PeerDevice.Server();

    /** Signs in, and opens the tablet's files from the device list. */
    private RemoteActivity tabletFiles(PeerDevice[] tablet, File folder) throws Exception {
        DeviceTab.deviceStorage();
        MainActivity main = ServerSignIn.signIn("dee", a -> { });
        ServerSignIn.idleUntil("this device on the relay", () -> RtcsClient.getInstance().isSocketConnected());
        tablet[0] = new PeerDevice(stand.api, stand.api.account("dee", "payco"), "Tablet", folder);
        RemoteActivity remote = RemoteDevicesTest.openDeviceList(main).get();
        ServerSignIn.idleUntil("the tablet listed", () -> find(remote, v -> v.getTag() instanceof Device) != null);
        find(remote, v -> v.getTag() instanceof Device).performClick();
        SettingTestSupport.pressDialogOk(remote);
        ServerSignIn.idleUntil("the tablet's storage", () -> RemoteDevicesTest.idle(remote)
                && find(remote, v -> v.getTag() == GATHER_TYPE.FILE_LIST) != null);
        find(remote, v -> v.getTag() == GATHER_TYPE.FILE_LIST).performClick();
        return remote;
    }

    @Test
    public void aFileOfTheOtherDeviceIsDownloadedFromItsActionSheet() throws Exception {
        File folder = tmp.newFolder("tablet");
        Files.write(new File(folder, "notes.txt").toPath(), "hello".getBytes());
        PeerDevice[] tablet = new PeerDevice[1];
        try {
            RemoteActivity remote = tabletFiles(tablet, folder);
            ServerSignIn.idleUntil("the tablet's files", () -> row(remote, "notes.txt") != null);
            DeviceTab.click(row(remote, "notes.txt").findViewById(R.id.action_button));
            DeviceTab.tap(remote, remote.getString(R.string.download));
            File got = new File(AppSession.getDownloadPath(), "notes.txt");
            ServerSignIn.idleUntil("the file on this device", () -> got.length() == 5);
            assertEquals("hello", new String(Files.readAllBytes(got.toPath())));
            // The download list the app opened shows it.
            Intent toList = shadowOf(remote).getNextStartedActivity();
            assertEquals(DownloadListActivity.class.getName(), toList.getComponent().getClassName());
            DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class, toList).setup().get();
            ServerSignIn.idleUntil("the download listed", () -> DeviceTab.has(list, "notes.txt"));
        } finally {
            if (tablet[0] != null) tablet[0].close();
        }
    }
}
