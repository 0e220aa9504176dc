/*
 * Scans for nearby Bluetooth LE devices through QBlueToothManager, lists the named ones, connects
 * to the one the user taps, and then ties the connected vehicle to the signed-in account on a
 * server. Once connected, an Rx interval writes a fixed polling frame every 2200 ms. Each
 * notification that passes a one-byte sum check is stored in lastFrame and passed through mHandler
 * to analysisBluetooth, which decodes serial number, version and model fields into
 * SharedPreferences. While the static HttpUrlFormat.hidden flag is true, a serial-number frame
 * starts checkNeedPassword, which leads to handleConnet; handleConnet's success clears that flag,
 * and onBlueToothDisconneted sets it again for the next connection. The password form posts
 * checkCartPassword and, on success, reaches handleConnet too. The Bluetooth listener is attached
 * only between onStart and onStop, and polling is cancelled on disconnect and in onDestroy.
 */
package com.melmera.speed.management.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.request.param.HttpParam;
import com.litesuits.http.response.Response;
import com.melmera.speed.management.CodeFormat1;
import com.melmera.speed.management.MainActivity;
import com.melmera.speed.management.MapActivity;
import com.melmera.speed.management.R;
import com.melmera.speed.management.http.HttpManager;
import com.melmera.speed.management.http.HttpUrlFormat;
import com.melmera.speed.management.model.Status;
import com.melmera.speed.management.model.status1;
import com.melmera.speed.management.sccss.buletooth.BaseOnBluetoothListener;
import com.melmera.speed.management.sccss.buletooth.LeDevice;
import com.melmera.speed.management.sccss.buletooth.QBlueToothManager;
import com.melmera.speed.management.utils.CodeFormat;
import com.melmera.speed.management.utils.Constants;
import com.melmera.speed.management.utils.LogUtils;
import com.melmera.speed.management.utils.MD5Util;
import com.melmera.speed.management.utils.SofrKebored;
import com.melmera.speed.management.utils.StringEx;
import com.melmera.speed.management.utils.Xutils;
import com.melmera.speed.management.view.LoadingDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HcitoolScanTraditionFragment extends Fragment implements View.OnClickListener {

    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final String TAG = "HcitoolScanTraditionFragment";
    /**
     * Message code for mHandler that starts the rotating ring animation; annulusAureole posts it.
     */
    private final int AURA_ROTATION = 0x63;
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    public static final String BluetoothData = "fullscreen";
    private static final int REQUEST_ENABLE_BT = 0x02;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 100;
    public static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Used by scandevice to list the bonded devices.
     */
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private Button left_cancel, right_confirm, hcitoolscan_button;
    private RelativeLayout annulus, annulus_aureole_spot;
    private EditText vehicle_password_data;
    private LinearLayout layoutVihicle;
    private String id01, id02, id03;
    private ImageView hcitoolscan_image, spot, annulus_aureole;
    private ListAdapter adapter;
    private ListView hcitoolscan_listview;
    private final int SCAN_RESULT_TOAST = 0x0a;
    /**
     * Message code sent after every notification, whether or not the frame passed the checksum;
     * mHandler parses only when lastFrame is non-empty.
     */
    private final int DATA_TOAST = 12;
    /**
     * Rows shown by ListAdapter; onScanRelult replaces this reference with the manager's own list,
     * so after the first scan result addDevice and clear act on that list object.
     */
    private List<LeDevice> mDevices = new ArrayList<>();
    private boolean mScanning;

    private Context mContext;
    private ApplicationInfo appInfo;
    private LoadingDialogFragment mloading;
    private Handler mmhandler;

    public String filename = "";
    private View mView = null;

    /**
     * Latest notification frame whose checksum matched, as a hex string; written in
     * onCharacteristicChanged and cleared by mHandler after analysisBluetooth has read it.
     */
    private String lastFrame = "";
    private String fmsg = "";
    private String mConnectedDeviceName = null;
    private String mmsg = "";
    private String address;
    private String str;

    private SharedPreferences Preferences;
    private SharedPreferences.Editor editor;

    private String Flags_62 = "";
    private String Flags_63 = "";
    private String Flags_64 = "";
    private String Flags_3b = "";
    private String Flags_3c = "";
    private boolean isObtain;
    private boolean isVersions;
    private boolean isModel;
    /**
     * Set once a serial-number frame has been decoded; while false and the handshake is pending,
     * analysisBluetooth writes another frame after each non-serial frame. Cleared by
     * handleConnet's success and by onHiddenChanged.
     */
    private boolean have_carid;
    /**
     * Write count shared by the id, version and model retry stages; each stage moves on or stops
     * when it reaches 3.
     */
    private int attemptCount;
    /**
     * Polling started on connection; unsubscribed on disconnect and in onDestroy, and checked by
     * doConnectToDevice before it starts another.
     */
    private Subscription pollSubscription;
    private BaseOnBluetoothListener onBluetoothListener;
    /**
     * Serial number decoded from the last serial frame, sent as cart_id_ in all three server
     * calls; null until such a frame has arrived.
     */
    private String cart_id;
    private String serialNumber;
    private TextView textViewFindCar;

    public HcitoolScanTraditionFragment() {
    }

    /**
     * Receives the broadcasts registered in onCreateView, but its body takes no action, so scan
     * results reach the list through onBluetoothListener instead.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = inflater.inflate(R.layout.hcitoolscan_activity_layout, container, false);
        IntentFilter intentFilter = new IntentFilter();
        // Register the BroadcastReceiver
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND); // Don't forget to
        // unregister
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        // Registered each time the view is created and unregistered in onDestroy, which tolerates
        // the not-registered case.
        mContext.registerReceiver(mReceiver, intentFilter);
        // initWidget must run first, because initEvent attaches listeners to the views it looks up
        // and the click handlers read its Preferences.
        initWidget();
        initEvent();
        return mView;
    }

@Override
public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

}

    /**
     * Looks up the views, builds the loading dialog once with the connecting title, and opens the
     * userInfo preferences whose editor and token are used by the parsing and server code below.
     */
    private void initWidget() {
        annulus = (RelativeLayout) mView.findViewById(R.id.annulus);
        layoutVihicle = (LinearLayout) mView.findViewById(R.id.vehicle);
        LinearLayout device_name = (LinearLayout) mView.findViewById(R.id.device_name);
        left_cancel = (Button) mView.findViewById(R.id.left_cancel);
        right_confirm = (Button) mView.findViewById(R.id.right_confirm);
        vehicle_password_data = (EditText) mView.findViewById(R.id.vehicle_password_data);
        spot = (ImageView) mView.findViewById(R.id.spot);
        annulus_aureole = (ImageView) mView.findViewById(R.id.annulus_aureole);
        hcitoolscan_image = (ImageView) mView.findViewById(R.id.hcitoolscan_image);
        annulus_aureole_spot = (RelativeLayout) mView.findViewById(R.id.annulus_aureole_spot);
        hcitoolscan_listview = (ListView) mView.findViewById(R.id.hcitoolscan_listview);
        textViewFindCar = (TextView) mView.findViewById(R.id.tv_find_car);
        mloading = new LoadingDialogFragment();
        mloading.setParams(getString(R.string.title_connecting));
        Preferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = Preferences.edit();
    }

    /**
     * Adapter over mDevices; getItem returns the position rather than the device, so callers use
     * getDevice(position) to reach the BluetoothDevice.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            ViewHolder holder;

            if (converView == null) {
                holder = new ViewHolder();
                converView = LayoutInflater.from(mContext).inflate(
                        R.layout.hcitoolscan_listview, null);
                holder.show = converView.findViewById(R.id.show);
                holder.hide = converView.findViewById(R.id.hide);
                holder.iconfont_lanya = (ImageView) converView.findViewById(R.id.iconfont_lanya);
                holder.device_name_data = (TextView) converView.findViewById(R.id.device_name_data);
                converView.setTag(holder);
            } else
                holder = (ViewHolder) converView.getTag();
            // Row 0 shows the hide view and later rows set it back to GONE, because a recycled
            // view may come from row 0 with it still visible.
            if (position == 0) {
                holder.hide.setVisibility(View.VISIBLE);
            } else if (position >= 1) {
                if (holder.hide.getVisibility() == View.VISIBLE)
                    holder.hide.setVisibility(View.GONE);
            }
            BluetoothDevice device = mDevices.get(position).getDevice();
            if (isLock(device)) {
                holder.device_name_data.setText(device.getName());
            }

            return converView;
        }

        public final class ViewHolder {
            public TextView device_name_data;
            public View show, hide;
            public ImageView iconfont_lanya;
        }

        /**
         * Skips devices already listed, by LeDevice equality, and devices whose name is null or
         * empty; unlike clear, it does not call notifyDataSetChanged.
         */
        public void addDevice(LeDevice device) {
            if (mDevices.contains(device))
                return;
            if (TextUtils.isEmpty(device.getDevice().getName()))
                return;
            mDevices.add(device);
        }

        public void clear() {
            mDevices.clear();
            notifyDataSetChanged();
        }

        public BluetoothDevice getDevice(int position) {
            return mDevices.get(position).getDevice();
        }
    }

    /**
     * Wires the click handlers, the adapter and the Bluetooth listener; the listener only starts
     * receiving events once onStart registers it with the manager.
     */
    private void initEvent() {
        left_cancel.setOnClickListener(this);
        hcitoolscan_image.setOnClickListener(this);
        adapter = new ListAdapter();
        hcitoolscan_listview.setAdapter(adapter);
        right_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty password stops here with no message.
                if (TextUtils.isEmpty(vehicle_password_data.getText().toString()))
                    return;

                Map<String, String> map = new HashMap<>();
                map.put("cart_id_", cart_id);
                // The password is sent as its MD5 hash together with the decoded serial; if no
                // serial frame has arrived yet, cart_id_ is null.
                map.put("password_", MD5Util.encrypt(vehicle_password_data.getText().toString()));
                Xutils.getInstance().postToken("http://203.0.113.2:9050/v1/user/checkCartPassword", map, new Xutils.XCallBack() {
                    @Override
                    public void onResponse(String result) {
                        Gson gson = new Gson();
                        status1 status = gson.fromJson(result, status1.class);
                        // Status 1 with data "fail" shows that data as a toast, status 1 with any
                        // other data goes on to handleConnet, and any other status shows the
                        // server message.
                        if (status.getStatus() == 1) {
                            if (status.getData().equals("fail")) {
                                Toast.makeText(getActivity(), status.getData(), Toast.LENGTH_SHORT).show();
                            } else {
                                Log.d("checkCartPassword", "onResponse: " + "handleConnet");
                                handleConnet();
                            }
                        } else {
                            Toast.makeText(getActivity(), status.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        Log.d("checkCartPassword", "onResponse: " + status.getData());
                    }

                    @Override
                    public void onError(Throwable ex) {

                    }
                }, Preferences.getString("token", ""), getActivity());

                // Runs right after the request is queued, not after its response, so the keyboard
                // closes even when the request later fails.
                SofrKebored.HideKeyboard(v);
            }
        });
        hcitoolscan_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping while a link is up only shows a toast, so no second connection is
                // started from here.
                if (QBlueToothManager.getInstance().isConnected()) {
                    Toast.makeText(mContext, R.string.title_connected_to, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog stays up until checkNeedPassword's response or error dismisses it.
                mloading.show(getActivity().getSupportFragmentManager(), "share");

                // Stops the scan and its ring animation before connecting; when the spot is
                // showing it is hidden and the static ring drawable, looked up by resource name,
                // replaces the rotating one.
                QBlueToothManager.getInstance().scanLeDevice(false);
                annulus_aureole_spot.clearAnimation();
                if (spot.getVisibility() == View.VISIBLE) {
                    spot.setVisibility(View.GONE);
                    int ringDrawable = getResources().getIdentifier("annulus01", "drawable", "com.melmera.speed.management");
                    annulus_aureole.setBackgroundResource(ringDrawable);
                }

                doConnectToDevice(adapter.getDevice(position));
            }
        });
        onBluetoothListener = new BaseOnBluetoothListener() {
            @Override
            public void onScanRelult(List<LeDevice> mLeDevices) {
                super.onScanRelult(mLeDevices);
                // Takes the manager's list reference instead of copying it, then redraws; the
                // adapter reads mDevices on each getCount and getView call.
                mDevices = mLeDevices;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                if (characteristic.getValue() != null && characteristic.getValue().length > 0) {
                    String readbuffer = CodeFormat.bytesToHexStringTwo(characteristic.getValue(), characteristic.getValue().length);
                    // Only strings longer than 10 hex digits are checked: the last byte is
                    // compared with frameChecksum of the rest. For 01020304050615 the sum of 01 to
                    // 06 is 0x15, matching the last byte 15, so the frame is kept; shorter or
                    // mismatching frames leave lastFrame as it was.
                    if (readbuffer.length() > 10) {

                        int checksum = Integer.parseInt(readbuffer.substring(readbuffer.length() - 2, readbuffer.length()), 16);
                        if (frameChecksum(readbuffer) == checksum)
                            lastFrame = readbuffer;
                    }

                    LogUtils.e("HcitoolScanTraditionFragment", "--------lastFrame-->>" + Html.fromHtml("<font color=\"" + "white" + "\">" + lastFrame + "</font>"));
                }
                // Sent whether or not the frame was kept; the handler parses lastFrame and empties
                // it, so a rejected frame after a parsed one causes no second parse.
                mHandler.sendEmptyMessage(DATA_TOAST);
            }

            @Override
            public void onBlueToothConneted() {
                ((MainActivity) getActivity()).cycling();
                // Polls every 2200 ms on the io scheduler and switches to the main thread for each
                // write; it runs until onBlueToothDisconneted or onDestroy unsubscribes it.
                pollSubscription = Observable.interval(2200, TimeUnit.MILLISECONDS, Schedulers.io()).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                QBlueToothManager.getInstance().write(CodeFormat1.hexStringToBytes("FF55010055"));
                            }
                        });
            }

            @Override
            public void onBlueToothDisconneted() {
                if (pollSubscription != null) pollSubscription.unsubscribe();
                // Setting hidden back to true makes the next connection's serial frame start the
                // server handshake again.
                HttpUrlFormat.hidden = true;
            }
        };
        textViewFindCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 解析车辆数据
     *
     * @param scanResult
     */
    private void analysisBluetooth(String scanResult) {
        // The first six hex digits pick the field: FF5502 is stored as serial_number, FF5503 as
        // version_scooter, FF5504 as model_scooter; any other prefix goes straight to the tail
        // checks. lastFrame has more than 10 digits, so this substring has enough input.
        String bluetoothProperty = scanResult.substring(0, 6);
        LogUtils.e(TAG, "--------bluetoothProperty-->>" + Html.fromHtml("<font color=\"" + "white" + "\">" + bluetoothProperty + "</font>"));
        // 获取车辆编号
        if (bluetoothProperty.equals("FF5502")) {
            String bluetoothAttributes = scanResult.substring(6, scanResult.length());// 截取属性值去掉
            // A payload holding a second FF55 is dropped with an early return, which also skips
            // the tail checks below.
            if ((bluetoothAttributes.contains("FF55"))) {
                return;
            }
            // For a payload 03414243CC, analysisData drops the first and last byte, leaving
            // 414243, which decodes to ABC.
            serialNumber = analysisData(bluetoothAttributes);
            Log.d("车辆编号： ascii", serialNumber + "  " + bluetoothAttributes);

            // Stored under two keys and kept in cart_id for the server requests.
            editor.putString("serial_number", serialNumber);
            editor.putString("serial_number1", serialNumber);
            editor.apply();
            cart_id = serialNumber;

            // Only while hidden is true, that is before handleConnet has succeeded on this
            // connection, does a serial frame start checkNeedPassword.
            if (HttpUrlFormat.hidden)
                checkNeedPassword();
            have_carid = true;
        } else
            // 获取车辆版本
            if (bluetoothProperty.equals("FF5503")) {
                String bluetoothAttributes = scanResult.substring(6, scanResult.length());// 截取属性值去掉
                if ((bluetoothAttributes.contains("FF55"))) {
                    return;
                }
                String version = analysisData(bluetoothAttributes);
                Log.d("车辆版本： ascii", version);

                editor.putString("version_scooter", version).apply();
            } else
                // 获取车辆型号
                if (bluetoothProperty.equals("FF5504")) {
                    String bluetoothAttributes = scanResult.substring(6, scanResult.length());// 截取属性值去掉
                    if ((bluetoothAttributes.contains("FF55"))) {
                        return;
                    }
                    String model = analysisData(bluetoothAttributes);
                    Log.d("车辆型号： ascii", model);
                    editor.putString("model_scooter", model).apply();
                }

        // The tail runs only while the handshake is pending; until a serial frame sets have_carid,
        // it writes the fixed frame FF5520010176 after each other parsed frame.
        if (!HttpUrlFormat.hidden) return;
        if (!have_carid)
            QBlueToothManager.getInstance().write(CodeFormat1.hexStringToBytes("FF5520010176"));

    }

    /**
     * Registers the connection with the server using cart_id, the platform tag and the connected
     * device's name; getCurrentDevice().getName() is called directly, so a current device is
     * required.
     */
    private void handleConnet() {
        Map<String, String> map = new HashMap<>();
        map.put("cart_id_", cart_id);
        map.put("version_", "android");
        map.put("name_", QBlueToothManager.getInstance().getCurrentDevice().getName());
        // The password hash is added only when the field holds text, so the checkNeedPassword path
        // sends none if the form is empty.
        if (vehicle_password_data != null && !TextUtils.isEmpty(vehicle_password_data.getText().toString())) {
            map.put("password_", MD5Util.encrypt(vehicle_password_data.getText().toString()));
        }
        Xutils.getInstance().postToken("http://203.0.113.2:9050/v1/user/handleConnet", map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Log.d("handleConnet", "onResponse: " + result);
                Status status = gson.fromJson(result, Status.class);
                if (status.getStatus() == 1) {
                    // On status 1 the server's numeric id is stored as the int preference cart_id,
                    // separate from the string field of that name; hidden=false ends the handshake
                    // for this connection and have_carid is reset for the next one.
                    Preferences.edit().putInt("cart_id", status.getData().getId_()).apply();
                    HttpUrlFormat.hidden = false;
                    have_carid = false;
                    HttpUrlFormat.CANCOME = 100;
                    layoutVihicle.setVisibility(View.GONE);
                    annulus.setVisibility(View.VISIBLE);
                    // The activity calls and list clearing are skipped when the fragment is
                    // detached; the preference and flag changes above still apply.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).cycling();
                        MainActivity.showButton();
                        MainActivity.setVehicle();
                        adapter.clear();
                    }
                } else {
                    // Any other status, like a request error, disconnects the device and shows the
                    // cause.
                    QBlueToothManager.getInstance().disconnect();
                    Toast.makeText(getActivity(), status.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex) {
                QBlueToothManager.getInstance().disconnect();
                Toast.makeText(getActivity(), R.string.connect_device_error, Toast.LENGTH_SHORT).show();
            }
        }, Preferences.getString("token", ""), getActivity());
    }

    /**
     * Asks the server about the vehicle in cart_id; status 1 goes straight to handleConnet, while
     * any other status or an error disconnects and shows a toast.
     */
    private void checkNeedPassword() {
        Map<String, String> map = new HashMap<>();
        map.put("cart_id_", cart_id);
        map.put("version_", "android");
        Xutils.getInstance().postToken("http://203.0.113.2:9050/v1/user/checkNeedPassword", map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                status1 status = gson.fromJson(result, status1.class);
                if (status.getStatus() == 1) {
                    Log.d("checkNeedPassword", "onResponse: " + status.getData());
                    handleConnet();
                } else {
                    Log.d("checkNeedPassword", "onResponse: " + status.getData());
                    QBlueToothManager.getInstance().disconnect();
                    Toast.makeText(getActivity(), status.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Log.d("checkNeedPassword", "onResponse: " + status.getData());
                // Dismisses the dialog shown by the list tap, on response and on error, but only
                // while it is attached to a fragment manager.
                if (mloading.getFragmentManager() != null) mloading.dismiss();
            }

            @Override
            public void onError(Throwable ex) {
                QBlueToothManager.getInstance().disconnect();
                Toast.makeText(getActivity(), R.string.connect_device_error, Toast.LENGTH_SHORT).show();
                if (mloading.getFragmentManager() != null) mloading.dismiss();
            }
        }, Preferences.getString("token", ""), getActivity());
    }

    /**
     * Drops the first and last byte (two hex digits each) and turns each remaining pair into one
     * char; for 0541424315 the inner 414243 gives ABC. An odd number of inner digits makes the
     * last substring run past the end and throw.
     */
    private String analysisData(String scanResult) {
        String hex = scanResult.substring(2, scanResult.length() - 2);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= hex.length() - 1; i += 2) {
            sb.append(String.valueOf((char) Integer.parseInt(hex.substring(i, i + 2), 16)));
            Log.d("analysisData", "    " + hex + "       " + hex.substring(i, i + 2));
        }
        return sb.toString();
    }

    /**
     * Adds every byte except the last and keeps the low 8 bits; for 1A2B3C4D5E the sum
     * 26+43+60+77+94 = 300 = 0x12C gives 0x2C, which onCharacteristicChanged compares with the
     * frame's last byte.
     */
    private int frameChecksum(String scanResult) {
        int sum = 0;
        String hex = scanResult.substring(0, scanResult.length() - 2);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= hex.length() - 1; i += 2) {
            sum = sum + Integer.valueOf(hex.substring(i, i + 2), 16);
            Log.d("analysisData", "    " + hex + "       " + hex.substring(i, i + 2));
        }
        return sum % 256;
    }

    private void unpairDevice(BluetoothDevice device) {
        // removeBond is a hidden API, so it is invoked by reflection
        try {
            // Any failure of the reflective call is swallowed, so the caller gets no signal
            // whether the bond was removed.
            device.getClass().getMethod("removeBond", (Class[]) null).invoke(device, (Object[]) null);
        } catch (Exception e) {
        }
    }

    /**
     * Retry loop for the id query: each call writes Constants.id and reschedules itself 2 s later
     * through vehicleID until isObtain is set or three writes have gone out, then resets the count
     * and starts the version stage with one version write. From 0, calls one to three write the id
     * and the fourth sees 3.
     */
    private void judgeID() {
        if (attemptCount == 3) {
            attemptCount = 0;
            QBlueToothManager.getInstance().write(Constants.versions);
            attemptCount++;
            versions();
        } else if (isObtain) {
            attemptCount = 0;
            isObtain = false;
            QBlueToothManager.getInstance().write(Constants.versions);
            attemptCount++;
            versions();
        } else {
            QBlueToothManager.getInstance().write(Constants.id);
            attemptCount++;
            vehicleID();
        }
    }

    private void vehicleID() {
        // new Handler() binds to the looper of the calling thread, so the next check runs on that
        // thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                judgeID();
            }
        }, 2000);
    }

    /**
     * Same pattern as judgeID at 1 s spacing; the stage begins with attemptCount at 1, so two more
     * version writes follow before the third check moves to the model stage.
     */
    private void judgeVersions() {
        if (attemptCount == 3) {
            attemptCount = 0;
            QBlueToothManager.getInstance().write(Constants.model);
            attemptCount++;
            model();
        } else if (isVersions) {
            attemptCount = 0;
            isVersions = false;
            QBlueToothManager.getInstance().write(Constants.model);
            attemptCount++;
            model();
        } else {
            QBlueToothManager.getInstance().write(Constants.versions);
            attemptCount++;
            versions();
        }
    }

    private void versions() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                judgeVersions();
            }
        }, 1000);
    }

    /**
     * Last stage: it stops after three model writes or once isModel is set; in the latter case
     * only the flag is reset and attemptCount keeps its value.
     */
    private void judgeModel() {
        if (attemptCount == 3) {
            attemptCount = 0;
        } else if (isModel) {
            isModel = false;
        } else {
            QBlueToothManager.getInstance().write(Constants.model);
            attemptCount++;
            model();
        }
    }

    private void model() {
        // Schedules the next judgeModel check 1000 ms later on the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                judgeModel();
            }
        }, 1000);
    }

    private boolean isLock(BluetoothDevice device) {

        return mDevices.indexOf(device.getName()) == -1;
    }

    /**
     * Built with the looper of the thread that constructs the fragment, so parsing and the ring
     * animation run there rather than on the thread delivering Bluetooth callbacks.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DATA_TOAST:
                    if (!TextUtils.isEmpty(lastFrame)) {
                        analysisBluetooth(lastFrame);
                        lastFrame = "";
                    }
                    break;

                case AURA_ROTATION:
                    auraRotation();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Starts the manager's LE scan and the rotating ring; scandevice calls it twice, before and
     * after unpairing.
     */
    private void doDiscovery() {
        QBlueToothManager.getInstance().scanLeDevice(true);
        annulusAureole();
    }

    private void annulusAureole() {
        // Posts AURA_ROTATION rather than animating directly, so auraRotation runs on the
        // handler's looper.
        mHandler.obtainMessage(AURA_ROTATION).sendToTarget();
    }

    /**
     * Swaps in the rotating ring drawable found by name, shows the spot, and starts a linear
     * rotation loaded from the animation resource on the ring container; the list tap clears this
     * animation.
     */
    private void auraRotation() {
        int ringDrawable = getResources().getIdentifier("annulus_rotate", "drawable", "com.melmera.speed.management");
        annulus_aureole.setBackgroundResource(ringDrawable);
        if (spot.getVisibility() == View.GONE)
            spot.setVisibility(View.VISIBLE);
        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.drawable.hcitoolscan_aureole_rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
        if (operatingAnim != null) {
            annulus_aureole_spot.startAnimation(operatingAnim);
        }
    }


    /**
     * With a live link it only restarts the 2200 ms polling when none is active, which lets
     * onResume resume polling; otherwise it saves the address under the device preference, which
     * scandevice later uses to unpair, and asks the manager to connect.
     */
    public void doConnectToDevice(BluetoothDevice device) {
        if (device == null)
            return;
        if (QBlueToothManager.getInstance().isConnected()) {
            if (pollSubscription == null || pollSubscription.isUnsubscribed())
                pollSubscription = Observable.interval(2200, TimeUnit.MILLISECONDS, Schedulers.io()).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                QBlueToothManager.getInstance().write(CodeFormat1.hexStringToBytes("FF55010055"));
                            }
                        });
        } else {
            if (device == null)
                return;
            address = device.getAddress();
            LogUtils.e("HcitoolScanTraditionFragment", "--------device-->>" + address);
            SharedPreferences.Editor scan = mContext.getSharedPreferences("device", Context.MODE_PRIVATE).edit();
            scan.putString("device", device.getAddress());
            scan.apply();
            QBlueToothManager.getInstance().connect(device);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel hides the vehicle form and shows the ring again; the scan image goes through the
        // permission check before scanning.
        switch (v.getId()) {
            case R.id.left_cancel:
                annulus.setVisibility(View.VISIBLE);
                layoutVihicle.setVisibility(View.GONE);
                break;
            case R.id.hcitoolscan_image:
                inspectMobilePhone();
                break;
        }
    }

    private void verifyDevice(final View v) {
        // btn_reflash_statu blocks a second request while one is in flight; the empty-password,
        // missing-data, success and failure paths each set it back to false.
        if (btn_reflash_statu) {
            Toast.makeText(mContext, R.string.isverify, Toast.LENGTH_SHORT).show();
        } else {
            btn_reflash_statu = true;
            String DevicePwd = vehicle_password_data.getText().toString();
            if (TextUtils.isEmpty(DevicePwd)) {
                Toast.makeText(mContext, R.string.password_unable_empty, Toast.LENGTH_SHORT).show();
                btn_reflash_statu = false;
                return;
            }
            SharedPreferences userInfo = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            final int userId = userInfo.getInt("UserId", -1);
            // Reads ID, version and model from userInfo; if any is empty it stops with a toast
            // before any request.
            final String deviceId = Preferences.getString("ID", "");
            String deviceVersion = Preferences.getString("version", "");
            String deviceModel = Preferences.getString("model", "");
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceVersion) || TextUtils.isEmpty(deviceModel)) {
                Toast.makeText(mContext, R.string.vehicle_no_data, Toast.LENGTH_SHORT).show();
                btn_reflash_statu = false;
                return;
            }
            begData data = new begData(userId, deviceId, DevicePwd, deviceVersion, deviceModel);
            HttpManager.getInstance(mContext).sendHttpRequest("http://203.0.113.1/lzapi/api/device/CheckDevice", HttpMethod.Post, data, new HttpManager.HttpResult() {
                @Override
                public void success(Response res) {
                    btn_reflash_statu = false;
                    String json = res.getString();
                    if (TextUtils.isEmpty(json))
                        return;
                    json = StringEx.decodeUtf8(json);
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String IsSuccess = obj.optString("IsSuccess");
                    String Message = obj.optString("Message");
                    // IsSuccess must be exactly the string true; the Data fields are then copied
                    // into userInfo with commit, the entered password included, before the
                    // keyboard closes and alterGenre runs.
                    if (!TextUtils.isEmpty(IsSuccess) && TextUtils.equals(IsSuccess, "true")) {
                        String DeviceId = obj.optJSONObject("Data").optString("DeviceId");
                        String Device = obj.optJSONObject("Data").optString("Device");
                        String DeviceVersion = obj.optJSONObject("Data").optString("DeviceVersion");
                        String DeviceType = obj.optJSONObject("Data").optString("DeviceType");
                        String CreateTime = obj.optJSONObject("Data").optString("CreateTime");
                        editor.putString("DevicePwd", DevicePwd);
                        editor.putString("DeviceId", DeviceId);
                        editor.putString("Device", Device);
                        editor.putString("DeviceVersion", DeviceVersion);
                        editor.putString("DeviceType", DeviceType);
                        editor.putString("CreateTime", CreateTime);
                        editor.commit();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        alterGenre();
                    } else {
                        Toast.makeText(mContext, Message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failed(int code) {
                    btn_reflash_statu = false;
                    Toast.makeText(mContext, R.string.verify_failure, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Sends the user id with the OS release string as DeviceType; ActivationTime is cleared as
     * soon as a non-empty reply arrives, before IsSuccess is checked.
     */
    private void alterGenre() {
        final SharedPreferences userInfo = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        final int userId = userInfo.getInt("UserId", -1);
        String version = android.os.Build.VERSION.RELEASE;
        begData data = new begData(userId, version);
        HttpManager.getInstance(mContext).sendHttpRequest("http://203.0.113.1/lzapi/api/user/AlterDeviceType", HttpMethod.Post, data, new HttpManager.HttpResult() {
            @Override
            public void success(Response res) {
                String json = res.getString();
                if (TextUtils.isEmpty(json))
                    return;
                JSONObject obj = null;
                try {
                    obj = new JSONObject(json);
                } catch (Exception e) {
                }
                userInfo.edit().putString("ActivationTime", "").commit();
                String IsSuccess = obj.optString("IsSuccess");
                String Message = obj.optString("Message");
                if (!TextUtils.isEmpty(IsSuccess) && TextUtils.equals(IsSuccess, "true")) {
                    ((MainActivity) mContext).cycling();
                    MainActivity.showButton();
                    MainActivity.setVehicle();
                } else {
                    Toast.makeText(mContext, Message, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void failed(int code) {
            }
        });

    }

    /**
     * Request body for the two HttpManager calls: the two-argument form sets only UserId and
     * DeviceType and leaves the other three null, the five-argument form sets all five.
     */
    private class begData implements HttpParam {
        final int UserId;
        final String DeviceType;
        String Device;
        String DevicePwd;
        String DeviceVersion;

        public begData(int userId, String deviceType) {
            this.UserId = userId;
            this.DeviceType = deviceType;
        }

        public begData(int userId, String device, String devicePwd, String deviceVersion, String deviceType) {
            this.UserId = userId;
            Device = device;
            DevicePwd = devicePwd;
            DeviceVersion = deviceVersion;
            DeviceType = deviceType;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("RESUME", "===============RESUME++++++++++++++++");
        // With a device still connected this restarts polling if it was stopped; when
        // getCurrentDevice returns null, doConnectToDevice returns at its null check.
        doConnectToDevice(QBlueToothManager.getInstance().getCurrentDevice());

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clearing have_carid on every show or hide lets analysisBluetooth write the fixed frame
        // again while the handshake is pending.
        have_carid = false;
    }

    /**
     * Guard flag for verifyDevice; read and written only by that method and its callbacks.
     */
    private boolean btn_reflash_statu = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only while the fragment is attached; the not-registered
        // error is ignored and any other is rethrown.
        if (getActivity() != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                if (e.getMessage().contains("Receiver not registered")) {
                } else {
                    throw e;
                }
            }
        }
        // Stopping polling here keeps writes from continuing after the fragment is gone.
        if (pollSubscription != null) {
            pollSubscription.unsubscribe();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attached here and removed in onStop, so scan results and frames arriving while stopped
        // do not reach this fragment.
        QBlueToothManager.getInstance().addBluetoothListener(onBluetoothListener);

    }

    @Override
    public void onStop() {
        super.onStop();
        QBlueToothManager.getInstance().removeBluetoothListener(onBluetoothListener);
    }

    /**
     * 蓝牙扫描开启
     */
    private void inspectMobilePhone() {
        // From Android 6.0, LE scan results need location permission; if it is missing, the
        // request dialog is shown and no scan starts from this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            } else {
                scandevice();
            }
        } else {
            scandevice();
        }
    }

    private void scandevice() {
        // Without Bluetooth support it stops with a toast; with the adapter off it asks the system
        // to enable it, using REQUEST_CONNECT_DEVICE as the request code.
        if (!QBlueToothManager.getInstance().isBlueToothSupport()) {
            Toast.makeText(mContext, R.string.cellphone_no_bluetooth, Toast.LENGTH_SHORT).show();
            return;
        }
        if (QBlueToothManager.getInstance().isEnable()) {
            doDiscovery();
            // Removes the bond of any paired device whose address matches the one saved by
            // doConnectToDevice, between the two scan starts.
            List<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>(bluetoothAdapter.getBondedDevices());
            String scooter = mContext.getSharedPreferences("device", Context.MODE_PRIVATE).getString("device", "");
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equals(scooter))
                    unpairDevice(device);
            }
            doDiscovery();
        } else {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CONNECT_DEVICE);
        }
    }
}
