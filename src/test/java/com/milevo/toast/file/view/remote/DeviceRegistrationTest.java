package com.milevo.toast.file.view.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.remote.PeerDevice;
import com.milevo.toast.file.rtcs.RtcsClient;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.login.ServerSignIn;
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

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Rule public PeerDevice.Server stand = new PeerDevice.Server();

    /** This device as the user's other device sees it in the device list. */
    private static JSONObject thisDevice(PeerDevice tablet) throws Exception {
        JSONArray devices = tablet.call("GET", "v1/devices", null).getJSONArray("deviceList");
        JSONObject found = null;
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getJSONObject(i).getString("deviceId").equals(AppSession.getCurrentDeviceId())) {
                assertEquals("registered once", null, found);
                found = devices.getJSONObject(i);
            }
        }
        return found;
    }

    @Test
    public void thisDeviceIsOpenedToRemoteAccessFromTheDeviceList() throws Exception {
        MainActivity main = ServerSignIn.signIn("cy", a -> { });
        ServerSignIn.idleUntil("this device on the relay", () -> RtcsClient.getInstance().isSocketConnected());
        try (PeerDevice tablet = new PeerDevice(stand.api, stand.api.account("cy", "payco"), "Tablet", tmp.getRoot())) {
            // Registered at the sign-in, not yet open to the user's other devices.
            assertNull(thisDevice(tablet));

            // The device list's entry for this device: the permission screen and its confirm.
            ActivityController<RemoteActivity> list = RemoteDevicesTest.openDeviceList(main);
            RemoteActivity remote = list.get();
            String add = remote.getString(R.string.label_local_device_registration_add);
            ServerSignIn.idleUntil("the registration entry", () -> RemoteDevicesTest.idle(remote) && RemoteDevicesTest.row(remote, add) != null);
            // (the storage permission screen the list asked for first is left with back)
            shadowOf(remote).clearNextStartedActivities();
            RemoteDevicesTest.row(remote, add).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult toPermission = shadowOf(remote).getNextStartedActivityForResult();
            assertEquals(PermissionAgreementActivity.class.getName(), toPermission.intent.getComponent().getClassName());
            PermissionAgreementActivity permission = Robolectric.buildActivity(PermissionAgreementActivity.class, toPermission.intent).setup().get();
            list.pause();
            permission.findViewById(R.id.btn_request_permission).performClick();
            SettingTestSupport.pressDialogOk(permission);
            ServerSignIn.idleUntil("the registration's end", permission::isFinishing);
            assertTrue(thisDevice(tablet).getBoolean("isAccessible"));
        }
    }
}
