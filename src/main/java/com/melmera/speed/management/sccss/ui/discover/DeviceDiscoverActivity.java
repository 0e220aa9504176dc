/*
 * Scans for classic Bluetooth devices after taking the user through permission and
 * Bluetooth-enable checks, lists what it finds, and on a tap connects to the chosen device and
 * polls it. The chain runs preDiscoverDevice, doWhenHasPermission, doWhenBTEnable and then
 * onOpenBTAndHasPermission, and the permission and enable-request callbacks resume it at the
 * matching step. A broadcast receiver, registered from onStart to onStop, feeds found devices into
 * the adapter and stops the spinning ring when discovery ends or Bluetooth goes off. After
 * connecting, a Handler loop sends a fixed status request, and the first reply equal to one of two
 * fixed hex strings opens the next screen and closes the connection.
 */
package com.melmera.speed.management.sccss.ui.discover;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.melmera.speed.management.CodeFormat1;
import com.melmera.speed.management.MainActivity;
import com.melmera.speed.management.R;
import com.melmera.speed.management.sccss.buletooth.LeDevice;
import com.melmera.speed.management.sccss.core.OnRecyclerItemClickListener;
import com.melmera.speed.management.sccss.core.SCCSSBaseActivity;
import com.melmera.speed.management.sccss.ui.TwoWheelActivity;
import com.melmera.speed.management.sccss.util.BTUtil;
import com.melmera.speed.management.sccss.util.BTUtil.ClientWriter;
import com.melmera.speed.management.sccss.util.BTUtil.OnClientTransmissionListener;
import com.melmera.speed.management.sccss.util.DialogUtil;
import com.melmera.speed.management.sccss.util.Lists;

public class DeviceDiscoverActivity extends SCCSSBaseActivity implements
        View.OnClickListener, OnRecyclerItemClickListener<BluetoothDevice> {

    /**
     * Request codes that let onRequestPermissionsResult and onActivityResult tell the two
     * permission requests and the enable request apart.
     */
    private static final int PERM_BT = 0xA1;
    private static final int PERM_BT_ENABLE = 0xA2;
    private static final int REQ_BT_ENABLE = 0xB1;

    private ImageView ivBorder;
    private Button btnDiscover;
    private RecyclerView recyclerView;
    /**
     * Stays null until the first discovery starts here, and the receiver drops found devices while
     * it is null.
     */
    private DeviceDiscoverRecyclerAdapter mAdapter;
    private BTUtil mBTUtil;
    private View vListTopLine;
    /**
     * Drives the status poll loop; onDestroy clears it.
     */
    private Handler mHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_discover;
    }

    @Override
    protected void init() {
        // Needs recyclerView already bound by initView, or this throws a NullPointerException.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHandler = new Handler();
        mBTUtil = new BTUtil();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        btnDiscover.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        ivBorder = findView(R.id.iv_border);
        btnDiscover = findView(R.id.btn_discover);
        recyclerView = findView(R.id.list);
        vListTopLine = findViewById(R.id.v_top_line);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_BT_ENABLE:
                // Only RESULT_OK continues the chain; if the user refuses to turn Bluetooth on,
                // nothing more happens until the button is pressed again.
                if (resultCode == Activity.RESULT_OK) {
                    doWhenBTEnable();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_discover:
                preDiscoverDevice();
                break;
        }
    }

    @Override
    public void onRecyclerItemClick(View view, int position, final BluetoothDevice data) {

        // The callbacks capture the tapped device as data so that onRead can pass it to the next
        // screen. Each tap calls connect again with a new listener.
        mBTUtil.connect(data, new OnClientTransmissionListener() {
            @Override
            public void onConnectError(Exception e) {
                error("连接蓝牙设备异常", e);
                toast(R.string.connect_device_error);

            }

            @Override
            public void onConnectSuccess(ClientWriter clientWriter) {
                toast(R.string.connected);
                loopRequestStatus(clientWriter);
            }

            @Override
            public void onRead(byte[] bytes) {
                String hex = CodeFormat1.bytesToHexString(bytes);
                log("读取到数据：" + hex);
                // TextUtils.isEmpty also covers a null conversion result, so nothing below sees
                // null.
                if(TextUtils.isEmpty(hex)) {
                    return;
                }
                // The comparison is exact and case-sensitive against the whole reply; any other
                // reply, even one that starts the same way, is only logged, and polling goes on. A
                // match opens MainActivity with the device under the extra key "BTDevice".
                if("FF5502083935323730313233FB".equals(hex)) {
                    Intent intent = new Intent(DeviceDiscoverActivity.this, MainActivity.class);
                    intent.putExtra("BTDevice", data);
                    startActivity(intent);
                    // Only the BluetoothDevice is passed on; the connection is closed before this
                    // activity finishes.
                    mBTUtil.close();
                    finish();
                } else if("FF55020839353237373839300D".equals(hex)) {
                    // The second fixed reply opens TwoWheelActivity instead, passing null as the
                    // third argument, and then closes and finishes the same way.
                    TwoWheelActivity.start(DeviceDiscoverActivity.this, data, null);
                    mBTUtil.close();
                    finish();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // suc starts true and only a denied entry clears it, so an empty grantResults counts as
        // granted. Both cases share this flag, but each breaks after its own check.
        boolean suc = true;
        switch (requestCode) {
            case PERM_BT:
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        suc = false;
                    }
                }
                if (suc) {
                    doWhenHasPermission();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // A denial starts the check again, which shows the rationale dialog. After
                    // "don't ask again" nothing is asked: a new request would be denied at once.
                    preDiscoverDevice();
                }
                break;
            // Result of the request made from doWhenBTEnable. Bluetooth is already on at that
            // point, so success goes straight to discovery.
            case PERM_BT_ENABLE:
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        suc = false;
                    }
                }
                if (suc) {
                    onOpenBTAndHasPermission();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // A denial that still allows a rationale re-enters doWhenBTEnable, which shows
                    // the dialog again; after "don't ask again" nothing further happens.
                    doWhenBTEnable();
                }
                break;
        }
    }

    /**
     * True from onResume until onStop, so status writes also happen while the activity is paused
     * but still visible.
     */
    private boolean isFront;

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
    }

    /**
     * Reschedules itself every 2200 ms whether or not isFront is set, until onDestroy removes it.
     * A failed write is only printed and does not stop the loop, and each onConnectSuccess starts
     * its own loop.
     */
    private void loopRequestStatus(final ClientWriter clientWriter) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFront) {
                    try {
                        clientWriter.write(CodeFormat1
                                .hexStringToBytes("FF55010055"));
                        log("请求设备信息...");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                loopRequestStatus(clientWriter);
            }
        }, 2200);
    }

    /**
     * Reached after Bluetooth is on, whether it was already on or the user just enabled it. Only
     * ACCESS_FINE_LOCATION is checked, although three permissions are requested.
     */
    private void doWhenBTEnable() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // On the rationale path, confirming requests the three permissions under
                // PERM_BT_ENABLE; cancelling finishes and then kills the whole process.
                DialogUtil.showMessageDialog(this, "提示",
                        "需要定位和蓝牙权限才可以正常使用本应用！", "确定", "取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ActivityCompat.requestPermissions(
                                        DeviceDiscoverActivity.this,
                                        new String[]{Manifest.permission.BLUETOOTH,
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION}, PERM_BT_ENABLE);
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                                android.os.Process
                                        .killProcess(android.os.Process.myPid());
                            }
                        });
            } else {
                // With no rationale (a first request or "don't ask again"), the request goes out
                // directly. After "don't ask again" it is denied at once and the result callback
                // does nothing more.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.BLUETOOTH,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION}, PERM_BT_ENABLE);
            }
        } else {
            onOpenBTAndHasPermission();
        }
    }

    private void doWhenHasPermission() {
        // If Bluetooth is already on, the system dialog is skipped; otherwise the system is asked
        // to enable it, and the chain resumes in onActivityResult.
        if (mBTUtil.isEnable()) {
            doWhenBTEnable();
        } else {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQ_BT_ENABLE);
        }
    }

    private void onOpenBTAndHasPermission() {
        toast(R.string.discover_device_start);
        mBTUtil.unbindDevices();
        // The start result is only logged, so the ring animation and the new list are set up even
        // if discovery did not start.
        boolean started = mBTUtil.startDiscovery();
        log("蓝牙打开搜索状态：" + started);

        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.border_discover);
        animation.setInterpolator(new LinearInterpolator());
        // The ring spins until discovery finishes or Bluetooth turns off.
        animation.setRepeatCount(Animation.INFINITE);
        ivBorder.setImageDrawable(getResources().getDrawable(R.drawable.annulus_rotate));
        ivBorder.startAnimation(animation);

        // A new adapter is built on every scan, replacing the list from any earlier scan.
        mAdapter = new DeviceDiscoverRecyclerAdapter(Lists.newInstance(), this);
        recyclerView.setAdapter(mAdapter);

        // The top line shows here only if the new adapter already holds items; otherwise it
        // appears with the first found device.
        if (mAdapter.getItemCount() > 0) {
            vListTopLine.setVisibility(View.VISIBLE);
        }
    }

    private void preDiscoverDevice() {
        // Stops with a toast when the phone has no Bluetooth support, before any permission
        // prompt.
        if (!mBTUtil.isSupport()) {
            toast(R.string.cellphone_no_bluetooth);
            return;
        }

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Same rationale and request logic as doWhenBTEnable but under PERM_BT, so success
            // moves on to the Bluetooth-enable check instead of discovery.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                DialogUtil.showMessageDialog(this, "提示",
                        "需要定位和蓝牙权限才可以正常使用本应用！", "确定", "取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ActivityCompat.requestPermissions(
                                        DeviceDiscoverActivity.this,
                                        new String[]{Manifest.permission.BLUETOOTH,
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION}, PERM_BT);
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                                android.os.Process
                                        .killProcess(android.os.Process.myPid());
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.BLUETOOTH,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION}, PERM_BT);
            }
        } else {
            doWhenHasPermission();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        log("注册蓝牙设备发现监听器...");
        // 注册广播
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The receiver is registered in onStart and unregistered in onStop, so devices found while
        // the activity is stopped are not added. The two calls must stay paired, since
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mOnBluetoothFoundReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Setting isFront false here makes the poll skip its writes until onResume sets it true
        // again.
        isFront = false;
        log("取消注册蓝牙设备发现监听器...");
        // 注销广播
        unregisterReceiver(mOnBluetoothFoundReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending callback, which ends all poll loops; without this they would keep
        // rescheduling and keep this activity referenced.
        mHandler.removeCallbacksAndMessages(null);
    }

    private final BroadcastReceiver mOnBluetoothFoundReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log("蓝牙设备发现监听：" + action);
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice newDevice = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 发现新设备
                log("发现蓝牙设备：" + newDevice.getName());
                // Each found device is wrapped in a LeDevice; devices reported before a scan
                // started here are dropped.
                if (mAdapter != null) {
                    mAdapter.addData(new LeDevice(newDevice));
                    vListTopLine.setVisibility(View.VISIBLE);
                }

            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                log("==>ACTION_BOND_STATE_CHANGED");

            } else if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
                log("==>ACTION_SCAN_MODE_CHANGED");

            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields 0, which matches neither case, so nothing happens. Only
                // off and turning off stop the ring and reset its image.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                log("蓝牙开关状态变化：" + state);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        toast(R.string.bluetooth_closed);
                        ivBorder.clearAnimation();
                        ivBorder
                                .setImageDrawable(getResources()
                                        .getDrawable(
                                                R.drawable.annulus01));
                        break;
                }
            } else if (action
                    .equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                log("开始扫描蓝牙设备...");
            } else if (action
                    .equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                log("扫描蓝牙设备结束！");
                toast(R.string.bluetooth_discover_finished);
                // The end of discovery resets the ring in the same way as Bluetooth turning off.
                ivBorder.clearAnimation();
                ivBorder.setImageDrawable(getResources().getDrawable(
                        R.drawable.annulus01));
            }
        }
    };

}
