package com.pridalio.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static android.Manifest.permission.BLUETOOTH;

/**
 * Utility class for observing bluetooth devices.
 *
 */
public class BluetoothUtils {

    /**
     * Returns whether the bluetooth adapter is turned on or not.
     *
     * @return {@code true} if bluetooth is enabled, {@code false} otherwise
     */
    @RequiresPermission(BLUETOOTH)
    public static boolean isBluetoothEnabled() {
        // A null adapter means the device has no Bluetooth hardware, which is reported as
        // disabled.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Returns a set of paired bluetooth devices.
     * Returns {@code null} if there is no bluetooth adapter or there is no paired device.
     *
     * @return set of paired bluetooth devices
     */
    @RequiresPermission(BLUETOOTH)
    public static Set<BluetoothDeviceInfo> getPairedDevices() {
        // Both a missing adapter and an empty bonded set return null, never an empty set, so
        // callers only need a null check.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return null;
        }

        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices == null || bondedDevices.isEmpty()) {
            return null;
        }

        // BluetoothDeviceInfo does not override equals, so each bonded device yields its own
        // entry.
        Set<BluetoothDeviceInfo> devices = new HashSet<BluetoothDeviceInfo>();
        for (BluetoothDevice bondedDevice : bondedDevices) {
            devices.add(new BluetoothDeviceInfo(bondedDevice));
        }

        // Callers get a read-only view and cannot add or remove devices.
        return Collections.unmodifiableSet(devices);
    }

    /**
     * Represents a wrapper class of {@link BluetoothDevice}.
     *
     */
    public static class BluetoothDeviceInfo {
        private final BluetoothDevice device;

        @RequiresPermission(BLUETOOTH)
        public String getName() {
            return device.getName();
        }

        @RequiresPermission(BLUETOOTH)
        public int getType() {
            // BluetoothDevice.getType exists only from API 18, so older devices report 0, the
            // value of DEVICE_TYPE_UNKNOWN.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return BluetoothDevice.DEVICE_TYPE_UNKNOWN;
            }
            return device.getType();
        }

        @RequiresPermission(BLUETOOTH)
        public int getBondState() {
            return device.getBondState();
        }

        @RequiresPermission(BLUETOOTH)
        public int getDeviceClass() {
            return device.getBluetoothClass().getDeviceClass();  // Major and minor device class bits.
        }

        @RequiresPermission(BLUETOOTH)
        public int getMajorDeviceClass() {
            return device.getBluetoothClass().getMajorDeviceClass();  // Major device class bit-field.
        }

        /**
         * The constructor is private, so instances come only from getPairedDevices.
         */
        private BluetoothDeviceInfo(@NonNull BluetoothDevice device) {
            this.device = device;
        }
    }
}
