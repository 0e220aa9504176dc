/*
 * Shows vehicle details read from the userInfo preferences (activation time, model, version, work
 * mode and a stored temperature) and updates the temperature live from Bluetooth frames starting
 * with FF5511. initViews finds the views and opens the preferences. initData then fills the text
 * fields from them and registers its own listener, whose notifications go to analysisBluetooth, as
 * do those gainData receives from the base class. Both back controls close the screen, and
 * onDestroy unregisters this class's listener after the base class removes its own.
 */
package com.melmera.speed.management;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.speed.management.sccss.buletooth.BaseOnBluetoothListener;
import com.melmera.speed.management.sccss.buletooth.QBlueToothManager;
import com.melmera.speed.management.utils.CodeFormat;

import rx.Subscription;

public class BasicInformationActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "BasicInformationActivity";
    private TextView body_temperature_data, vehicle_models_data, current_version_data, the_current_working_mode_data,tv_current_version_data;//车辆型号、协议版本、当前工作模式
    private Context mContext;
    private final int SCAN_RESULT_TOAST = 10;
    private final int DATA_TOAST = 12;
    private String newCode = "";
    private boolean isSuccess = true;
    private int count = 0;
    private byte[] srtbyte = null;
    private SharedPreferences sharedPreferences;
    private int counter = 0;
    private boolean astrictSpeed = false;
    private Subscription mainReceiveData;
    private BaseOnBluetoothListener baseOnBluetoothListener;


    @Override
    public int getLayoutId() {
        return R.layout.basic_information_activity;
    }

    @Override
    public void bindEvents() {

    }

    @Override
    public void initData() {
        versionsModel();
        // Decodes each notification to hex and parses it directly, separately from the base class
        // listener that reaches analysisBluetooth through gainData.
        baseOnBluetoothListener = new BaseOnBluetoothListener() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                String data = CodeFormat.bytesToHexStringTwo(characteristic.getValue(), characteristic.getValue().length);
                analysisBluetooth(data);
            }
        };
        QBlueToothManager.getInstance().addBluetoothListener(baseOnBluetoothListener);
    }

    @Override
    public void initViews() {
        mContext = this;
        vehicle_models_data = (TextView) findViewById(R.id.vehicle_models_data);
        current_version_data = (TextView) findViewById(R.id.current_version_data);
        the_current_working_mode_data = (TextView) findViewById(R.id.the_current_working_mode_data);
        body_temperature_data = (TextView) findViewById(R.id.body_temperature_data);
        tv_current_version_data = (TextView) findViewById(R.id.tv_current_version_data);
        TextView activation_date_data = (TextView) findViewById(R.id.activation_date_data);


        Button basic_information_rollback = (Button) findViewById(R.id.basic_information_rollback);
        LinearLayout linear_rollback = (LinearLayout) findViewById(R.id.linear_rollback);
        basic_information_rollback.setOnClickListener(this);
        linear_rollback.setOnClickListener(this);

        /*
          SharedPreferences    userInfo
         */
        sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // The preferences opened just above are kept in a field because versionsModel, called from
        // initData after initViews, reads them again; missing keys show the supplied defaults.
        activation_date_data.setText(sharedPreferences.getString("CreateTime","2016-7-13"));
        body_temperature_data.setText(sharedPreferences.getString("34", getString(R.string.twenty_seven)));
    }

    /*
              车辆型号、协议版本、当前工作模式获取sharedPreferences
     */
    private void versionsModel() {
        String versions = sharedPreferences.getString("version", "");
        String model = sharedPreferences.getString("model_scooter", "NN123LK");

        current_version_data.setText(sharedPreferences.getString("version_scooter", "V0.12580"));
        tv_current_version_data.setText(sharedPreferences.getString("version_scooter", "V0.12580"));
        vehicle_models_data.setText(model);
        // A stored WorkModel of "02", or no stored WorkModel, shows the regular-mode label; any
        // other value shows the limited-mode label.
        if (sharedPreferences.getString("WorkModel", "02").equals("02")) {
            String regular = getResources().getText(R.string.regular_modes).toString();
            the_current_working_mode_data.setText(regular);
            astrictSpeed = true;
        } else {
            String restricted = getResources().getText(R.string.limit_modes).toString();
            the_current_working_mode_data.setText(restricted);
            astrictSpeed = true;
        }
    }

    private void analysisBluetooth(String instruction) {
        // Twelve hex characters are the least that holds the prefix, one skipped byte, a one-byte
        // value and the trailing byte; any other prefix is ignored.
        if (instruction.length() < 12) return;//长度对不上直接返回
        if (instruction.substring(0, 6).equals("FF5511")) {//FF5511 前缀的数据为温度
            // Skips the three prefix bytes and the byte after them and drops the final byte,
            // leaving the value field. Example: "FF5511011A7F" gives data "1A", shown as 26
            // followed by the degree text.
            String data = instruction.substring(8, instruction.length() - 2);
            // A value field containing the FF55 header pattern is dropped instead of being parsed
            // as one number.
            if (data.contains("FF55")) return;
            if (data.equals("00")) data = "0";
            long value = Long.valueOf(data, 16);
            Log.i(" FF5511   ", String.valueOf(value));
            body_temperature_data.setText(String.valueOf(value) + getString(R.string.degree));
        }
    }

    @Override
    public void gainData(String data) {
        // Empty or null text from the base listener is ignored before parsing.
        if(!TextUtils.isEmpty(data)){
            analysisBluetooth(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_rollback:
                finish();
                break;
            case R.id.basic_information_rollback:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy removes the base class listener; this removes the second one registered
        // in initData.
        QBlueToothManager.getInstance().removeBluetoothListener(baseOnBluetoothListener);
    }
}
