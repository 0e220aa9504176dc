package com.melmera.speed.management.sccss.buletooth;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a scan; two are the same device when their addresses match.
 */
public class LeDevice {
    private final BluetoothDevice device;

    public LeDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LeDevice && device.getAddress().equals(((LeDevice) o).device.getAddress());
    }

    @Override
    public int hashCode() {
        return device.getAddress().hashCode();
    }
}
