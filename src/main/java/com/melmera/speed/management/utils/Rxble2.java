/*
 * Manages one Bluetooth LE connection through ViseBluetooth and exposes its traffic as RxJava
 * streams. connect starts the link. On success connectCallback walks every characteristic, enables
 * notifications on the UUID1 one, keeps the UUID2 one as the write target, and writes a fixed
 * frame to it every 2.5 seconds until disconnect. bleCallback turns notifications into hex strings
 * and publishes them on receiveData(). State changes go out on connectData(), and both streams
 * deliver on the main thread. sendData and sendMode need the UUID2 characteristic to have been
 * found first.
 */
package com.melmera.speed.management.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.vise.baseble.ViseBluetooth;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.callback.data.ICharacteristicCallback;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.utils.HexUtil;
import com.vise.log.ViseLog;
import com.melmera.speed.management.CodeFormat1;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class Rxble2 {
    private BluetoothLeDevice mbluetoothDevice;
    /**
     * Matched against getUuid().toString(), which yields lower-case text, so these constants stay
     * lower-case.
     */
    private static final String UUID1 = "00008888-0000-1000-8000-00805f9b34fb";
    private static final String UUID2 = "00008877-0000-1000-8000-00805f9b34fb";
    /**
     * Frame written by the 2.5-second loop, turned from hex text into bytes by CodeFormat1 on
     * every tick.
     */
    private final static String connect = "FF55010055";
    private static final byte[] CONNECT_SUCCESS = new byte[]{(byte) 0xFF, 0x55, 0x01, 0x00, 0x55, 0x00, 0x00, 0x00};
    public static final byte[] MODLE1 = new byte[]{(byte) 0xFF, (byte) 0xAA, 0x10, 0x01, 0x01, (byte) 0xBB, 0x00, 0x00};
    public static final byte[] MODLE2 = new byte[]{(byte) 0xFF, (byte) 0xAA, 0x10, 0x01, 0x02, (byte) 0xBC, 0x00, 0x00};
    public static final byte[] MODLE3 = new byte[]{(byte) 0xFF, (byte) 0xAA, 0x10, 0x01, 0x03, (byte) 0xBD, 0x00, 0x00};
    /**
     * Filled in by connectCallback on each successful connection and null until then. The field is
     * static, so its value is shared by every use of the class.
     */
    private static BluetoothGattCharacteristic gattCharacteristic_char1 = null;
    /**
     * The running 2.5-second write loop. It is replaced on each successful connection and
     * unsubscribed on disconnect.
     */
    public Subscription subscribe_auto;
    private static BluetoothGattCharacteristic gattCharacteristic_char2 = null;
    private static String sTargetDeviceName;
    private static final String TAG = Rxble2.class.getSimpleName();
    private Subscription scanSubscription;
    private int newstate = 0;//当前的连接状态0为断开；2为连接成功
    /**
     * Last hex payload published, used to drop consecutive repeats. It starts as "0", so any first
     * payload that differs is forwarded.
     */
    private String lastNotification = "0";

    private Rxble2() {
    }

    /**
     * The holder class is initialized only once, on the first getInstance call, so every caller
     * gets the same object.
     */
    private static class Singleton {
        private final static Rxble2 INSTANCE = new Rxble2();
    }

    public static Rxble2 getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Posts the state to connect_mbus on the main thread and stores it in newstate. The field is
     * set at once while delivery is scheduled, so getNewstate can show the new state before
     * subscribers receive it.
     */
    private void setNewstate(int newstate) {
        Observable.just(newstate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        connect_mbus.onNext(integer);
                    }
                });
        this.newstate = newstate;
    }

    /**
     * 设置目标设备，重新选择连接设备
     */
    private Rxble2 setTargetDevice(String targetDeviceName) {
        sTargetDeviceName = targetDeviceName;
        return Singleton.INSTANCE;
    }

    /**
     * Keeps the device for reconnect, passes b through to ViseBluetooth's connect and records the
     * device name. Results arrive later in connectCallback.
     */
    public void connect(BluetoothLeDevice bluetoothLeDevice, boolean b) {
        this.mbluetoothDevice = bluetoothLeDevice;
        ViseBluetooth.getInstance().connect(bluetoothLeDevice, b, connectCallback);
        setTargetDevice(bluetoothLeDevice.getName());
    }

    /**
     * Connects again to the device from the last connect call, always with false as the second
     * argument.
     */
    public void reconnect() {
        ViseBluetooth.getInstance().connect(mbluetoothDevice, false, connectCallback);
    }

    private final IConnectCallback connectCallback = new IConnectCallback() {
        @Override
        public void onConnectSuccess(final BluetoothGatt gatt, int status) {
            ViseLog.i("Connect Success!");
            setNewstate(BluetoothProfile.STATE_CONNECTED);
            Log.d(TAG, "onServicesDiscovered: services size:  " + gatt.getServices().size() + "   statuc: " + status);
            // Flattens services into their characteristics and checks each UUID. Both matches are
            // handled in this one walk, in the order the device lists them.
            Observable.from(gatt.getServices())
                    .flatMap(new Func1<BluetoothGattService, Observable<BluetoothGattCharacteristic>>() {
                        @Override
                        public Observable<BluetoothGattCharacteristic> call(BluetoothGattService bluetoothGattService) {
                            return Observable.from(bluetoothGattService.getCharacteristics());
                        }
                    }).subscribe(new Action1<BluetoothGattCharacteristic>() {
                @Override
                public void call(final BluetoothGattCharacteristic bluetoothGattCharacteristic) {
                    final String uuid = bluetoothGattCharacteristic.getUuid().toString();
                    if (uuid.equals(UUID1)) {
                        gattCharacteristic_char1 = bluetoothGattCharacteristic;
                        setCharacteristicNotification(gattCharacteristic_char1);
                        Log.d(TAG, "setCharacteristicNotification  " + "UUID1" + gattCharacteristic_char1.getUuid().toString());
                    } else if (uuid.equals(UUID2)) {
                        gattCharacteristic_char2 = bluetoothGattCharacteristic;
                        // Every 2500 ms, timed on the io scheduler, the connect frame is written
                        // from the main thread. Each successful connection starts a new loop and
                        // stores it here.
                        subscribe_auto = Observable.interval(2500, TimeUnit.MILLISECONDS, Schedulers.io())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        sendData(CodeFormat1.hexStringToBytes(connect));
                                    }
                                });
                    }

                }
            });

        }

        @Override
        public void onConnectFailure(BleException exception) {
            ViseLog.i("Connect Failure!");
            // A failed attempt reports STATE_DISCONNECTED (0) on connectData().
            setNewstate(BluetoothProfile.STATE_DISCONNECTED);
        }

        @Override
        public void onDisconnect() {
            setNewstate(BluetoothProfile.STATE_DISCONNECTED);
            // Stops the periodic write; the characteristic fields keep their last values.
            if (subscribe_auto != null)
                subscribe_auto.unsubscribe();
            ViseLog.i("Disconnect!");
        }
    };
    /**
     * Receives notification or indication values from the UUID1 characteristic, as registered in
     * setCharacteristicNotification.
     */
    private final ICharacteristicCallback bleCallback = new ICharacteristicCallback() {


        @Override
        public void onSuccess(final BluetoothGattCharacteristic characteristic) {
            if (characteristic == null || characteristic.getValue() == null) {
                return;
            }
            String s = CodeFormat1.bytesToHexString(characteristic.getValue());
            LogUtils.d("ICharacteristicCallback:  ", s);
            // A payload equal to the previous one is dropped unless its hex contains FF5502. So
            // AA, AA, BB, BB publishes only AA then BB, while a repeated payload containing FF5502
            // is published every time.
            if (!s.equals(lastNotification)) {
                lastNotification = s;
                Observable.just(lastNotification)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                mBus.onNext(s);
                            }
                        });
            } else if (s.contains("FF5502")) {
                Observable.just(s)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                mBus.onNext(s);
                            }
                        });
            }

        }

        @Override
        public void onFailure(BleException exception) {
            if (exception == null) {
                return;
            }
            ViseLog.i("notify fail:" + exception.getDescription());
        }

        List<String> list;
    };

    /**
     * Outcome callbacks for sendMode: one of the two runs when the write to the UUID2
     * characteristic succeeds or fails.
     */
    public interface sendStatus {
        void sendSuccsess();

        void sendFail();
    }

    /**
     * Writes bytes to the UUID2 characteristic and only logs the result.
     */
    public void sendData(byte[] bytes) {
        ViseBluetooth.getInstance().writeCharacteristic(gattCharacteristic_char2, bytes, new ICharacteristicCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                ViseLog.i("Send onSuccess!");
            }

            @Override
            public void onFailure(BleException exception) {
                ViseLog.i("Send onFail!");
            }
        });
    }

    /**
     * Like sendData, but also reports the result to status. status must be non-null because both
     * branches call it.
     */
    public void sendMode(byte[] bytes, final sendStatus status) {
        ViseBluetooth.getInstance().writeCharacteristic(gattCharacteristic_char2, bytes, new ICharacteristicCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                status.sendSuccsess();
                ViseLog.i("Send onSuccess!");
            }

            @Override
            public void onFailure(BleException exception) {
                ViseLog.i("Send onFail!");
                status.sendFail();
            }
        });
    }

    /**
     * Reads the characteristic once, logging the value, when it is readable but not writable. It
     * then enables notifications if supported, or indications otherwise; the third argument is
     * true only for indications.
     */
    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        int characteristicProperties = characteristic.getProperties();
        if ((characteristicProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {    // 可写时不读取
        } else {
            if ((characteristicProperties & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {     //可读
                ViseBluetooth.getInstance().readCharacteristic(characteristic, new ICharacteristicCallback() {
                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        if (characteristic == null) {
                            return;
                        }
                        ViseLog.i("readCharacteristic onSuccess:" + HexUtil.encodeHexStr(characteristic.getValue()));
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        if (exception == null) {
                            return;
                        }
                        ViseLog.i("readCharacteristic onFailure:" + exception.getDescription());
                    }
                });
            }
        }
        if ((characteristicProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            ViseBluetooth.getInstance().enableCharacteristicNotification(characteristic, bleCallback, false);
        } else if ((characteristicProperties & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
            ViseBluetooth.getInstance().enableCharacteristicNotification(characteristic, bleCallback, true);
        }
    }

    //返回当前连接设备状态
    public int getNewstate() {
        return newstate;
    }

    public String getsTargetDeviceName() {
        return sTargetDeviceName;
    }

    /**
     * Serialized PublishSubjects: subscribers see only values emitted after they subscribe, and
     * onNext calls from different threads are serialized.
     */
    private final Subject<String, String> mBus = new SerializedSubject<>(PublishSubject.<String>create());
    private final Subject<Integer, Integer> connect_mbus = new SerializedSubject<>(PublishSubject.<Integer>create());

    /**
     * Hex payloads from the device, each delivered on the main thread.
     */
    public Observable<String> receiveData() {
        return mBus;
    }

    /**
     * Connection states as BluetoothProfile constants: STATE_CONNECTED (2) after a successful
     * connect, STATE_DISCONNECTED (0) after a failure or disconnect.
     */
    public Observable<Integer> connectData() {
        return connect_mbus;
    }
}
