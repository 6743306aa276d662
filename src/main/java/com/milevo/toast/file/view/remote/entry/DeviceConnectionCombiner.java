/*
 * Acts as an RxJava BiFunction through the single shared INSTANCE: it passes the Device and the
 * DeviceConnection to RemoteDeviceListViewModel.setupDevice and returns that same DeviceConnection
 * object.
 */
package com.milevo.toast.file.view.remote.entry;

import com.milevo.toast.file.model.remote.DeviceConnection;
import com.milevo.toast.file.remote.model.Device;

import io.reactivex.functions.BiFunction;

public final class DeviceConnectionCombiner implements BiFunction<Device, DeviceConnection, DeviceConnection> {
    public static final DeviceConnectionCombiner INSTANCE = new DeviceConnectionCombiner();

    private DeviceConnectionCombiner() {
    }

    @Override
    public final DeviceConnection apply(Device removedDevice, DeviceConnection result) throws Exception {
        RemoteDeviceListViewModel.setupDevice(removedDevice, result);
        return result;
    }
}
