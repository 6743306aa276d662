/*
 * Shows an icon and guide text for one device type and, when no os type is given, registers this
 * device through a chain of DeviceActions callbacks. The chain runs in a fixed order: the button
 * calls registerDevice, which reports to onSheetDismissed; that passes the id to fetchDeviceName,
 * which reports to onFileDialogResult, and only that step ends the screen with RESULT_OK. For any
 * other os type the button simply closes the screen.
 */
package com.milevo.toast.file.view.remote.device;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.DeviceActions;

/**
 * Connects a device to the remote list. Without ARG_OS_TYPE it registers this device (RESULT_OK once
 * the server accepted it and access is on); with the os type of another kind of device it shows how to connect one.
 */
public class RegisterDeviceActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid() returns true, setup stops here, so no layout, views or listeners
        // are created.
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_register_device);

        String osType = getIntent().getStringExtra("ARG_OS_TYPE");
        // A missing extra means this device, shown as ANDROID; any other value is mapped to its
        // type through DeviceTypeConfig.
        DeviceTypeConfig.Type type = osType == null ? DeviceTypeConfig.Type.ANDROID : DeviceTypeConfig.getTypeByOsType(osType);
        ImageView iconView = findViewById(R.id.image_device_type);
        TextView guideView = findViewById(R.id.text_device_guide);
        Button connectButton = findViewById(R.id.btn_connect);
        iconView.setImageResource(type.getIconRes());
        // A guide resource of -1 marks a type without a guide, so its display name is shown
        // instead.
        guideView.setText(type.getGuideRes() != -1 ? type.getGuideRes() : type.getDisplayNameRes());

        if (osType == null) {
            connectButton.setOnClickListener(v -> DeviceActions.registerDevice(getSupportFragmentManager(), this,
                    null, true, null, pageKey));
        } else {
            connectButton.setText(R.string.btn_ok);
            connectButton.setOnClickListener(v -> finish());
        }
    }

    /**
     * DeviceActions.registerDevice reports the device id here, also the id of a device the server already
     * had (DEVICE_EXIST), whose access may be off: as for a known id, its access is turned on.
     */
    @Override
    public void onSheetDismissed(String deviceId, boolean enabled) {
        // Runs for every reported id whatever the enabled flag says, always passing true and the
        // same pageKey used at registration.
        DeviceActions.fetchDeviceName(getSupportFragmentManager(), this, deviceId, true, null, pageKey);
    }

    /**
     * DeviceActions.fetchDeviceName reports here once the device is open to remote access.
     */
    @Override
    public void onFileDialogResult(String deviceId, boolean enabled, String deviceName) {
        // None of the reported values is read; any call here is returned to the caller as success.
        setResult(RESULT_OK);
        finish();
    }
}
