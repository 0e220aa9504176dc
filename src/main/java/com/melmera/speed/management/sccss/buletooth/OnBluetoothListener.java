/*
 * Callback contract for Bluetooth LE events: connection and disconnection, connect and scan
 * failures, scan results as LeDevice lists, scan completion, and characteristic updates.
 */
package com.melmera.speed.management.sccss.buletooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;

public interface OnBluetoothListener
{
    void onBlueToothConneted();

    void onBlueToothDisconneted();

    void connectFail();

    void onScanFail(int errorCode);

    //扫描结果返回接口
    void onScanRelult(List<LeDevice> leDeviceList);

    void onScanComplete();

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
