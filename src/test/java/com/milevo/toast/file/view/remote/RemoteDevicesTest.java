/*
 * Tests browsing another device's folders and waking an offline device, and supplies the
 * view-lookup helpers that DeviceTransfersTest imports statically. find searches the window's
 * decor view, and row climbs from a matching TextView to the child of its RecyclerView. idle
 * checks that the loading bar is absent, and openDeviceList clicks the REMOTE entry on the main
 * screen and builds RemoteActivity from the intent that click started. Tests combine these with
 * ServerSignIn.idleUntil, because the relay and the peer answer asynchronously.
 */
package com.milevo.toast.file.view.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.remote.PeerDevice;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.rtcs.RtcsClient;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.drive.ServerDrive;
import com.milevo.toast.file.view.local.DeviceTab;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.login.ServerSignIn;
import com.milevo.toast.file.view.main.tab.current.ETC_TYPE;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemoteDevicesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Provides the api that creates accounts and peers and reports relay presence.
     */
    @Rule public PeerDevice.Server stand = new PeerDevice.Server();

    /** The first shown view of the screen that matches. */
    public static View find(Activity activity, Predicate<View> match) {
        return ServerDrive.find(activity.getWindow().getDecorView(), match);
    }

    /** The list row showing the text. */
    public static View row(Activity activity, String text) {
        // contentEquals is used because getText returns a CharSequence, which need not be a
        // String.
        View label = find(activity, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        while (label != null && !(label.getParent() instanceof RecyclerView)) label = (View) label.getParent();
        return label;
    }

    /** The screen shows no loading. */
    public static boolean idle(Activity activity) {
        // The screen counts as idle when no view carries the loading bar's id.
        return find(activity, v -> v.getId() == R.id.common_loading_bar) == null;
    }

    /** The device tab's entry to my other devices opens their list. */
    public static ActivityController<RemoteActivity> openDeviceList(MainActivity main) {
        find(main, v -> v.getTag() == ETC_TYPE.REMOTE).performClick();
        // Runs the tasks posted by the click, so the started intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toRemote = shadowOf(main).getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), toRemote.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the device list
        // begins loading at once.
        return Robolectric.buildActivity(RemoteActivity.class, toRemote).setup();
    }

    @Test
    public void anotherDevicesFoldersAreBrowsedFromTheDeviceList() throws Exception {
        MainActivity main = ServerSignIn.signIn("ann", a -> { });
        // The app joins the relay a moment after the main screen shows.
        ServerSignIn.idleUntil("this device on the relay", () -> RtcsClient.getInstance().isSocketConnected());
        File folder = tmp.newFolder("tablet");
        Files.write(new File(folder, "notes.txt").toPath(), "hello".getBytes());
        new File(folder, "Photos").mkdirs();
        Files.write(new File(folder, "Photos/a.jpg").toPath(), new byte[]{1, 2, 3});
        // try-with-resources closes the peer when the test ends, whether it passed or not.
        try (PeerDevice tablet = new PeerDevice(stand.api, stand.api.account("ann", "payco"), "Tablet", folder)) {
            ActivityController<RemoteActivity> screen = openDeviceList(main);
            RemoteActivity remote = screen.get();
            // Matching by device name keeps other listed devices from matching.
            Predicate<View> tabletRow = v -> v.getTag() instanceof Device && "Tablet".equals(((Device) v.getTag()).getDeviceName());
            ServerSignIn.idleUntil("the tablet listed", () -> find(remote, tabletRow) != null);
            find(remote, tabletRow).performClick();

            // Its root: the notice for mobile devices, then its storage, its files and a sub-folder.
            SettingTestSupport.pressDialogOk(remote);
            // Ready once loading has finished and the storage entry, tagged FILE_LIST, is present.
            ServerSignIn.idleUntil("the tablet's storage", () -> idle(remote) && find(remote, v -> v.getTag() == GATHER_TYPE.FILE_LIST) != null);
            find(remote, v -> v.getTag() == GATHER_TYPE.FILE_LIST).performClick();
            ServerSignIn.idleUntil("the tablet's files", () -> row(remote, "notes.txt") != null && row(remote, "Photos") != null);
            row(remote, "Photos").performClick();
            ServerSignIn.idleUntil("the sub-folder", () -> row(remote, "a.jpg") != null);

            // The toolbar's Up (as Back): the storage's top folder, then Back: the device's root, whose storage opens again.
            find(remote, v -> "Navigate up".equals(String.valueOf(v.getContentDescription()))).performClick();
            ServerSignIn.idleUntil("the storage's top folder", () -> row(remote, "notes.txt") != null);
            remote.onBackPressed();
            ServerSignIn.idleUntil("the tablet's root", () -> find(remote, v -> v.getTag() == GATHER_TYPE.FILE_LIST) != null);
            find(remote, v -> v.getTag() == GATHER_TYPE.FILE_LIST).performClick();
            ServerSignIn.idleUntil("the tablet's files again", () -> row(remote, "Photos") != null);
            // Back twice shows the device list (no title), whose device opens again.
            remote.onBackPressed();
            // Lets the first Back settle before the second one, which would otherwise act on the
            // same state.
            shadowOf(Looper.getMainLooper()).idle();
            remote.onBackPressed();
            ServerSignIn.idleUntil("the device list", () -> find(remote, tabletRow) != null);
            // The device list is the level whose toolbar title is empty.
            assertTrue(android.text.TextUtils.isEmpty(((androidx.appcompat.widget.Toolbar) remote.findViewById(R.id.toolbar)).getTitle()));
            find(remote, tabletRow).performClick();
            ServerSignIn.idleUntil("the tablet's root again", () -> find(remote, v -> v.getTag() == GATHER_TYPE.FILE_LIST) != null);
            // The screen made again (the phone turned) starts over at the list, whose device opens; Back, Back closes it.
            screen.recreate();
            RemoteActivity turned = screen.get();
            find(turned, tabletRow).performClick();
            SettingTestSupport.pressDialogOk(turned);
            ServerSignIn.idleUntil("the tablet's root once turned", () -> find(turned, v -> v.getTag() == GATHER_TYPE.FILE_LIST) != null);
            turned.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            turned.onBackPressed();
            // Back from the root and then Back from the list finishes the activity.
            assertTrue(turned.isFinishing());
        }
    }

    @Test
    public void anOfflineAndroidDeviceIsWokenUpWhenTapped() throws Exception {
        MainActivity main = ServerSignIn.signIn("eve", a -> { });
        // The phone registered and then left the relay (switched off): it stays listed, offline.
        PeerDevice phone = new PeerDevice(stand.api, stand.api.account("eve", "payco"), "Phone", tmp.newFolder("phone"));
        phone.close();
        ServerSignIn.idleUntil("the phone off the relay", () -> !stand.api.relay().online(phone.deviceId));
        RemoteActivity remote = openDeviceList(main).get();
        Predicate<View> phoneRow = v -> v.getTag() instanceof Device && "Phone".equals(((Device) v.getTag()).getDeviceName());
        ServerSignIn.idleUntil("the phone listed", () -> find(remote, phoneRow) != null);
        find(remote, phoneRow).performClick();
        // The server's answer to the wake-up request names the device it woke.
        String woken = remote.getString(R.string.message_remote_device_off_aos, "Phone");
        ServerSignIn.idleUntil("the wake-up sent", () -> DeviceTab.has(remote, woken));
    }
}
