/*
 * Lets the user switch the device between two units. Each row writes a fixed command frame when
 * the Bluetooth manager reports a connection; otherwise it shows a toast. Nothing is saved on a
 * tap. The check marks and the "unit" value in "userInfo", which the travel record list reads,
 * change only when a reply starting with "FF5518" carries "01" (Internation_unit) or "02"
 * (American_unit). Replies arrive two ways: as text through gainData into analysisBluetooth, and
 * through the listener registered in initViews, which moves parsing onto the main thread with
 * RxJava.
 */
package com.melmera.speed.management;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melmera.speed.management.sccss.buletooth.BaseOnBluetoothListener;
import com.melmera.speed.management.sccss.buletooth.QBlueToothManager;
import com.melmera.speed.management.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UnitSettingActivity extends BaseActivity {
    private Subscription sub;
    private ImageView ivDagou,ivDagou2;
    private SharedPreferences preferences;
    private BaseOnBluetoothListener onBluetoothListener;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_unit_setting;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvents() {
        findViewById(R.id.linear_rollback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ll_American_unit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the frame is sent here; the selection waits for the device's reply before
                // it is stored.
                if (QBlueToothManager.getInstance().isConnected())
                    QBlueToothManager.getInstance().write(CodeFormat1.hexStringToBytes("FF551801026F"));
                else
                    ToastUtils.showToast(UnitSettingActivity.this, getString(R.string.not_connected), Toast.LENGTH_SHORT);
            }
        });

        findViewById(R.id.ll_internation_unit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (QBlueToothManager.getInstance().isConnected())
                    QBlueToothManager.getInstance().write(CodeFormat1.hexStringToBytes("FF551801016E"));
                else
                    ToastUtils.showToast(UnitSettingActivity.this, getString(R.string.not_connected), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void gainData(String receiveDta) {
        analysisBluetooth(receiveDta);
    }

    /**
     * Ignores frames of 6 characters or fewer and frames that do not start with "FF5518". The
     * payload runs from index 8 up to the last two characters, so a 12-character reply gives
     * characters 8 and 9. "01" selects the international unit, "02" the American one, and any
     * other payload changes nothing.
     */
    private void analysisBluetooth(String data) {
        if (data.length() > 6) {
            String initial = data.substring(0, 6);
            Log.d("UnitSettingActivity", initial + "     " + data);
            Log.d("receiveData   ", data);
            if (initial.equals("FF5518")) {
                String sendCode = data.substring(8, data.length() - 2);
                // A payload that contains "FF55" is dropped without touching the icons or the
                // preferences.
                if (sendCode.contains("FF55")) {
                    return;
                }
                if (sendCode.equals("01")) {
                    // The icons are set the same way initViews sets them for the stored unit, so
                    // the screen and the saved value agree.
                    ivDagou2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.multiple_choice));
                    ivDagou.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.multiple_choice_s));
                    // apply writes in the background; the travel record list reads this key to
                    // choose its unit.
                    preferences.edit().putString("unit","Internation_unit").apply();
                } else if(sendCode.equals("02")){
                    ivDagou.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.multiple_choice));
                    ivDagou2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.multiple_choice_s));
                    preferences.edit().putString("unit","American_unit").apply();
                }
            }
        }
    }

    @Override
    protected void initViews() {
        preferences = getSharedPreferences("userInfo",MODE_PRIVATE);
        ivDagou = (ImageView) findViewById(R.id.iv_dagou);
        ivDagou2 = (ImageView) findViewById(R.id.iv_dagou2);
        // A missing value counts as the international unit.
        if (preferences.getString("unit","Internation_unit").equals("Internation_unit")) {
            ivDagou.setImageDrawable(ContextCompat.getDrawable(UnitSettingActivity.this, R.drawable.multiple_choice_s));
            ivDagou2.setImageDrawable(ContextCompat.getDrawable(UnitSettingActivity.this, R.drawable.multiple_choice));
        }else{
            ivDagou2.setImageDrawable(ContextCompat.getDrawable(UnitSettingActivity.this, R.drawable.multiple_choice_s));
            ivDagou.setImageDrawable(ContextCompat.getDrawable(UnitSettingActivity.this, R.drawable.multiple_choice));
        }
        onBluetoothListener = new BaseOnBluetoothListener() {

            @Override
            public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

                 // A 1 ms timer on the io scheduler, observed on the main thread, moves parsing
                 // off the thread that delivered the callback, so the image views are updated on
                 // the UI thread.
                 Observable.timer(1, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())               //线程切换（在io上运行）
                        .observeOn(AndroidSchedulers.mainThread())  //运行在UI线程上。
                        .subscribe(new Action1<Long>() {

                            @Override
                            public void call(Long aLong) {
                                // The characteristic's value is read when the timer fires, not
                                // when the callback ran. This path applies the same prefix and
                                // payload rules as analysisBluetooth, apart from the "FF55"
                                // filter.
                                String newReceive = CodeFormat1.bytesToHexString(characteristic.getValue());
                                String initial = newReceive.substring(0, 6);
                                Log.d("UnitSettingActivity", initial + "     " + newReceive);
                                Log.d("receiveData   ", newReceive);
                                if (initial.equals("FF5518")) {
                                    String sendCode = newReceive.substring(8, newReceive.length() - 2);
                                    if (sendCode.equals("01")) {
                                        ivDagou.setImageDrawable(ContextCompat.getDrawable(UnitSettingActivity.this, R.drawable.multiple_choice_s));
                                        ivDagou2.setImageDrawable(ContextCompat.getDrawable(UnitSettingActivity.this, R.drawable.multiple_choice));
                                        preferences.edit().putString("unit","Internation_unit").apply();
                                    } else if(sendCode.equals("02")){
                                        ivDagou2.setImageDrawable(ContextCompat.getDrawable(UnitSettingActivity.this, R.drawable.multiple_choice_s));
                                        ivDagou.setImageDrawable(ContextCompat.getDrawable(UnitSettingActivity.this, R.drawable.multiple_choice));
                                        preferences.edit().putString("unit","American_unit").apply();
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            // Errors end up here and are discarded, including any thrown while
                            // parsing above.
                            @Override
                            public void call(Throwable throwable) {


                            }
                        });
            }
        };
        // Registered on the shared manager; onDestroy removes it again.
        QBlueToothManager.getInstance().addBluetoothListener(onBluetoothListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QBlueToothManager.getInstance().removeBluetoothListener(onBluetoothListener);
    }

    private void initView() {
    }
}
