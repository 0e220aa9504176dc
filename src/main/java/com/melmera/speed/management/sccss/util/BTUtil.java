/*
 * Wraps the default Bluetooth adapter for listing bonded devices, discovery and an RFCOMM client
 * connection using the serial port profile UUID. connect starts a thread that opens the socket off
 * the main thread and posts the outcome to the main looper. On success the socket is kept in
 * mSocket and a second thread starts reading. That reader hands the listener a ClientWriter for
 * sending, and posts each received chunk and the final read error to the main thread, so those
 * callbacks run there.
 */
package com.melmera.speed.management.sccss.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BTUtil {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Null when the device has no Bluetooth. Only isSupport checks this, so callers should test it
     * before calling the other adapter methods.
     */
    private BluetoothAdapter mBTAdapter;

    private BluetoothSocket mSocket;

    public BTUtil() {
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Calls the hidden removeBond method by reflection; any failure, such as the method not
     * existing, is silently dropped.
     */
    private void removeBond(@NonNull BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("removeBond");
            method.invoke(device);
        } catch (Exception e) {
        }
    }

    public void close() {
        // Only a connected socket is closed. The reference is kept afterwards, so isConnected then
        // reports false.
        if (mSocket != null && mSocket.isConnected()) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void connect(BluetoothDevice device, OnClientTransmissionListener listener) {
        new ClientConnectThread(device, new OnClientConnectResultListener() {
            @Override
            public void onConnectSuccess(BluetoothSocket socket) {
                // Runs on the main thread through the connect thread's handler. The transmission
                // thread's constructor calls onConnectSuccess right here, before its read loop
                // starts.
                mSocket = socket;
                new ClientTransmissionThread(socket, listener).start();
            }

            @Override
            public void onConnectFailed(Exception e) {
                listener.onConnectError(e);
            }
        }).start();
    }

    public List<BluetoothDevice> getDeviceList() {
        return new ArrayList<>(mBTAdapter.getBondedDevices());
    }

    public boolean isConnected() {
        return mSocket != null ? mSocket.isConnected() : false;
    }

    public boolean isEnable() {
        return mBTAdapter.isEnabled();
    }

    public boolean isSupport() {
        return mBTAdapter != null;
    }

    public boolean startDiscovery() {
        return mBTAdapter.startDiscovery();
    }

    public boolean stopDiscovery() {
        return mBTAdapter.cancelDiscovery();
    }

    public void unbindDevices() {
        Set<BluetoothDevice> bondedDevices = mBTAdapter.getBondedDevices();
        for (BluetoothDevice device : bondedDevices) {
            if (device != null) {
                removeBond(device);
            }
        }
    }

    private interface OnClientConnectResultListener {
        void onConnectSuccess(BluetoothSocket socket);

        void onConnectFailed(Exception e);
    }

    public interface OnClientTransmissionListener {
        void onConnectSuccess(ClientWriter writer);

        void onRead(byte[] buf);

        void onConnectError(Exception e);
    }

    class ClientConnectThread extends Thread {
        private Handler mMainHandler = new Handler(Looper.getMainLooper());
        private final OnClientConnectResultListener mListener;
        private final BluetoothSocket mSocket;

        private ClientConnectThread(BluetoothDevice device, OnClientConnectResultListener listener) {
            mListener = listener;
            BluetoothSocket socket = null;
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSocket = socket;
        }

        void notifyConnectSuccess() {
            mListener.onConnectSuccess(mSocket);
        }

        void notifyConnectFailed(Exception e) {
            mListener.onConnectFailed(e);
        }

        @Override
        public void run() {
            // Discovery is cancelled first because an ongoing scan slows down a connection
            // attempt.
            mBTAdapter.cancelDiscovery();

            try {
                // If the constructor could not create the socket, mSocket is null here, and the
                // resulting NullPointerException is caught below and reported as a failure.
                mSocket.connect();
                mMainHandler.post(this::notifyConnectSuccess);
            } catch (Exception e) {
                e.printStackTrace();
                // The socket is closed after a failed connect, so no half-open socket remains
                // before the failure is reported. It is null if the constructor could not
                // create it.
                try {
                    if (mSocket != null) mSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                mMainHandler.post(() -> notifyConnectFailed(e));
            }
        }
    }

    class ClientTransmissionThread extends Thread {

        private final BluetoothSocket mSocket;
        private final OnClientTransmissionListener mListener;
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private final InputStream mInputStream;
        private final OutputStream mOutputStream;

        private ClientTransmissionThread(BluetoothSocket socket, OnClientTransmissionListener listener) {
            mSocket = socket;
            mListener = listener;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onConnectError(e);
                    }
                });
            }
            mInputStream = inputStream;
            mOutputStream = outputStream;
            // Called synchronously on the constructing thread, which is the main thread when
            // started from connect, so any error posted above reaches the listener after this
            // success.
            listener.onConnectSuccess(new ClientWriter(this));
        }

        private void close() {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Write errors are logged and rethrown to ClientWriter.write, which passes them on.
         */
        private void write(byte[] buf) throws IOException {
            try {
                // Writes on the caller's thread, not the reader thread, straight to the socket
                // stream.
                mOutputStream.write(buf);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

        void notifyRead(byte[] data) {
            mListener.onRead(data);
        }

        void notifyConnectError(IOException e) {
            mListener.onConnectError(e);
        }

        @Override
        public void run() {
            // The 1024-byte buffer is reused across reads, so each chunk is copied to an array of
            // exactly len bytes before it is posted; a 7-byte read posts a new 7-byte array.
            byte[] buf = new byte[1024];
            int len;
            // The loop ends only on an IOException, which closing the socket causes for a blocked
            // read, and that error is posted as onConnectError.
            while (true) {
                try {
                    len = mInputStream.read(buf);
                    byte[] data = new byte[len];
                    System.arraycopy(buf, 0, data, 0, len);
                    mMainHandler.post(() -> notifyRead(data));
                } catch (IOException e) {
                    e.printStackTrace();
                    mMainHandler.post(() -> notifyConnectError(e));
                    break;
                }
            }
        }
    }

    /**
     * Lets the listener send bytes and close the connection without access to the thread. close
     * here closes the socket, which ends the read loop.
     */
    public class ClientWriter {

        private ClientTransmissionThread mThread;

        public ClientWriter(ClientTransmissionThread thread) {
            mThread = thread;
        }

        public void close() {
            try {
                mThread.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Exceptions from the stream are logged again and rethrown to the caller.
         */
        public void write(byte[] buf) throws Exception {
            try {
                mThread.write(buf);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

    }
}
