/*
 * An invisible, zero-sized activity that reacts to USB attach intents, both on first launch and
 * through onNewIntent. For an attached device that is not yet allowed, it marks USB as connected
 * and rebuilds the storage map. It then restarts through the splash screen when it is the task
 * root, or waits on the view model's connected state and asks the user to confirm. Confirming
 * keeps USB connected and may open the USB write permission screen; dismissing turns USB off and
 * posts an eject event for the USB path.
 */
package com.milevo.toast.file.view.local;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.event.StorageEvent;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.UsbMassStorage;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.milevo.toast.file.view.setting.permission.checker.UsbWriteChecker;

import org.greenrobot.eventbus.EventBus;

public class UsbAttachListenerActivity extends BaseAppCompatActivity {

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A 0x0 window keeps the activity from showing any content of its own while it decides
        // what to do.
        getWindow().setLayout(0, 0);

        Intent intent = getIntent();
        handleUsbIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a new attach intent with the same logic when the existing instance is reused.
        handleUsbIntent(intent);
    }

    private void handleUsbIntent(Intent intent) {
        // Without an intent or USB host support there is nothing to handle, so the activity
        // closes.
        if (intent == null || !getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
            finish();
            return;
        }

        String action = intent.getAction();
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

        // USB_DEVICE_ATTACHED 이고 연결을 허용된 디바이스가 아닌 경우
        if (ObjectsCompat.equals(action, UsbManager.ACTION_USB_DEVICE_ATTACHED)
                && !UsbMassStorage.isUsbDeviceAllowed(getApplicationContext(), device)) {

            // The connection is switched on before the storage map is rebuilt, so the map is built
            // with USB included.
            GeneralPreferences.setConnectUsb(true);
            ExternalStorageHelper.initStorageMap(getApplicationContext(), GeneralPreferences.isConnectUsb());

            if (isTaskRoot()) {
                // When no other activity sits below this one, the app is started through the
                // splash screen with this intent.
                ActivityNavigator.openSplash(this, getIntent(), true);
            } else {
                // Otherwise the answer arrives through the view model's connected-state LiveData;
                // without a view model, the activity simply closes.
                if (this.viewModel != null) {
                    this.viewModel.getConnectedState().observe(this, this::onUsbConfirmResult);
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * A null value is ignored and the activity keeps waiting; true opens the confirm dialog and
     * false closes the activity.
     */
    private void onUsbConfirmResult(@Nullable Boolean consent) {
        if (consent == null) {
            return;
        }

        if (consent) {
            showConnectDialog();
        } else {
            finish();
        }
    }

    private void showConnectDialog() {
        showConfirmDialogFull(getString(R.string.title_new_storage),
                getString(R.string.message_confirm_connect_usb_storage),
                getString(R.string.btn_cancel),
                getString(R.string.btn_ok),
                false, false, null, new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean checkBoxState) {
                        GeneralPreferences.setConnectUsb(true);
                        MessageHelper.setSuppressToast(true);

                        // The permission screen opens only on versions that need write permission
                        // and when USB access is not yet allowed; the activity finishes in both
                        // cases.
                        if (VersionUtils.needsWritePermission() && !UsbWriteChecker.isUsbAccessAllowed()) {
                            ActivityNavigator.openPermissionAgreement(
                                    UsbAttachListenerActivity.this, 0, new PermissionType[]{PermissionType.USB_WRITE});
                        }

                        finish();
                    }

                    @Override
                    public void onDismiss(boolean checkBoxState) {
                        // Undoes the connection that handleUsbIntent switched on.
                        GeneralPreferences.setConnectUsb(false);

                        String usbPath = ExternalStorageHelper.getStoragePath(ExternalStorageType.USB);
                        if (usbPath != null) {
                            // Subscribers treat the USB storage as removed; for example,
                            // LocalFileInfoActivity with a USB gather type returns to the main
                            // screen. The storage map is then rebuilt without USB.
                            EventBus.getDefault().post(new StorageEvent(Intent.ACTION_MEDIA_EJECT, usbPath));
                            ExternalStorageHelper.initStorageMap(getApplicationContext(), GeneralPreferences.isConnectUsb());
                        }

                        finish();
                    }
                });
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // 화면 방향 변경 예외 처리 (API 26에서는 적용하지 않음)
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // On API 26 this is skipped, so the portrait request in onCreate has no effect on that
            // version.
            super.setRequestedOrientation(requestedOrientation);
        }
    }

}
