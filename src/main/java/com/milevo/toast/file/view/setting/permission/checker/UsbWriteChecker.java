/*
 * Extends the storage-tree check for USB storage with two more pieces. One clears a saved USB tree
 * URI that no longer resolves. The other asks for USB host permission on the first attached
 * mass-storage device. hasPermission holds only when the inherited tree access and
 * isUsbAccessAllowed both hold.
 */
package com.milevo.toast.file.view.setting.permission.checker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import com.github.mjdev.libaums.UsbMassStorageDevice;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.UsbMassStorage;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;

public class UsbWriteChecker extends StorageTypeChecker {
    /**
     * Below KitKat this is always true. With a readable USB path it is also true. Otherwise it
     * depends on whether the USB tree is accessible.
     */
    public static boolean isUsbAccessAllowed() {
        if (!VersionUtils.isKitKatOrLater()) {
            return true;
        }

        final ExternalStorageType type = ExternalStorageType.USB;
        String path = ExternalStorageHelper.getStoragePath(type);
        if (path == null || !(new File(path)).canRead()) {
            return !needsStoragePermission(type);
        }

        return true;
    }

    /**
     * Only the first attached mass-storage device is asked for. The system reports the outcome as
     * a broadcast with this custom action, which a receiver elsewhere has to handle.
     */
    private void requestUsbPermission(final BaseAppCompatActivity baseAppCompatActivity) {
        if (!UsbMassStorage.hasUsbMassStorage(baseAppCompatActivity)) {
            return;
        }

        try {
            UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(baseAppCompatActivity);
            // With no devices found there is nothing to ask for. Any exception in this block is
            // logged and swallowed.
            if (devices.length <= 0) {
                return;
            }

            UsbManager usbManager = (UsbManager) AppApplication.appContext.getSystemService(Context.USB_SERVICE);
            PendingIntent usbPi = PendingIntent.getBroadcast(baseAppCompatActivity,
                    0, new Intent("com.milevo.toast.file.USB_PERMISSION"), 0);
            usbManager.requestPermission(devices[0].getUsbDevice(), usbPi);
        } catch (Exception e) {
            BaseLog.d("requestUsbPermission > ", e);
        }
    }

    @Override
    public void requestPermission(BaseAppCompatActivity baseAppCompatActivity) {
        // Order matters here. The inherited folder picker is launched first, and then the USB host
        // permission dialog is requested.
        super.requestPermission(baseAppCompatActivity);
        requestUsbPermission(baseAppCompatActivity);
    }

    @Override
    public boolean hasPermission(BaseAppCompatActivity baseAppCompatActivity) {
        // This check has a side effect. When the saved URI does not resolve to an existing tree,
        // or parsing it throws, the stored value is reset to empty so later checks ignore it.
        try {
            String usbUri = GeneralPreferences.getUsbUri();
            Uri uri = Uri.parse(usbUri);

            DocumentFile documentFile = DocumentFile.fromTreeUri(AppApplication.appContext, uri);
            if (documentFile == null || !documentFile.exists()) {
                GeneralPreferences.setUsbUri("");
            }
        } catch (Exception e) {
            BaseLog.d("UsbWriteChecker > hasPermission > ", e);
            GeneralPreferences.setUsbUri("");
        }
        // Both conditions must hold. For example, a tree grant with an unreadable path still needs
        // the type to be accessible for isUsbAccessAllowed to pass.
        return super.hasPermission(baseAppCompatActivity) && isUsbAccessAllowed();
    }

    @Override
    @NonNull
    protected ExternalStorageType getStorageType() {
        return ExternalStorageType.USB;
    }
}
