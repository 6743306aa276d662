/*
 * Treats a connected drive device as the permission being held. When it is missing, a confirmation
 * dialog leads either to registering a new device or to fetching the name of the device already on
 * record. Dismissing the dialog reports the current device id back to the activity.
 */
package com.milevo.toast.file.view.setting.permission.checker;

import android.os.Handler;
import android.text.TextUtils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.DeviceActions;
import com.milevo.toast.file.view.base.dialog.DialogShower;

public class DeviceRegistrationChecker implements PermissionChecker {
    /**
     * The dialog callbacks keep a reference to the activity, so they act on whichever activity
     * asked, even after a delay.
     */
    private void showDeviceRegistrationDialog(BaseAppCompatActivity baseAppCompatActivity) {
        DialogShower.showConfirmDialog(baseAppCompatActivity.getSupportFragmentManager(),
                baseAppCompatActivity,
                baseAppCompatActivity.getString(R.string.type_permission_device_registration),
                baseAppCompatActivity.getString(R.string.message_device_registration_popup),
                baseAppCompatActivity.getString(R.string.btn_cancel),
                baseAppCompatActivity.getString(R.string.btn_ok),
                false, new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean isDoNotAsk) {
                        // A null or empty session device id means none was ever registered, so a
                        // new one is registered. Otherwise the existing id is reused and only its
                        // name is fetched.
                        if (TextUtils.isEmpty(AppSession.getCurrentDeviceId())) {
                            DeviceActions.registerDevice(baseAppCompatActivity.getSupportFragmentManager(),
                                    baseAppCompatActivity, null, true, null, baseAppCompatActivity.getPageKey());
                        } else {
                            DeviceActions.fetchDeviceName(baseAppCompatActivity.getSupportFragmentManager(),
                                    baseAppCompatActivity, AppSession.getCurrentDeviceId(), true,
                                    null, baseAppCompatActivity.getPageKey());
                        }
                    }

                    @Override
                    public void onDismiss(boolean isDoNotAsk) {
                        // This runs for any dismissal, and the id passed may still be empty if
                        // registration never happened.
                        baseAppCompatActivity.onSheetDismissed(AppSession.getCurrentDeviceId(), false);
                    }
                });
    }

    @Override
    public void requestPermission(BaseAppCompatActivity baseAppCompatActivity) {
        // This avoids showing the dialog when the device is already connected.
        if (hasPermission(baseAppCompatActivity)) {
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread. The dialog appears 100 ms later.
        new Handler().postDelayed(() -> showDeviceRegistrationDialog(baseAppCompatActivity), 100);
    }

    @Override
    public boolean isTargetApi() {
        return VersionUtils.isLollipopOrLater();
    }

    @Override
    public boolean hasPermission(BaseAppCompatActivity baseAppCompatActivity) {
        return DriveDeviceState.getInstance().isCurrentDeviceConnected();
    }
}
