/*
 * start passes the chosen device as an extra, and initData hands it to BTUtil, which reports back
 * through this listener. Once onConnectSuccess supplies a writer, a self-rescheduling poll runs.
 * Incoming bytes are buffered in onRead, cut into frames and routed by onFrame to the dashboard
 * fragment and to local broadcasts. mWriter is the shared link state: it is null before connecting
 * and after an error, and then setting changes are refused with a toast. onDestroy stops the poll,
 * the receiver and the link.
 */
package com.melmera.speed.management.sccss.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.melmera.speed.management.R;
import com.melmera.speed.management.sccss.core.SCCSSBaseActivity;
import com.melmera.speed.management.sccss.ui.home.TwoWheelFragment;
import com.melmera.speed.management.sccss.ui.setting.SettingFragment;
import com.melmera.speed.management.sccss.util.BTUtil;
import com.melmera.speed.management.utils.CodeFormat;

/**
 * Two-wheel main screen: the dashboard and the settings list over one RFCOMM connection to the
 * vehicle. It polls the vehicle every 2200 ms, shows its live values on the dashboard, writes each
 * local "SETTING_CHANGE" frame ("key_action") to the vehicle and sends each setting echo back as
 * "cn.sccss.speed.action.*" with the reply hex under "key_result" (the id, battery and temperature
 * as "CHECK", for the self check).
 */
public class TwoWheelActivity extends SCCSSBaseActivity implements BTUtil.OnClientTransmissionListener {

    private static final String PARAM_DEVICE = "BTDevice";

    private BTUtil mBTUtil;
    private BTUtil.ClientWriter mWriter;
    private final Handler mHandler = new Handler();
    /** Received hex not yet cut into frames: a read may hold part of a frame or several. */
    private final StringBuilder mReceived = new StringBuilder();
    private TwoWheelFragment mHomeFragment;
    private SettingFragment mSettingFragment;
    private LocalBroadcastManager mBroadcastManager;

    /**
     * Posts itself again after each write, so one post starts an endless 2200 ms chain that lasts
     * until removeCallbacks.
     */
    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            write("FF55010055");
            mHandler.postDelayed(this, 2200);
        }
    };

    private final BroadcastReceiver mSettingChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mWriter == null) {
                toast(R.string.not_connected);
                return;
            }
            write(intent.getStringExtra("key_action"));
        }
    };

    public static void start(Activity activity, BluetoothDevice device, @Nullable Bundle options) {
        Intent intent = new Intent(activity, TwoWheelActivity.class);
        intent.putExtra(PARAM_DEVICE, device);
        ActivityCompat.startActivity(activity, intent, options);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_two_wheel;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void init() {
        // Both fragments sit in one container and the tabs only show or hide them, so each keeps
        // its state and mHomeFragment exists before any frame arrives.
        mHomeFragment = new TwoWheelFragment();
        mSettingFragment = new SettingFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, mHomeFragment)
                .add(R.id.container, mSettingFragment)
                .hide(mSettingFragment)
                .commit();
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered for the activity's lifetime; onDestroy unregisters it.
        mBroadcastManager.registerReceiver(mSettingChangeReceiver, new IntentFilter("SETTING_CHANGE"));
        mBTUtil = new BTUtil();
    }

    @Override
    protected void initEvent() {
        findView(R.id.tab_home).setOnClickListener(v -> showTab(mHomeFragment, mSettingFragment));
        findView(R.id.tab_setting).setOnClickListener(v -> showTab(mSettingFragment, mHomeFragment));
    }

    @Override
    protected void initData() {
        mBTUtil.connect(getIntent().getParcelableExtra(PARAM_DEVICE), this);
    }

    private void showTab(Fragment shown, Fragment hidden) {
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
    }

    @Override
    public void onConnectSuccess(BTUtil.ClientWriter writer) {
        // post runs the first poll at once rather than after 2200 ms.
        mWriter = writer;
        toast(R.string.connected);
        mHandler.post(mPoll);
    }

    @Override
    public void onConnectError(Exception e) {
        // Errors arriving while the screen is finishing are ignored.
        if (isFinishing()) return;
        error("连接蓝牙设备异常", e);
        // Clearing the writer makes later setting changes show the not-connected toast, and
        // removing the poll stops the periodic writes.
        mWriter = null;
        mHandler.removeCallbacks(mPoll);
        toast(R.string.connect_device_error);
    }

    @Override
    public void onRead(byte[] buf) {
        if (isFinishing()) return;
        mReceived.append(CodeFormat.Bytes2HexString(buf));
        int start;
        // FF 55 CMD LEN DATA[LEN] CK: a frame is (5 + LEN) bytes.
        while ((start = mReceived.indexOf("FF55")) >= 0 && mReceived.length() >= start + 8) {
            // CMD sits at start+4 to start+6 and LEN at start+6 to start+8.
            int end = start + (5 + Integer.parseInt(mReceived.substring(start + 6, start + 8), 16)) * 2;
            if (mReceived.length() < end) return;
            onFrame(mReceived.substring(start, end));
            mReceived.delete(0, end);
        }
    }

    private void onFrame(String frame) {
        log("读取到数据：" + frame);
        String action = null;
        // Unlisted commands are ignored; 0A only updates the dashboard, while 02 and 1A to 1C only
        // broadcast.
        switch (frame.substring(4, 6)) {
            case "02":
                action = "CHECK";
                break;
            case "0A":
                // For example, DATA 25000 is shown as 25.0.
                mHomeFragment.setSpeed(value(frame) / 1000f);
                break;
            case "0D":
                mHomeFragment.setElect(value(frame));
                action = "CHECK";
                break;
            case "11":
                mHomeFragment.setTemperature(value(frame));
                action = "CHECK";
                break;
            case "10":
                mHomeFragment.setRideMode(value(frame));
                action = "SPEED_MODE";
                break;
            case "18":
                mHomeFragment.setSpeedExt(value(frame));
                action = "SPEED_MODE";
                break;
            case "1A":
                action = "START_MODE";
                break;
            case "1B":
                action = "ELECT_MODE";
                break;
            case "1C":
                action = "WHEEL_MODE";
                break;
            case "1D":
                // Constant speed counts as on only when DATA is exactly 1.
                mHomeFragment.setConstantSpeed(value(frame) == 1);
                action = "CONSTANT_MODE";
                break;
        }
        if (action != null) {
            // For example, a 0D frame goes out as cn.sccss.speed.action.CHECK, the action that
            // CheckActivity listens for.
            Intent intent = new Intent("cn.sccss.speed.action." + action);
            intent.putExtra("key_result", frame);
            mBroadcastManager.sendBroadcast(intent);
        }
    }

    /** DATA, the bytes between LEN and the checksum, as one number. */
    private static int value(String frame) {
        // DATA 0190 gives 400. A frame with LEN 0 has empty DATA, which parseLong rejects, so only
        // commands whose frames carry data call this.
        return (int) Long.parseLong(frame.substring(8, frame.length() - 2), 16);
    }

    private void write(String hex) {
        try {
            // Failures are only logged, so the poll keeps rescheduling after a failed write.
            mWriter.write(CodeFormat.HexString2Bytes(hex));
        } catch (Exception e) {
            error("写入数据失败", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The poll and the receiver are stopped before the link is closed, so neither writes to it
        // afterwards.
        mHandler.removeCallbacks(mPoll);
        mBroadcastManager.unregisterReceiver(mSettingChangeReceiver);
        mBTUtil.close();
    }
}
