/*
 * Checks this device's remote-access registration from end to end: the app signs in through
 * ServerSignIn, the user's other devices are played by PeerDevice instances that query the server,
 * and each test compares what the app shows with what those peers see. The PeerDevice.Server rule
 * supplies the server behind the peers and the TemporaryFolder rule gives each peer a folder, both
 * torn down after each test. thisDevice reads the device list from a peer's side, while
 * askForRemoteAccess and register drive the two screens by which the app opens itself to remote
 * access. Every wait goes through ServerSignIn.idleUntil because server answers and relay events
 * arrive on other threads.
 */
package com.milevo.toast.file.view.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;


import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.view.CommonEditTextDialogFragment;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.view.base.BaseAlertDialogFragment;
import com.milevo.toast.file.remote.PeerDevice;
import com.milevo.toast.file.rtcs.RtcsClient;
import com.milevo.toast.file.view.main.ConnectionInduceDialogFragment;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.tab.current.ETC_TYPE;
import com.milevo.toast.file.view.main.login.ServerSignIn;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerType;
import com.milevo.toast.file.view.remote.device.DeviceDetailActivity;
import com.milevo.toast.file.view.remote.device.RegisterDeviceActivity;
import com.milevo.toast.file.view.setting.CurrentDeviceInfoActivity;
import com.milevo.toast.file.view.setting.RemoteDeviceInfoActivity;
import com.milevo.toast.file.view.setting.SettingTestSupport;
import com.milevo.toast.file.view.setting.permission.PermissionAgreementActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountApi;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {
    /**
     * getRoot serves a test with one peer; tests with several use newFolder so each peer gets a
     * folder of its own.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Its api field is used to make accounts and open sessions, and each PeerDevice is built on
     * it.
     */
    @Rule public PeerDevice.Server stand = new PeerDevice.Server();

    /** This device as the user's other device sees it in the device list. */
    private static JSONObject thisDevice(PeerDevice tablet) throws Exception {
        // Fetches the account's device list through the peer's own API call and returns the entry
        // whose deviceId equals AppSession's current id, or null when the list has none.
        JSONArray devices = tablet.call("GET", "v1/devices", null).getJSONArray("deviceList");
        JSONObject found = null;
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getJSONObject(i).getString("deviceId").equals(AppSession.getCurrentDeviceId())) {
                // A second match fails here, so a duplicate entry for this device can't pass
                // unnoticed.
                assertEquals("registered once", null, found);
                found = devices.getJSONObject(i);
            }
        }
        return found;
    }

    @Test
    public void thisDeviceIsOpenedToRemoteAccessFromTheDeviceList() throws Exception {
        MainActivity main = ServerSignIn.signIn("cy", a -> { });
        // Remote-access steps start only after RtcsClient reports its relay socket connected.
        ServerSignIn.idleUntil("this device on the relay", () -> RtcsClient.getInstance().isSocketConnected());
        // The peer is on the same account as the app; try-with-resources closes it when the test
        // ends, even on failure.
        try (PeerDevice tablet = new PeerDevice(stand.api, stand.api.account("cy", "payco"), "Tablet", tmp.getRoot())) {
            // Registered at the sign-in, not yet open to the user's other devices.
            assertNull(thisDevice(tablet));

            PermissionAgreementActivity permission = askForRemoteAccess(main);
            // The permission screen finishes once registration has ended; only then is this device
            // listed, and accessible.
            ServerSignIn.idleUntil("the registration's end", permission::isFinishing);
            assertTrue(thisDevice(tablet).getBoolean("isAccessible"));

            // Now listed, this device's row opens its own files: the main screen at this device's tab.
            RemoteActivity remote = RemoteDevicesTest.openDeviceList(main).get();
            // Rows carry their Device model as a tag; the predicate picks the row whose device id
            // is this device's.
            java.util.function.Predicate<View> thisRow = v -> v.getTag() instanceof com.milevo.toast.file.remote.model.Device
                    && AppSession.getCurrentDeviceId().equals(((com.milevo.toast.file.remote.model.Device) v.getTag()).getDeviceId());
            ServerSignIn.idleUntil("this device listed", () -> RemoteDevicesTest.idle(remote) && RemoteDevicesTest.find(remote, thisRow) != null);
            // Cleared so that the only start queued is the one the row's tap makes.
            shadowOf(remote).clearNextStartedActivities();
            RemoteDevicesTest.find(remote, thisRow).performClick();
            MainActivity shown = SettingTestSupport.start(remote, MainActivity.class);
            // The opened main screen counts as showing this device's files once a view tagged
            // ETC_TYPE.REMOTE appears.
            ServerSignIn.idleUntil("this device's tab", () -> RemoteDevicesTest.find(shown, v -> v.getTag() == ETC_TYPE.REMOTE) != null);
        }
    }

    @Test
    public void pastTheDeviceLimitThisDeviceIsRefusedAndTheLimitTold() throws Exception {
        MainActivity main = ServerSignIn.signIn("kim", a -> { });
        ServerSignIn.idleUntil("this device on the relay", () -> RtcsClient.getInstance().isSocketConnected());
        // The peers use the account the app signed in with, so they count toward its device limit.
        ApiServer.Account kim = stand.api.account("kim", "payco");
        // The free plan's two devices open to remote access are the user's tablet and laptop.
        try (PeerDevice tablet = new PeerDevice(stand.api, kim, "Tablet", tmp.newFolder("tablet"));
             PeerDevice laptop = new PeerDevice(stand.api, kim, "Laptop", tmp.newFolder("laptop"))) {
            PermissionAgreementActivity permission = askForRemoteAccess(main);
            // Refused, the permission screen does not finish; instead it shows
            // ConnectionInduceDialogFragment, whose text must name the limit of 2, while the peer
            // still does not list this device.
            ServerSignIn.idleUntil("the limit's notice", () ->
                    ServerSignIn.shown(permission.getSupportFragmentManager(), ConnectionInduceDialogFragment.class) != null);
            View notice = SettingTestSupport.shown(permission, ConnectionInduceDialogFragment.class).getView();
            assertTrue(SettingTestSupport.texts(notice).toString(), SettingTestSupport.texts(notice).contains("You can register up to 2 devices."));
            assertNull(thisDevice(tablet));
        }
    }

    @Test
    public void aUserPastTheDeviceLimitIsToldSoAtTheStart() throws Exception {
        // The account is made before any sign-in, so its purchase and devices exist when the app
        // first starts.
        ApiServer.Account lee = stand.api.account("lee", "payco");
        // Three devices opened while the user's Devices +3 plan ran (the test's own billing call), then refunded.
        String token = stand.api.openSession(lee);
        // The purchase goes straight to the server with the session token; replies begin with the
        // HTTP status and a space, so success reads as "200 " and on failure the whole reply is
        // printed.
        String bought = SettingTestSupport.call("POST", "v1.0/apply/purchase/in-app", token,
                "{\"applicationType\":\"AOS_APP\",\"productId\":\"G-CD001\",\"purchaseToken\":\"play-token\",\"orderId\":\"GPA.3\"}");
        assertTrue(bought, bought.startsWith("200 "));
        // The contracts reply has the same prefix: for "200 {...}", substring(4) drops the status
        // and its space before parsing, and the first contract in body.list is the one refunded.
        String contracts = SettingTestSupport.call("GET", "v1.0/contracts", token, null);
        // The three peers are opened while the purchase is in force and the refund follows, so the
        // app's sign-in meets an account already over its limit.
        try (PeerDevice tablet = new PeerDevice(stand.api, lee, "Tablet", tmp.newFolder("tablet"));
             PeerDevice laptop = new PeerDevice(stand.api, lee, "Laptop", tmp.newFolder("laptop"));
             PeerDevice desktop = new PeerDevice(stand.api, lee, "Desktop", tmp.newFolder("desktop"))) {
            AccountApi.refund(stand.api, lee, new JSONObject(contracts.substring(4)).getJSONObject("body")
                    .getJSONArray("list").getJSONObject(0).getString("contractId"));

            MainActivity main = ServerSignIn.signIn("lee", a -> { });
            ServerSignIn.idleUntil("the over-limit notice", () ->
                    ServerSignIn.shown(main.getSupportFragmentManager(), ConnectionInduceDialogFragment.class) != null);
            View notice = SettingTestSupport.shown(main, ConnectionInduceDialogFragment.class).getView();
            assertTrue(SettingTestSupport.texts(notice).toString(), SettingTestSupport.texts(notice).contains("Too many devices"));
        }
    }

    /** The device list's entry for this device: the permission screen, its button and the confirm. */
    private static PermissionAgreementActivity askForRemoteAccess(MainActivity main) throws Exception {
        // The list's controller is kept so the list can be paused once the permission screen
        // covers it.
        ActivityController<RemoteActivity> list = RemoteDevicesTest.openDeviceList(main);
        RemoteActivity remote = list.get();
        // The entry is found by its label, read from resources so it matches the strings the list
        // shows.
        String add = remote.getString(R.string.label_local_device_registration_add);
        ServerSignIn.idleUntil("the registration entry", () -> RemoteDevicesTest.idle(remote) && RemoteDevicesTest.row(remote, add) != null);
        // (the storage permission screen the list asked for first is left with back)
        shadowOf(remote).clearNextStartedActivities();
        // A tap while the list refreshes is ignored; the user taps again once it has settled.
        ServerSignIn.idleUntil("the permission screen", () -> {
            // The wait ends as soon as a start for a result is queued, and peek leaves it for the
            // next line; until then the entry is tapped in each round that the list is idle.
            if (shadowOf(remote).peekNextStartedActivityForResult() != null) return true;
            if (RemoteDevicesTest.idle(remote) && RemoteDevicesTest.row(remote, add) != null) RemoteDevicesTest.row(remote, add).performClick();
            return false;
        });
        ShadowActivity.IntentForResult toPermission = shadowOf(remote).getNextStartedActivityForResult();
        assertEquals(PermissionAgreementActivity.class.getName(), toPermission.intent.getComponent().getClassName());
        // The permission screen is built from the recorded intent, and the list is paused as it
        // would be when covered.
        PermissionAgreementActivity permission = Robolectric.buildActivity(PermissionAgreementActivity.class, toPermission.intent).setup().get();
        list.pause();
        // The permission button raises a dialog whose OK starts the registration; callers then
        // wait for this screen to finish.
        permission.findViewById(R.id.btn_request_permission).performClick();
        SettingTestSupport.pressDialogOk(permission);
        return permission;
    }

    @Test
    public void aDeviceIsRenamedAndClosedToRemoteAccessFromTheMenusDeviceList() throws Exception {
        MainActivity main = ServerSignIn.signIn("dee", a -> { });
        ServerSignIn.idleUntil("this device on the relay", () -> RtcsClient.getInstance().isSocketConnected());
        try (PeerDevice tablet = new PeerDevice(stand.api, stand.api.account("dee", "payco"), "Tablet", tmp.getRoot())) {
            // The menu's list of my devices, the tablet's row, its detail screen.
            RemoteDeviceInfoActivity info = SettingTestSupport.openFromMenu(main, NavigationDrawerType.REMOTE_DEVICE_INFO, RemoteDeviceInfoActivity.class);
            ServerSignIn.idleUntil("the tablet listed", () -> RemoteDevicesTest.row(info, "Tablet") != null);
            RemoteDevicesTest.row(info, "Tablet").performClick();
            // The start made by the row's tap becomes a live DeviceDetailActivity.
            DeviceDetailActivity detail = SettingTestSupport.start(info, DeviceDetailActivity.class);
            ServerSignIn.idleUntil("the tablet's detail", () -> RemoteDevicesTest.find(detail, v -> v.getId() == R.id.btn_rename) != null);

            // Rename: the name dialog, a new name, OK.
            detail.findViewById(R.id.btn_rename).performClick();
            // (the dialog is a window of its own, not in the detail's views)
            ServerSignIn.idleUntil("the name dialog", () -> ServerSignIn.shown(detail.getSupportFragmentManager(), CommonEditTextDialogFragment.class) != null);
            ((EditText) SettingTestSupport.shown(detail, CommonEditTextDialogFragment.class).getView().findViewById(R.id.edittext)).setText("Den tablet");
            SettingTestSupport.pressDialogOk(detail);
            // The new name counts as shown once a text_device_name view holds exactly that text;
            // contentEquals compares the CharSequence as it is.
            ServerSignIn.idleUntil("the new name shown", () -> RemoteDevicesTest.find(detail, v -> v.getId() == R.id.text_device_name
                    && "Den tablet".contentEquals(((android.widget.TextView) v).getText())) != null);
            // The peer confirms that the server stored the new name as well.
            assertEquals("Den tablet", tablet.call("GET", "v1/devices/" + tablet.deviceId, null).getString("deviceName"));

            // Disconnect: its alert's OK closes the tablet to remote access.
            detail.findViewById(R.id.btn_disconnect).performClick();
            // The disconnect alert is found as a BaseAlertDialogFragment, and its btn1 confirms
            // it.
            SettingTestSupport.shown(detail, BaseAlertDialogFragment.class).getDialog().findViewById(R.id.dialog_base_alert_btn1).performClick();
            ServerSignIn.idleUntil("the detail closed", detail::isFinishing);
            // The tablet's own record now reports it closed to remote access.
            assertEquals(false, tablet.call("GET", "v1/devices/" + tablet.deviceId, null).getBoolean("isAccessible"));
        }
    }

    @Test
    public void registeringThisDeviceAgainOpensItAndItIsRenamedAndClosedAndOpenedAgain() throws Exception {
        MainActivity main = ServerSignIn.signIn("eve", a -> { });
        // Kept to show that registering again leaves the device id from the sign-in unchanged.
        String registered = AppSession.getCurrentDeviceId();
        try (PeerDevice tablet = new PeerDevice(stand.api, stand.api.account("eve", "payco"), "Tablet", tmp.getRoot())) {
            // This device's settings (after a plain start: no storage access asked yet), its cell, the detail: not
            // registered, with its connect button.
            CurrentDeviceInfoActivity settings = SettingTestSupport.openFromMenu(main, NavigationDrawerType.CURRENT_DEVICE_INFO, CurrentDeviceInfoActivity.class);
            // This device's cell opens the detail screen for it.
            settings.findViewById(R.id.setting_item_layout).performClick();
            DeviceDetailActivity detail = SettingTestSupport.start(settings, DeviceDetailActivity.class);
            register(detail);
            // Registered at the sign-in: the server answers DEVICE_EXIST, which the app takes as its registration.
            assertEquals(registered, AppSession.getCurrentDeviceId());
            assertTrue(thisDevice(tablet).getBoolean("isAccessible"));
            // The rename button is shown only once the detail has taken the result, so its
            // appearance marks the update.
            ServerSignIn.idleUntil("the rename button", () -> RemoteDevicesTest.find(detail, v -> v.getId() == R.id.btn_rename && v.isShown()) != null);
            assertTrue(SettingTestSupport.texts(detail.getWindow().getDecorView()).contains(detail.getString(R.string.remote_device_accessible)));

            // Rename: a blank name is refused with a word and the dialog stays; a new name is taken.
            detail.findViewById(R.id.btn_rename).performClick();
            ServerSignIn.idleUntil("the name dialog", () -> ServerSignIn.shown(detail.getSupportFragmentManager(), CommonEditTextDialogFragment.class) != null);
            EditText name = SettingTestSupport.shown(detail, CommonEditTextDialogFragment.class).getView().findViewById(R.id.edittext);
            // A name of spaces counts as blank: OK brings the file_empty_filter_message toast, and
            // the same EditText is reused next, which works only because the dialog stayed open.
            name.setText("   ");
            SettingTestSupport.pressDialogOk(detail);
            assertTrue(SettingTestSupport.texts(ShadowToast.getLatestToast().getView()).contains(detail.getString(R.string.file_empty_filter_message)));
            name.setText("Eve phone");
            SettingTestSupport.pressDialogOk(detail);
            ServerSignIn.idleUntil("the new name shown", () -> RemoteDevicesTest.find(detail, v -> v.getId() == R.id.text_device_name
                    && "Eve phone".contentEquals(((android.widget.TextView) v).getText())) != null);
            assertEquals("Eve phone", thisDevice(tablet).getString("deviceName"));
            assertTrue(SettingTestSupport.texts(detail.getWindow().getDecorView()).contains(detail.getString(R.string.remote_device_accessible)));

            // Disconnect closes this device to remote access; the detail offers to connect it again.
            detail.findViewById(R.id.btn_disconnect).performClick();
            SettingTestSupport.shown(detail, BaseAlertDialogFragment.class).getDialog().findViewById(R.id.dialog_base_alert_btn1).performClick();
            // thisDevice throws checked exceptions that the condition lambda can't throw, so they
            // are rethrown unchecked; the wait ends once the peer no longer lists this device.
            ServerSignIn.idleUntil("closed to remote access", () -> {
                try {
                    return thisDevice(tablet) == null;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // Connecting again takes the same path through the registration screen as the first
            // time.
            register(detail);
            // (turning access on names the device by its Bluetooth name again)
            assertTrue(thisDevice(tablet).getBoolean("isAccessible"));
            ServerSignIn.idleUntil("registered again", () -> RemoteDevicesTest.find(detail, v -> v.getId() == R.id.btn_rename && v.isShown()) != null);
        }
    }

    /** The detail's connect button, the registration screen's connect button, its result back to the detail. */
    private static void register(DeviceDetailActivity detail) throws InterruptedException {
        // Only a shown btn_connect counts, so the wait also covers the button becoming visible.
        ServerSignIn.idleUntil("the connect button", () -> RemoteDevicesTest.find(detail, v -> v.getId() == R.id.btn_connect && v.isShown()) != null);
        RemoteDevicesTest.find(detail, v -> v.getId() == R.id.btn_connect && v.isShown()).performClick();
        // The start the tap made is taken from the detail and used to build the registration
        // screen.
        android.content.Intent toRegister = SettingTestSupport.opened(detail, RegisterDeviceActivity.class);
        RegisterDeviceActivity register = Robolectric.buildActivity(RegisterDeviceActivity.class, toRegister).setup().get();
        register.findViewById(R.id.btn_connect).performClick();
        ServerSignIn.idleUntil("the registration's end", register::isFinishing);
        // The detail shows the device the app knows on its return; the app learns of it from the relay's event, which the
        // server sends just before its answer, on threads of its own (the answer may still come first).
        ServerSignIn.idleUntil("this device known open", () -> DriveDeviceState.getInstance().getMyDevice() != null
                && DriveDeviceState.getInstance().getMyDevice().getIsAccessible());
        // Delivering the registration screen's own result code and intent to the detail completes
        // the round trip a startActivityForResult makes.
        shadowOf(detail).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
    }
}
