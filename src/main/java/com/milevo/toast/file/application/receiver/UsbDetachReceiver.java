package com.milevo.toast.file.application.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import androidx.core.util.ObjectsCompat;

import com.milevo.toast.file.application.event.StorageEvent;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.UsbMassStorage;
import com.milevo.toast.file.remote.dispatch.RemoteResponseManager;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.greenrobot.eventbus.EventBus;

public class UsbDetachReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        /** Usb 연결이 해제되는 경우 Storage의 관련 정보를 재설정한다(USB장치가 없다는 가정하에 관련 정보를 설정)*/
        try {
            String action = intent.getAction();
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if (ObjectsCompat.equals(action, UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                // Acts only when the detached device is not allowed and no USB mass storage
                // remains.
                if (!UsbMassStorage.isUsbDeviceAllowed(context, usbDevice) && !UsbMassStorage.hasUsbMassStorage(context)) {
                    String usbStoragePath = ExternalStorageHelper.getStoragePath(ExternalStorageType.USB);

                    // Listeners are told the known USB path was ejected while the map still holds
                    // it and the flag is still set; the map is rebuilt after them.
                    if (usbStoragePath != null) {
                        RemoteResponseManager.getInstance().notifyStorageChange(false, usbStoragePath);
                        EventBus.getDefault().post(new StorageEvent(Intent.ACTION_MEDIA_EJECT, usbStoragePath));
                    }

                    // Set to false after every detach that passes the checks above.
                    GeneralPreferences.setConnectUsb(false);
                    ExternalStorageHelper.initStorageMap(context, GeneralPreferences.isConnectUsb());
                }
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown out of onReceive.
            BaseLog.w("UsbDetachReceiver > ", e);
        }
    }
}
