// Stand-in for ViseBle, not served by any registry: only the members the app calls, over android.bluetooth.
package com.vise.baseble.callback.data;

import android.bluetooth.BluetoothGattCharacteristic;

import com.vise.baseble.exception.BleException;

public interface ICharacteristicCallback {
    void onSuccess(BluetoothGattCharacteristic characteristic);

    void onFailure(BleException exception);
}
