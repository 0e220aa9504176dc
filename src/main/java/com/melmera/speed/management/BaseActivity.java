/*
 * Lays out the subclass's layout and runs the subclass setup hooks in a fixed order. It also
 * passes each Bluetooth characteristic notification to gainData as a hex string, and hides the
 * soft keyboard when a touch lands outside the focused text field. The Bluetooth listener is
 * registered with the shared QBlueToothManager during onCreate and removed in onDestroy.
 */
package com.melmera.speed.management;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melmera.speed.management.sccss.buletooth.BaseOnBluetoothListener;
import com.melmera.speed.management.sccss.buletooth.QBlueToothManager;
import com.melmera.speed.management.utils.CodeFormat;

public abstract class BaseActivity extends AppCompatActivity {
    private BaseOnBluetoothListener listener;

    protected abstract void bindEvents();

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void gainData(String s);

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews so subclass findViewById calls resolve; initData
        // runs last because subclasses read views and preferences prepared in initViews.
        setContentView(getLayoutId());
        initViews();
        listenToBluetooth();
        bindEvents();
        initData();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press-down starts the check; the event is always passed on to super, so the tap
        // still reaches the touched view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean shouldHideKeyboard(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            // Compares the touch with the focused EditText's bounds in the window, and the bounds
            // are exclusive, so a touch exactly on an edge counts as outside. Example: left 100,
            // top 200 and size 300x50 give right 400 and bottom 250, so a touch at (50, 220) hides
            // the keyboard.
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // No focus, or focus on anything other than an EditText, leaves the keyboard alone.
        return false;
    }
    /*
      注册蓝牙监听，收到的数据转成十六进制字符串后交给 gainData
     */
    private void listenToBluetooth() {
        listener = new BaseOnBluetoothListener() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                gainData(CodeFormat.bytesToHexStringTwo(characteristic.getValue(), characteristic.getValue().length));
            }
        };
        QBlueToothManager.getInstance().addBluetoothListener(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same instance added in listenToBluetooth; otherwise it stays registered
        // with the shared manager and keeps referencing this activity.
        QBlueToothManager.getInstance().removeBluetoothListener(listener);
    }

    
    /**
     * 去掉末尾两位后按每两位十六进制累加，返回和对 256 取余
     *
     * @param instruction 十六进制
     * @return 十进制
     */
    private int frameChecksum(String instruction) {
        // Expects an even-length hex string of at least two characters; the last byte is treated
        // as the checksum itself and left out. Example: "0102030405" sums 01+02+03+04 = 10,
        // returning 10.
        String receive = instruction.substring(0, instruction.length() - 2);
        StringBuilder tempBuilder = new StringBuilder();
        int temp = 0;
        for (int i = 0; i <= receive.length() - 1; i = i + 2) {
            temp += (Integer.valueOf(receive.substring(i, i + 2), 16));
            Log.d("analysisData","    "+receive+"       "+receive.substring(i, i + 2));
        }
        return temp % 256;
    }

}
