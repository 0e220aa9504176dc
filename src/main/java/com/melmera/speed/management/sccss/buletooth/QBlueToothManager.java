/*
 * Singleton that owns the vehicle BLE link. Scanning runs on Android's LE scanner, while
 * connecting, writing and incoming data go through Rxble2, whose connection-state and data streams
 * it subscribes to once, in its constructor. Registered listeners are kept in one list, and each
 * event goes to all of them in order. A scan stops itself after SCAN_PERIOD through a handler
 * callback, and any stop, by timer or by caller, ends with onScanComplete. The connected flag only
 * tells a lost link from a failed attempt; isConnected asks Rxble2 directly.
 */
package com.melmera.speed.management.sccss.buletooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.melmera.speed.management.CodeFormat1;
import com.melmera.speed.management.utils.Rxble2;
import com.vise.baseble.ViseBluetooth;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one BLE link to a vehicle. Scans itself; connects, writes and receives through
 * Rxble2. Every listener gets scan results, link events and notifications on the main thread.
 */
public class QBlueToothManager {
    private static final long SCAN_PERIOD = 10000;
    private static final UUID NOTIFY = UUID.fromString("00008888-0000-1000-8000-00805f9b34fb");
    private static QBlueToothManager instance;
    /**
     * Copy-on-write so a listener can add or remove itself while an event is being dispatched;
     * each loop walks a snapshot.
     */
    private final List<OnBluetoothListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<LeDevice> leDevices = new ArrayList<>();
    private BluetoothDevice currentDevice;
    private boolean connected;

    /**
     * Synchronized so two threads calling it first cannot make two instances, which would
     * subscribe to Rxble2 twice.
     */
    public static synchronized QBlueToothManager getInstance() {
        if (instance == null) instance = new QBlueToothManager();
        return instance;
    }

    private QBlueToothManager() {
        Rxble2.getInstance().connectData().subscribe(state -> {
            // Any state other than STATE_CONNECTED reports onBlueToothDisconneted if the link was
            // up before, and connectFail otherwise.
            boolean wasConnected = connected;
            connected = state == BluetoothProfile.STATE_CONNECTED;
            for (OnBluetoothListener l : listeners) {
                if (connected) l.onBlueToothConneted();
                else if (wasConnected) l.onBlueToothDisconneted();
                else l.connectFail();
            }
        });
        Rxble2.getInstance().receiveData().subscribe(hex -> {
            // A characteristic of its own for each notification, so a listener that reads it later
            // still gets its own frame.
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            c.setValue(CodeFormat1.hexStringToBytes(hex));
            for (OnBluetoothListener l : listeners)
                l.onCharacteristicChanged(ViseBluetooth.getInstance().getBluetoothGatt(), c);
        });
    }

    public void addBluetoothListener(OnBluetoothListener listener) {
        // A listener that is already present is not added again, so it gets each event once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeBluetoothListener(OnBluetoothListener listener) {
        listeners.remove(listener);
    }

    public boolean isBlueToothSupport() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isEnable() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Starts a scan of SCAN_PERIOD ms with a fresh list, or stops the running one.
     */
    public void scanLeDevice(boolean enable) {
        // Cancels any pending timed stop first, so a restarted scan gets a full SCAN_PERIOD and an
        // old timer cannot end it early.
        handler.removeCallbacks(stopScan);
        if (enable) {
            leDevices = new ArrayList<>();
            // These calls dereference the default adapter, so callers check isBlueToothSupport and
            // isEnable first.
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(scanCallback);
            handler.postDelayed(stopScan, SCAN_PERIOD);
        } else {
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(scanCallback);
            for (OnBluetoothListener l : listeners) l.onScanComplete();
        }
    }

    private final Runnable stopScan = () -> scanLeDevice(false);

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            LeDevice device = new LeDevice(result.getDevice());
            // LeDevice equality is by address, so repeated adverts from one device are dropped.
            if (leDevices.contains(device)) return;
            leDevices.add(device);
            for (OnBluetoothListener l : listeners) l.onScanRelult(leDevices);
        }

        @Override
        public void onScanFailed(int errorCode) {
            for (OnBluetoothListener l : listeners) l.onScanFail(errorCode);
        }
    };

    public void connect(BluetoothDevice device) {
        // Recorded before the attempt, so getCurrentDevice returns it even if connecting fails.
        currentDevice = device;
        Rxble2.getInstance().connect(new BluetoothLeDevice(device), false);
    }

    public void reconnect() {
        Rxble2.getInstance().reconnect();
    }

    public void disconnect() {
        ViseBluetooth.getInstance().disconnect();
    }

    public BluetoothDevice getCurrentDevice() {
        return currentDevice;
    }

    public boolean isConnected() {
        // Reads Rxble2's own state, not the connected field.
        return Rxble2.getInstance().getNewstate() == BluetoothProfile.STATE_CONNECTED;
    }

    public void write(byte[] data) {
        Rxble2.getInstance().sendData(data);
    }
}
