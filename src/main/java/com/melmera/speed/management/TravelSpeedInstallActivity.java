/*
 * Drives the speed-limit screen. A tapped row shows its speed, stages it in the preferences editor
 * and starts the handlers loop, which writes that row's command frame every 500 ms for three
 * writes. Bluetooth notifications are turned into text by the listener, stored in lastFrame and
 * handed to mHandler, which passes them to analysisBluetooth. A reply whose command field is "38"
 * stops the loop and, through rateThrees, stores the shown speed and commits the editor.
 * travelSpeed must run before any click because it creates the editor that onClick and rateThrees
 * use, and initWidget must run before initEvent and travelSpeed.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.speed.management.sccss.buletooth.BaseOnBluetoothListener;
import com.melmera.speed.management.sccss.buletooth.QBlueToothManager;
import com.melmera.speed.management.utils.CodeFormat;
import com.melmera.speed.management.utils.Constants;

/**
 * Lets the user pick a speed limit of 3, 6, 9, 12 or 15, writes the matching command over
 * Bluetooth and stages the choice under "LimitSpeed" in the "vehicleMessage" preferences,
 * committed once the vehicle echoes the frame.
 */
public class TravelSpeedInstallActivity extends Activity implements View.OnClickListener {
    private Button mysetting_rollback;
    private LinearLayout travelspeedinstall, linear_rollback, rate_limiting,
            rate_limiting01,rate_limiting02,rate_limiting03,rate_limiting04,
            rate_limiting05;
    /**
     * Created once in travelSpeed and shared by onClick, which only stages values, and rateThrees,
     * the one place in this class that commits them. Until that commit, the chosen speed exists
     * only in this editor.
     */
    private SharedPreferences.Editor editor;

    private final String TAG = TravelSpeedInstallActivity.class.getSimpleName();
    /**
     * Command frame for the last chosen speed. onClick takes it from Constants, and setChange
     * writes it on each tick of handlers.
     */
    private byte[] sendByte;


    private Context mContext;
    private final int SCAN_RESULT_TOAST = 10;//扫描结果提示
    private final int DATA_TOAST = 12;
    /**
     * Latest notification as text. The Bluetooth callback sets it and mHandler clears it after
     * parsing; an empty value means nothing is pending.
     */
    private String  lastFrame = "";
    private BaseOnBluetoothListener onBluetoothListener;
    /**
     * Gate for the resend loop. onClick sets it to true; it becomes false after the third write or
     * when analysisBluetooth sees the reply.
     */
    private boolean isSuccess = true;
    /**
     * Number of writes done in the current round of handlers; it is set back to 0 when it reaches
     * 3.
     */
    private int  count = 0;

    private final Handler handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick counts and writes before the limit test, so the third tick still writes.
            // Trace: ticks at 0, 500 and 1000 ms give count 1, 2 and 3; the third tick sets
            // isSuccess to false and count to 0, so nothing more is scheduled.
            count ++;
            setChange();

            if (count == 3){
                isSuccess = false;
                count = 0;
            }

            // The loop also stops when analysisBluetooth has cleared isSuccess between ticks, so a
            // reply ends the round early.
            if (isSuccess) {
                handlers.sendEmptyMessageDelayed(0,500);
            }
        }
    };

    /**
     * Set when the vehicle's "38" reply arrives; rateThrees then takes the commit branch instead
     * of writing.
     */
    private boolean rateThree = false;
    /**
     * Parses the last stored notification and empties lastFrame so the same reply is not handled
     * twice.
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
                default:
                    break;
            }
        }
    };
    /**
     * Only the "38" command is acted on; any other reply is ignored. rateThree is set before
     * rateThrees is called so that the call commits, and isSuccess is cleared so the next handlers
     * tick schedules no further writes.
     */
    private void analysisBluetooth(String data) {
        String command = CodeFormat.cutOutString(6,8,data);
        if (TextUtils.equals(command, "38")){
            rateThree = true;
            isSuccess = false;
            rateThrees();
        }
    }
    /**
     * Number of writes rateThrees has made in its current round, compared against 3.
     */
    private int rateThreeRetries;
    /**
     * Frame that rateThrees writes while it waits; it is cleared on success or after three tries.
     */
    private byte[] resendFrame = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travelspeedinstall_activity_layout);
        mContext = this;
        initWidget();
        initEvent();
        travelSpeed();
        // The listener is registered last, after the widgets and the editor that its reply
        // handling touches exist.
        monitorBluetooth();

    }

    /**
     * Gives the row that matches the shown speed the lighter colour and resets the other four to
     * the darker one; for example, "9" lights rate_limiting03. Text that is not 3, 6, 9, 12 or 15
     * (travelSpeed can show a stored 18) leaves every colour as it was.
     */
    private void changeColor() {
        if (!TextUtils.isEmpty(speed.getText().toString())) {
            String speeds =speed.getText().toString();

            if (speeds.equals("3")) {
                rate_limiting01.setBackgroundColor(Color.parseColor("#252f40"));
                rate_limiting02.setBackgroundColor(Color.parseColor("#192436"));
                rate_limiting03.setBackgroundColor(Color.parseColor("#192436"));
                rate_limiting04.setBackgroundColor(Color.parseColor("#192436"));
                rate_limiting05.setBackgroundColor(Color.parseColor("#192436"));
            }else if (speeds.equals("6")) {
                rate_limiting02.setBackgroundColor(Color.parseColor("#252f40"));
                rate_limiting01.setBackgroundColor(Color.parseColor("#192436"));
                rate_limiting03.setBackgroundColor(Color.parseColor("#192436"));
                rate_limiting04.setBackgroundColor(Color.parseColor("#192436"));
                rate_limiting05.setBackgroundColor(Color.parseColor("#192436"));
            }else if (speeds.equals("9")) {
                rate_limiting03.setBackgroundColor(Color.parseColor("#252f40"));
                rate_limiting02.setBackgroundColor(Color.parseColor("#192436"));
                rate_limiting01.setBackgroundColor(Color.parseColor("#192436"));
                rate_limiting04.setBackgroundColor(Color.parseColor("#192436"));
                rate_limiting05.setBackgroundColor(Color.parseColor("#192436"));
            }else if (speeds.equals("12")) {
                rate_limiting04.setBackgroundColor(Color.parseColor("#252f40"));
                rate_limiting02.setBackgroundColor(Color.parseColor("#192436"));
                rate_limiting03.setBackgroundColor(Color.parseColor("#192436"));
                rate_limiting01.setBackgroundColor(Color.parseColor("#192436"));
                rate_limiting05.setBackgroundColor(Color.parseColor("#192436"));
            }else if (speeds.equals("15")) {
                rate_limiting05.setBackgroundColor(Color.parseColor("#252f40"));
                rate_limiting02.setBackgroundColor(Color.parseColor("#192436"));
                rate_limiting03.setBackgroundColor(Color.parseColor("#192436"));
                rate_limiting04.setBackgroundColor(Color.parseColor("#192436"));
                rate_limiting01.setBackgroundColor(Color.parseColor("#192436"));
            }
        }
    }

    private void initEvent() {
        travelspeedinstall.setOnClickListener(this);
        mysetting_rollback.setOnClickListener(this);
        rate_limiting01.setOnClickListener(this);
        rate_limiting02.setOnClickListener(this);
        rate_limiting03.setOnClickListener(this);
        rate_limiting04.setOnClickListener(this);
        rate_limiting05.setOnClickListener(this);
        linear_rollback.setOnClickListener(this);
    }

    private void initWidget() {
        mysetting_rollback = (Button) findViewById(R.id.mysetting_rollback);
        speed = (TextView) findViewById(R.id.speed);
        travelspeedinstall = (LinearLayout) findViewById(R.id.travelspeedinstall);
        linear_rollback = (LinearLayout) findViewById(R.id.linear_rollback);
        rate_limiting = (LinearLayout) findViewById(R.id.rate_limiting);
        rate_limiting01= (LinearLayout) findViewById(R.id.rate_limiting01);
        rate_limiting02= (LinearLayout) findViewById(R.id.rate_limiting02);
        rate_limiting03= (LinearLayout) findViewById(R.id.rate_limiting03);
        rate_limiting04= (LinearLayout) findViewById(R.id.rate_limiting04);
        rate_limiting05= (LinearLayout) findViewById(R.id.rate_limiting05);
    }
    /**
     * 监听蓝牙数据变化以及连接状态
     */
    private void monitorBluetooth() {
        // On a disconnect, the shared manager is asked to reconnect.
        onBluetoothListener = new BaseOnBluetoothListener() {
            @Override
            public void onBlueToothDisconneted() {
                super.onBlueToothDisconneted();
                QBlueToothManager.getInstance().reconnect();//先调用重新连接
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Only non-empty payloads replace lastFrame. Each notification overwrites the
                // previous one, so a reply that is not consumed first is lost.
                if (characteristic.getValue() != null) {
                    byte[] data = characteristic.getValue();
                        if (data != null) {
                            if (data.length > 0) {
                                String code = CodeFormat.bytesToHexStringTwo(characteristic.getValue(), 8);
                                lastFrame = CodeFormat.Stringspace(code);
                                mHandler.sendEmptyMessage(DATA_TOAST);
                            }
                        }
                }
            }
        };
        // The manager is a singleton, so onDestroy removes this listener again; otherwise
        // notifications would keep reaching the finished activity.
        QBlueToothManager.getInstance().addBluetoothListener(onBluetoothListener);
    }


    /**
     * Schedules the next rateThrees step one second later on a Handler bound to the calling
     * thread's looper. It is called only from rateThrees, so the retries form a chain of delayed
     * calls.
     */
    private void rateThree() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rateThrees();
            }
        },1000);

    }

    /**
     * Writes resendFrame once a second, up to three times, until rateThree is set. The counter resets
     * at 3, so the next call starts a fresh round. On success the displayed speed is committed.
     */
    private void rateThrees() {
        // The third attempt has been reached: the counter resets and the frame is dropped, so a
        // later call starts a new round of up to three writes.
        if (rateThreeRetries== 3){
            rateThreeRetries = 0;
            resendFrame= null;
            return;
        }
        // While no reply has been seen, each call writes and schedules the next one. Trace: calls
        // at 0, 1 s and 2 s each write, and the call at 3 s finds 3 and resets.
        if (!rateThree) {
            QBlueToothManager.getInstance().write(resendFrame);
            rateThreeRetries++;
            rateThree();
        } else {
            // The speed is read again from the TextView, so it replaces whatever onClick staged
            // under the same key.
            resendFrame = null;
            editor.putString("LimitSpeed",speed.getText().toString());
            editor.commit();
        }
    }
    /**
     * Makes a single write of the current sendByte; each handlers tick calls it once.
     */
    private void setChange() {
        QBlueToothManager.getInstance().write(sendByte);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QBlueToothManager.getInstance().removeBluetoothListener(onBluetoothListener);
    }

    private TextView speed;
    /**
     * Creates the shared editor and shows the stored limit. A stored "12" is shown as is; "20" or
     * an empty value falls back to "3". Any value up to 18 passes the check, so a value outside
     * the five buttons can appear.
     */
    private void travelSpeed(){
        SharedPreferences pref = getSharedPreferences("vehicleMessage", MODE_PRIVATE);
        editor = pref.edit();
        String limitSpeed=pref.getString("LimitSpeed", "");
        if (!TextUtils.isEmpty(limitSpeed)&&Integer.valueOf(limitSpeed)<=18)
            speed.setText(limitSpeed);
        else
            speed.setText("3");
    }

    @Override
    public void onClick(View v) {
        // Every click, including back, re-arms the resend loop, but only the five speed rows start
        // it by posting message 0.
        isSuccess = true;
        switch (v.getId()) {
            // Opens the choice panel and highlights the current speed in it.
            case R.id.travelspeedinstall:
                if (rate_limiting.getVisibility() == View.GONE){
                    rate_limiting.setVisibility(View.VISIBLE);
                }
                changeColor();
                break;
            case R.id.rate_limiting01:
                speed.setText("3");
                if (rate_limiting.getVisibility() == View.VISIBLE){
                    rate_limiting.setVisibility(View.GONE);
                }
                // The value is only staged here; rateThrees commits it once the "38" reply
                // arrives.
                editor.putString("LimitSpeed","3");
                sendByte = Constants.astrictSpeedthree;
                // Starts the first write at once; handlers repeats it for three writes in all.
                handlers.sendEmptyMessage(0);
                changeColor();
                break;
            case R.id.rate_limiting02:
                speed.setText("6");
                if (rate_limiting.getVisibility() == View.VISIBLE){
                    rate_limiting.setVisibility(View.GONE);
                }
                editor.putString("LimitSpeed","6");
                sendByte = Constants.astrictSpeedsix;
                handlers.sendEmptyMessage(0);
                changeColor();
                break;
            case R.id.rate_limiting03:
                speed.setText("9");
                if (rate_limiting.getVisibility() == View.VISIBLE){
                    rate_limiting.setVisibility(View.GONE);
                }
                // These rows choose the frame before staging the value; the order makes no
                // difference because nothing is committed here.
                sendByte = Constants.astrictSpeednine;
                handlers.sendEmptyMessage(0);
                editor.putString("LimitSpeed","9");
                changeColor();
                break;
            case R.id.rate_limiting04:
                speed.setText("12");
                if (rate_limiting.getVisibility() == View.VISIBLE){
                    rate_limiting.setVisibility(View.GONE);
                }
                sendByte = Constants.astrictSpeedTftwo;
                handlers.sendEmptyMessage(0);
                editor.putString("LimitSpeed","12");
                changeColor();
                break;
            case R.id.rate_limiting05:
                speed.setText("15");
                if (rate_limiting.getVisibility() == View.VISIBLE){
                    rate_limiting.setVisibility(View.GONE);
                }
                sendByte = Constants.astrictSpeedTfive;
                handlers.sendEmptyMessage(0);
                editor.putString("LimitSpeed","15");
                changeColor();
                break;
            // Both back controls close the screen without sending anything.
            case R.id.mysetting_rollback:
            case R.id.linear_rollback:
                finish();
                break;
        }
    }
}
