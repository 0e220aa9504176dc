/*
 * Every callback is a no-op, so a subclass such as CheckActivity's listener overrides only
 * onCharacteristicChanged; QBlueToothManager calls these from its dispatch loops.
 */
package com.melmera.speed.management.sccss.buletooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;

/**
 * Empty OnBluetoothListener: listeners override only the events they need.
 */
public class BaseOnBluetoothListener implements OnBluetoothListener {
    @Override
    public void onBlueToothConneted() {
    }

    @Override
    public void onBlueToothDisconneted() {
    }

    @Override
    public void connectFail() {
    }

    @Override
    public void onScanFail(int errorCode) {
    }

    @Override
    public void onScanRelult(List<LeDevice> leDeviceList) {
    }

    @Override
    public void onScanComplete() {
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }
}
