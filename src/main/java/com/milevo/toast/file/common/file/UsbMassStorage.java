/*
 * Answers USB questions only when the device reports the USB host feature and
 * VersionUtils.isAtLeastHoneycombMr1 passes. Otherwise hasUsbMassStorage gives false and
 * isUsbDeviceAllowed gives true.
 */
package com.milevo.toast.file.common.file;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.github.mjdev.libaums.UsbMassStorageDevice;

import com.milevo.toast.file.common.util.VersionUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

public class UsbMassStorage {
    /**
     * Asks libaums for mass storage devices and returns true if it lists at least one. Exceptions
     * are logged and give false.
     */
    public static boolean hasUsbMassStorage(Context context) {
        boolean hasUsbMassStorage = false;
        try {
            if (isUsbHostSupported(context) && UsbMassStorageDevice.getMassStorageDevices(context).length > 0) {
                hasUsbMassStorage = true;
            }
        } catch (Exception e) {
            BaseLog.d("hasUsbMassStorage > ", e);
        }
        return hasUsbMassStorage;
    }

    /**
     * Returns false when any interface of the device has class 8. It returns true for a null
     * device, a device with no interfaces, or no USB host support. The loop does not stop at the
     * first match, but the result is the same.
     */
    public static boolean isUsbDeviceAllowed(Context context, UsbDevice usbDevice) {
        boolean hasUsbDevice = true;
        if (isUsbHostSupported(context) && usbDevice != null && usbDevice.getInterfaceCount() > 0) {
            for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                // Interface class 8 is USB mass storage
                if (usbDevice.getInterface(i).getInterfaceClass() == 8) {
                    hasUsbDevice = false;
                }
            }
        }
        return hasUsbDevice;
    }

    private static boolean isUsbHostSupported(Context context) {
        return VersionUtils.isAtLeastHoneycombMr1() && context.getPackageManager().hasSystemFeature("android.hardware.usb.host");
    }
}
