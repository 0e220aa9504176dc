/*
 * Manages one RFCOMM Bluetooth link at a time, either by accepting an incoming peer or by dialing
 * a device address, and passes the bytes read and written to registered listeners. Three worker
 * threads share the singleton's state: AcceptThread waits on a server socket, ConnectThread runs a
 * blocking connect, and ConnectedThread reads the stream. Both ways in end in the synchronized
 * connected(), which cancels the other threads and starts the reader. mState, guarded by the
 * instance lock, records the phase, and each change is reported to the Oninformation listener,
 * which must be registered before connect is called.
 */
package com.melmera.speed.management.singleton;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

//这个类不需要获取广播，用的是蓝牙原生api，这个类是链接装置用的。
public class BluetoothChatSingleton {
    private static final boolean D = true;
    /**
     * The same UUID is used for the server record and for outgoing sockets, so in both directions
     * the peer must use this service UUID.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String NAME = "BluetoothChat";
    /**
     * Created eagerly when the class loads; with the private constructor, getBluetoothChat always
     * returns this one instance.
     */
    private static final BluetoothChatSingleton bluetoothChat = new BluetoothChatSingleton();
    private static final String TAG = "BluetoothChatSingleton";
    /**
     * mState holds one of these values, and getState() returns it.
     */
    private static final int STATE_NONE = 0;
    /**
     * Only the connected value is public, so callers compare getState() with it to know whether
     * write will send anything.
     */
    public static final int STATE_CONNECTED = 3;//状态链接装置
    private static final int STATE_CONNECTING = 2;//状态连接中
    private static final int STATE_LISTEN = 1;
    private AcceptThread mAcceptThread;
    public static boolean bRun = true;
    public static StringBuffer hexString = new StringBuffer();
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState = STATE_NONE;
    private Oninformation informationListener;
    public OnWriteInDate date;
    /**
     * Last device passed to connected(); cancelBondProcess acts on it.
     */
    private BluetoothDevice device;
    /**
     * Created lazily by getOnInWriteDate. A CopyOnWriteArrayList lets the reader thread and
     * writing callers iterate it while new listeners are being added.
     */
    private List<OnWriteInDate> list;

    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;

        public AcceptThread() {
            BluetoothServerSocket bluetoothServerSocket = null;
            try {
                // If listening fails, mmServerSocket stays null, so this thread never accepts a
                // peer and cancel has nothing to close.
                bluetoothServerSocket = BluetoothChatSingleton.this.mAdapter.listenUsingRfcommWithServiceRecord(BluetoothChatSingleton.NAME, BluetoothChatSingleton.MY_UUID);
            } catch (IOException e) {
                Log.e(BluetoothChatSingleton.TAG, "listen() failed", e);
            }
            this.mmServerSocket = bluetoothServerSocket;
        }

        public void cancel() {
            Log.d(BluetoothChatSingleton.TAG, "cancel " + this);
            try {
                if (this.mmServerSocket != null) {
                    this.mmServerSocket.close();
                }
            } catch (IOException e) {
                Log.e(BluetoothChatSingleton.TAG, "close() of server failed", e);
            }
        }

        public void run() {
            BluetoothSocket bluetoothSocket;
            BluetoothSocket bluetoothSocket2 = null;
            Log.d(BluetoothChatSingleton.TAG, "BEGIN mAcceptThread" + this);
            setName("AcceptThread");
            // The loop ends once any path has set the state to connected, or through the break
            // below.
            while (BluetoothChatSingleton.this.mState != STATE_CONNECTED) {
                try {
                    if (this.mmServerSocket != null) {
                        // accept() waits until a peer connects or cancel() closes the socket, so
                        // the thread keeps listening for as long as it is the accept thread.
                        bluetoothSocket2 = this.mmServerSocket.accept();
                    }
                    bluetoothSocket = bluetoothSocket2;
                } catch (IOException e) {
                    Log.e(BluetoothChatSingleton.TAG, "accept() failed", e);
                    // Closing the server socket in cancel() makes accept() throw, and this break
                    // is how a cancelled accept thread ends.
                    break;
                }
                if (bluetoothSocket != null) {
                    synchronized (BluetoothChatSingleton.this) {
                        // A peer that arrives when the link is idle or already connected is closed
                        // at once. While listening or dialing it becomes the session, and
                        // connected() then cancels this thread and sets the state that ends the
                        // loop.
                        switch (BluetoothChatSingleton.this.mState) {
                            case BluetoothChatSingleton.STATE_NONE:
                            case BluetoothChatSingleton.STATE_CONNECTED:
                                try {
                                    bluetoothSocket.close();
                                    break;
                                } catch (IOException e2) {
                                    Log.e(BluetoothChatSingleton.TAG, "Could not close unwanted socket", e2);
                                    break;
                                }
                            case BluetoothChatSingleton.STATE_LISTEN:
                            case BluetoothChatSingleton.STATE_CONNECTING:
                                BluetoothChatSingleton.this.connected(bluetoothSocket, bluetoothSocket.getRemoteDevice());
                                break;
                        }
                    }
                }
                bluetoothSocket2 = bluetoothSocket;
            }
            Log.i(BluetoothChatSingleton.TAG, "END mAcceptThread");
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final BluetoothSocket mmSocket;

        public ConnectThread(BluetoothDevice bluetoothDevice) {
            this.mmDevice = bluetoothDevice;
            BluetoothSocket bluetoothSocket = null;
            try {
                // If the socket cannot be created, mmSocket stays null.
                bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(BluetoothChatSingleton.MY_UUID);
            } catch (IOException e) {
                Log.e(BluetoothChatSingleton.TAG, "create() failed", e);
            }
            this.mmSocket = bluetoothSocket;
        }

        public void cancel() {
            try {
                this.mmSocket.close();
            } catch (IOException e) {
                Log.e(BluetoothChatSingleton.TAG, "close() of connect socket failed", e);
            }
        }

        public void run() {
            Log.i(BluetoothChatSingleton.TAG, "BEGIN mConnectThread");
            setName("ConnectThread");
            // Discovery is stopped first because a running scan slows down or disturbs connect().
            BluetoothChatSingleton.this.mAdapter.cancelDiscovery();
            try {
                // Blocks until the link is up, the attempt fails, or cancel() closes the socket.
                this.mmSocket.connect();
                synchronized (BluetoothChatSingleton.this) {
                    // Clearing the field before calling connected() keeps it from cancelling this
                    // thread, which would close the very socket being handed over.
                    BluetoothChatSingleton.this.mConnectThread = null;
                }
                BluetoothChatSingleton.this.connected(this.mmSocket, this.mmDevice);
            } catch (IOException e) {
                // After a failure the state drops to listening, this socket is closed, and start()
                // makes sure an accept thread is running. An attempt that connect, connected, start
                // or stop has already replaced or dropped is no longer the current one and changes
                // nothing.
                synchronized (BluetoothChatSingleton.this) {
                    if (BluetoothChatSingleton.this.mConnectThread != this) {
                        return;
                    }
                }
                BluetoothChatSingleton.this.connectionFailed();
                try {
                    this.mmSocket.close();
                } catch (IOException closeException) {
                    Log.e(BluetoothChatSingleton.TAG, "unable to close() socket during connection failure", closeException);
                }
                BluetoothChatSingleton.this.start();
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private final BluetoothSocket mmSocket;

        public ConnectedThread(BluetoothSocket bluetoothSocket) {
            Log.d(BluetoothChatSingleton.TAG, "create ConnectedThread");
            this.mmSocket = bluetoothSocket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = bluetoothSocket.getInputStream();
                tmpOut = bluetoothSocket.getOutputStream();
            } catch (IOException e) {
                Log.e(BluetoothChatSingleton.TAG, "没有创建临时sockets", e);
            }
            // If fetching the streams failed, both stay null.
            this.mmInStream = tmpIn;
            this.mmOutStream = tmpOut;
        }

        public void cancel() {
            try {
                this.mmSocket.close();
            } catch (IOException e) {
                Log.e(BluetoothChatSingleton.TAG, "close() of connect socket failed", e);
            }
        }

        public void run() {
            Log.i(BluetoothChatSingleton.TAG, "BEGIN mConnectedThread");
            // Each read returns at most 1024 bytes; a read of 7 bytes is copied into a 7-byte
            // array, so listeners never see stale bytes from earlier reads.
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    int bytesRead = this.mmInStream.read(buffer);
                    byte[] datas = new byte[bytesRead];
                    for (int i = 0; i < bytesRead; i++) {
                        datas[i] = buffer[i];
                    }
                    // Received data goes out as the second argument, with null for the written
                    // side.
                    if (BluetoothChatSingleton.this.list != null && BluetoothChatSingleton.this.list.size() > 0) {
                        Iterator it = BluetoothChatSingleton.this.list.iterator();
                        while (it.hasNext()) {
                            ((OnWriteInDate) it.next()).inwriteDate(null, datas);
                        }
                    }
                    Log.e(BluetoothChatSingleton.TAG, "=======data===" + bytesRead);
                } catch (IOException e) {
                    Log.e(BluetoothChatSingleton.TAG, "disconnected", e);
                    // Any read error ends this thread. It is reported as a lost connection only
                    // while this thread is still the session, so cancel() from connect, connected,
                    // start or stop, which replace or drop it, reports nothing.
                    synchronized (BluetoothChatSingleton.this) {
                        if (BluetoothChatSingleton.this.mConnectedThread == this) {
                            BluetoothChatSingleton.this.connectionLost();
                        }
                    }
                    return;
                }
            }
        }

        /**
         * Runs on the caller's thread, not the reader's. Listeners are told only after the bytes
         * reach the output stream.
         */
        public void write(byte[] buffer) {
            try {
                this.mmOutStream.write(buffer);
                if (BluetoothChatSingleton.this.list != null && BluetoothChatSingleton.this.list.size() > 0) {
                    Iterator it = BluetoothChatSingleton.this.list.iterator();
                    while (it.hasNext()) {
                        ((OnWriteInDate) it.next()).inwriteDate(buffer, null);
                    }
                }
                Log.e(BluetoothChatSingleton.TAG, "=======writeData===" + Arrays.toString(buffer));
            } catch (IOException e) {
                // A failed write is only logged; state stays as it is, and the reader thread
                // reports the loss if the socket is really gone.
                Log.e(BluetoothChatSingleton.TAG, "Exception during write", e);
            }
        }
    }

    /**
     * On each call exactly one array is non-null: the sent bytes after a write, or the received
     * bytes after a read.
     */
    public interface OnWriteInDate {
        void inwriteDate(byte[] written, byte[] received);
    }

    /**
     * Each call fills exactly one argument and leaves the others null: the new state as a decimal
     * string such as "3", the connected device name, a connect-failure message, or a
     * lost-connection message.
     */
    public interface Oninformation {
        void information(String state, String deviceName, String failure, String lost);
    }

    private BluetoothChatSingleton() {
    }

    /**
     * Called only from ConnectThread after connect() fails; the state drops to listening before
     * the failure is reported.
     */
    private void connectionFailed() {
        setState(STATE_LISTEN);
        this.informationListener.information(null, null, "无法连接装置", null);
        Log.e(TAG, "=======failure===无法连接装置");
    }

    /**
     * Called from the reader thread while it holds the instance lock, and only while that thread
     * is still the current session.
     */
    private void connectionLost() {
        setState(STATE_LISTEN);
        this.informationListener.information(null, null, null, "装置连接丢失");
        Log.e(TAG, "=======failure===装置连接丢失");
    }

    public static BluetoothChatSingleton getBluetoothChat() {
        return bluetoothChat;
    }

    /**
     * informationListener must be set through getOninformation before any state change. This method,
     * connected, connectionFailed and connectionLost call it without a null check.
     */
    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + this.mState + " -> " + state);
        this.mState = state;
        this.informationListener.information("" + state, null, null, null);
        Log.e(TAG, "=======state===" + state);
    }

    /**
     * Reached only after a failed dial. It drops any dial or session, starts an accept thread only
     * if none exists, so one is never duplicated, and reports listening.
     */
    private synchronized void start() {
        Log.d(TAG, "start");
        if (this.mConnectThread != null) {
            this.mConnectThread.cancel();
            this.mConnectThread = null;
        }
        if (this.mConnectedThread != null) {
            this.mConnectedThread.cancel();
            this.mConnectedThread = null;
        }
        if (this.mAcceptThread == null) {
            this.mAcceptThread = new AcceptThread();
            this.mAcceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    /**
     * Calls the device method of that name through reflection on the last connected device. Any
     * exception, including having no device yet, is printed and gives false.
     */
    public boolean cancelBondProcess(Context ctx) {
        Boolean result = false;
        try {
            result = (Boolean) ctx.getClassLoader().loadClass("android.bluetooth.BluetoothDevice").getMethod("cancelBondProcess").invoke(this.device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Does nothing when the adapter is off. An invalid address makes getRemoteDevice throw before
     * any state changes.
     */
    public synchronized void connect(String address) {
        Log.d(TAG, "connect to: " + address);
        if (this.mAdapter.isEnabled()) {
            BluetoothDevice remoteDevice = this.mAdapter.getRemoteDevice(address);
            // A running dial is cancelled only in the connecting state; a current session is
            // always dropped, but an accept thread is left running.
            if (this.mState == STATE_CONNECTING && this.mConnectThread != null) {
                this.mConnectThread.cancel();
                this.mConnectThread = null;
            }
            if (this.mConnectedThread != null) {
                this.mConnectedThread.cancel();
                this.mConnectedThread = null;
            }
            this.mConnectThread = new ConnectThread(remoteDevice);
            this.mConnectThread.start();
            // The state is set after the dial thread starts; because this method holds the lock,
            // that thread's connected() call waits until connecting has been reported.
            setState(STATE_CONNECTING);
        }
    }

    /**
     * Used by both the accept and dial threads. It cancels every other worker, so only the new
     * reader stays alive, reports the device name and then reports connected, in that order.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice remoteDevice) {
        this.device = remoteDevice;
        Log.d(TAG, "connected");
        if (this.mConnectThread != null) {
            this.mConnectThread.cancel();
            this.mConnectThread = null;
        }
        if (this.mConnectedThread != null) {
            this.mConnectedThread.cancel();
            this.mConnectedThread = null;
        }
        if (this.mAcceptThread != null) {
            this.mAcceptThread.cancel();
            this.mAcceptThread = null;
        }
        this.mConnectedThread = new ConnectedThread(socket);
        this.mConnectedThread.start();
        this.informationListener.information(null, remoteDevice.getName(), null, null);
        Log.e(TAG, "=======name===" + remoteDevice.getName());
        setState(STATE_CONNECTED);
    }

    /**
     * Adds a listener to the shared list; null is ignored, and a listener added twice gets each
     * callback twice.
     */
    public void getOnInWriteDate(OnWriteInDate onWriteInDate) {
        if (this.list == null) {
            this.list = new CopyOnWriteArrayList<>();
        }
        if (onWriteInDate != null) {
            this.list.add(onWriteInDate);
        }
    }

    /**
     * Replaces the single state listener. It must be set before any state change, because those
     * calls do not check for null.
     */
    public void getOninformation(Oninformation onInformation) {
        this.informationListener = onInformation;
    }

    public synchronized int getState() {
        return this.mState;
    }

    /**
     * Cancels all three workers, clears their fields and reports the idle state.
     */
    public synchronized void stop() {
        Log.d(TAG, "stop");
        if (this.mConnectThread != null) {
            this.mConnectThread.cancel();
            this.mConnectThread = null;
        }
        if (this.mConnectedThread != null) {
            this.mConnectedThread.cancel();
            this.mConnectedThread = null;
        }
        if (this.mAcceptThread != null) {
            this.mAcceptThread.cancel();
            this.mAcceptThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * Unlike stop, this closes only the dial and accept sockets, does not clear the fields, leaves
     * the session running and changes no state.
     */
    public void stops() {
        if (this.mConnectThread != null) {
            this.mConnectThread.cancel();
        }
        if (this.mAcceptThread != null) {
            this.mAcceptThread.cancel();
        }
    }

    /**
     * Null or empty data and calls made while not connected are ignored. The state is checked
     * again under the lock, and the write then runs outside it, so a slow write does not block
     * connect or stop.
     */
    public void write(byte[] datas) {
        if (getState() == STATE_CONNECTED && datas != null && datas.length > 0) {
            ConnectedThread thread;
            synchronized (this) {
                if (this.mState != STATE_CONNECTED) {
                    return;
                }
                thread = this.mConnectedThread;
            }
            thread.write(datas);
        }
    }
}
