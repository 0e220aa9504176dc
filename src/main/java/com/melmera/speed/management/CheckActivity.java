package com.melmera.speed.management;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.melmera.speed.management.adapter.CheckItemAdapter;
import com.melmera.speed.management.model.CheckItemBean;
import com.melmera.speed.management.sccss.buletooth.BaseOnBluetoothListener;
import com.melmera.speed.management.sccss.buletooth.QBlueToothManager;
import com.melmera.speed.management.sccss.core.SCCSSBaseActivity;
import com.melmera.speed.management.utils.CodeFormat;
import com.melmera.speed.management.view.ScrollDisableListView;

import java.util.Arrays;
import java.util.List;

/**
 * Self check: polls the vehicle and rates each item from its answer: the controller by its id
 * frame, the battery (fault below 20 %) and the temperature (fault above 60 °C) by their values.
 * An item still unanswered after 10 s is a fault. Over BLE on the main line, or through
 * TwoWheelActivity's broadcasts on the two-wheel line.
 */
public class CheckActivity extends SCCSSBaseActivity {

    private static final int LOW_BATTERY = 20, HIGH_TEMPERATURE = 60;
    private final Handler mHandler = new Handler();
    private List<CheckItemBean> mItems;
    private CheckItemAdapter mAdapter;
    private TextView mResult;

    private final BaseOnBluetoothListener mListener = new BaseOnBluetoothListener() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onFrame(CodeFormat.bytesToHexStringTwo(characteristic.getValue(), characteristic.getValue().length));
        }
    };

    /** The two-wheel line's answers, handed on by TwoWheelActivity as "key_result". */
    private final BroadcastReceiver mTwoWheelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onFrame(intent.getStringExtra("key_result"));
        }
    };

    private void onFrame(String frame) {
        if (frame.length() < 12) return;
        String data = frame.substring(8, frame.length() - 2);
        switch (frame.substring(4, 6)) {
            case "02":
                rate(0, false);
                break;
            case "0D":
                rate(1, Long.parseLong(data, 16) < LOW_BATTERY);
                break;
            case "11":
                rate(2, Long.parseLong(data, 16) > HIGH_TEMPERATURE);
                break;
        }
    }

    private final Runnable mTimeout = () -> {
        for (int i = 0; i < mItems.size(); i++) rate(i, true);
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check;
    }

    @Override
    protected void init() {
        mItems = Arrays.asList(new CheckItemBean(getString(R.string.check_controller)),
                new CheckItemBean(getString(R.string.check_battery)), new CheckItemBean(getString(R.string.check_temperature)));
    }

    @Override
    protected void initView() {
        mResult = findView(R.id.tv_check_result);
        ScrollDisableListView listView = findView(R.id.lv_check);
        mAdapter = new CheckItemAdapter(this, listView);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvent() {
        findView(R.id.btn_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        mAdapter.setDatas(mItems);
        QBlueToothManager.getInstance().addBluetoothListener(mListener);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        broadcasts.registerReceiver(mTwoWheelReceiver, new IntentFilter("cn.sccss.speed.action.CHECK"));
        // Off BLE the poll goes to the two-wheel line's link, when TwoWheelActivity is there to take it.
        if (QBlueToothManager.getInstance().isConnected())
            QBlueToothManager.getInstance().write(CodeFormat1.hexStringToBytes("FF55010055"));
        else if (!broadcasts.sendBroadcast(new Intent("SETTING_CHANGE").putExtra("key_action", "FF55010055")))
            toast(R.string.not_connected);
        mHandler.postDelayed(mTimeout, 10000);
    }

    /** Settles item i once; when none is left checking, shows the number of faults. */
    private void rate(int i, boolean brokenDown) {
        if (!mItems.get(i).isChecking()) return;
        mItems.get(i).setBrokenDown(brokenDown);
        mAdapter.notifyDataSetChanged();
        for (CheckItemBean item : mItems) if (item.isChecking()) return;
        mHandler.removeCallbacks(mTimeout);
        mResult.setText(getString(R.string.check_faults, mAdapter.getBrokenCount()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mTimeout);
        QBlueToothManager.getInstance().removeBluetoothListener(mListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTwoWheelReceiver);
    }
}
