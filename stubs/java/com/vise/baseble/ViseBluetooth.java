// Stand-in for ViseBle, not served by any registry: only the members the app calls, over android.bluetooth.
package com.vise.baseble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.callback.data.ICharacteristicCallback;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One GATT connection: services are discovered before the connect callback succeeds; reads,
 * writes and notifications report to the callback given for their characteristic.
 */
public class ViseBluetooth {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final ViseBluetooth INSTANCE = new ViseBluetooth();
    private final Map<UUID, ICharacteristicCallback> pending = new ConcurrentHashMap<>();
    private final Map<UUID, ICharacteristicCallback> notifyCallbacks = new ConcurrentHashMap<>();
    private volatile BluetoothGatt gatt;
    private IConnectCallback connectCallback;
    private boolean connected;

    public static ViseBluetooth getInstance() {
        return INSTANCE;
    }

    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    public void connect(BluetoothLeDevice device, boolean autoConnect, IConnectCallback callback) {
        connectCallback = callback;
        connected = false;
        gatt = device.getDevice().connectGatt(null, autoConnect, gattCallback);
    }

    public void disconnect() {
        if (gatt != null) gatt.disconnect();
    }

    public void writeCharacteristic(BluetoothGattCharacteristic c, byte[] data, ICharacteristicCallback callback) {
        BluetoothGatt g = gatt;
        if (g == null || c == null) {
            callback.onFailure(new BleException("not connected"));
            return;
        }
        pending.put(c.getUuid(), callback);
        c.setValue(data);
        if (!g.writeCharacteristic(c)) done(c, BluetoothGatt.GATT_FAILURE);
    }

    public void readCharacteristic(BluetoothGattCharacteristic c, ICharacteristicCallback callback) {
        pending.put(c.getUuid(), callback);
        if (!gatt.readCharacteristic(c)) done(c, BluetoothGatt.GATT_FAILURE);
    }

    public void enableCharacteristicNotification(BluetoothGattCharacteristic c, ICharacteristicCallback callback, boolean isIndication) {
        notifyCallbacks.put(c.getUuid(), callback);
        if (!gatt.setCharacteristicNotification(c, true)) {
            callback.onFailure(new BleException("notification refused"));
            return;
        }
        BluetoothGattDescriptor d = c.getDescriptor(CCCD);
        if (d != null) {
            d.setValue(isIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(d);
        }
    }

    private void done(BluetoothGattCharacteristic c, int status) {
        ICharacteristicCallback callback = pending.remove(c.getUuid());
        if (callback == null) return;
        if (status == BluetoothGatt.GATT_SUCCESS) callback.onSuccess(c);
        else callback.onFailure(new BleException("gatt status " + status));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
                return;
            }
            g.close();
            if (gatt == g) gatt = null;
            pending.clear();
            if (connected) connectCallback.onDisconnect();
            else connectCallback.onConnectFailure(new BleException("connect failed, gatt status " + status));
            connected = false;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                g.disconnect();
                return;
            }
            connected = true;
            connectCallback.onConnectSuccess(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            done(c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            done(c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            ICharacteristicCallback callback = notifyCallbacks.get(c.getUuid());
            if (callback != null) callback.onSuccess(c);
        }
    };
}
