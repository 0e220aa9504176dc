/*
 * Shows eleven wheel-width choices, each an inch label keyed by codes 1 to 11, and keeps the
 * selection in step with a broadcast result. A row click only sends that row's command string
 * through sendLocalBroadcast. The chosen row and the stored wheel value change later, when the
 * receiver gets back a matching string in the key_result extra. The receiver and its filter are
 * handed out through the two getter overrides, and onInitData must have built the adapter before
 * any result arrives.
 */
package com.melmera.speed.management.sccss.ui.setting.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.melmera.speed.management.R;
import com.melmera.speed.management.sccss.ui.bean.SettingContentItem;
import com.melmera.speed.management.sccss.util.Lists;
import com.melmera.speed.management.view.MyApplication;

public class WheelWidthSettingActivity extends SettingContentActivity {

    /**
     * Maps wheel codes to display labels; keys 1 to 11 must match the item ids built in onInitData
     * and the codes in both string chains below. The labels are formatted once when the class
     * loads, so MyApplication.myApplication must already be set by then, and the text keeps the
     * locale of that moment.
     */
    public static final SparseArray<String> WHEEL_WIDTH_CODE_VALUE_MAP = new SparseArray<>();

    static {
        WHEEL_WIDTH_CODE_VALUE_MAP.put(1, MyApplication.myApplication.getString(R.string.x_inch, "5"));
        WHEEL_WIDTH_CODE_VALUE_MAP.put(2, MyApplication.myApplication.getString(R.string.x_inch, "5.5"));
        WHEEL_WIDTH_CODE_VALUE_MAP.put(3, MyApplication.myApplication.getString(R.string.x_inch, "6"));
        WHEEL_WIDTH_CODE_VALUE_MAP.put(4, MyApplication.myApplication.getString(R.string.x_inch, "6.5"));
        WHEEL_WIDTH_CODE_VALUE_MAP.put(5, MyApplication.myApplication.getString(R.string.x_inch, "8"));
        WHEEL_WIDTH_CODE_VALUE_MAP.put(6, MyApplication.myApplication.getString(R.string.x_inch, "10"));
        WHEEL_WIDTH_CODE_VALUE_MAP.put(7, MyApplication.myApplication.getString(R.string.x_inch, "12"));
        WHEEL_WIDTH_CODE_VALUE_MAP.put(8, MyApplication.myApplication.getString(R.string.x_inch, "14"));
        WHEEL_WIDTH_CODE_VALUE_MAP.put(9, MyApplication.myApplication.getString(R.string.x_inch, "16"));
        WHEEL_WIDTH_CODE_VALUE_MAP.put(10, MyApplication.myApplication.getString(R.string.x_inch, "18"));
        WHEEL_WIDTH_CODE_VALUE_MAP.put(11, MyApplication.myApplication.getString(R.string.x_inch, "20"));
    }

    private SettingContentRecyclerAdapter adapter;
    private BroadcastReceiver mWheelChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or empty result is ignored. Any other string ends with RESULT_OK, even
            // when it matches none of the eleven codes and nothing is selected.
            String result = intent.getStringExtra("key_result");
            if (TextUtils.isEmpty(result)) {
                return;
            }
            // Each string here is the same one onRecyclerItemClick sends for that id:
            // "FF551C010374" comes from item 3, and it selects item 3 and stores wheel 3. Adding a
            // width means updating the map, both chains and onInitData together.
            if (result.equals("FF551C010172")) {
                adapter.setChosenItem(1);
                mSettingUtil.setWheel(1);
            } else if (result.equals("FF551C010273")) {
                adapter.setChosenItem(2);
                mSettingUtil.setWheel(2);
            } else if (result.equals("FF551C010374")) {
                adapter.setChosenItem(3);
                mSettingUtil.setWheel(3);
            } else if (result.equals("FF551C010475")) {
                adapter.setChosenItem(4);
                mSettingUtil.setWheel(4);
            } else if (result.equals("FF551C010576")) {
                adapter.setChosenItem(5);
                mSettingUtil.setWheel(5);
            } else if (result.equals("FF551C010677")) {
                adapter.setChosenItem(6);
                mSettingUtil.setWheel(6);
            } else if (result.equals("FF551C010778")) {
                adapter.setChosenItem(7);
                mSettingUtil.setWheel(7);
            } else if (result.equals("FF551C010879")) {
                adapter.setChosenItem(8);
                mSettingUtil.setWheel(8);
            } else if (result.equals("FF551C01097A")) {
                adapter.setChosenItem(9);
                mSettingUtil.setWheel(9);
            } else if (result.equals("FF551C010A7B")) {
                adapter.setChosenItem(10);
                mSettingUtil.setWheel(10);
            } else if (result.equals("FF551C010B7C")) {
                adapter.setChosenItem(11);
                mSettingUtil.setWheel(11);
            }

            WheelWidthSettingActivity.this.setResult(RESULT_OK);
        }
    };

    @Override
    protected IntentFilter getSettingChangeBroadcastIntentFilter() {
        return new IntentFilter("cn.sccss.speed.action.WHEEL_MODE");
    }

    @Override
    protected BroadcastReceiver getSettingChangeBroadcastReceiver() {
        return mWheelChangeBroadcastReceiver;
    }

    @Override
    protected void onInitData() {
        // Built by the varargs newInstance, so the list is fixed-size and add or remove on it
        // would throw; ids 1 to 11 are the keys of the shared map.
        Lists<SettingContentItem> lists = Lists.newInstance(new SettingContentItem(1, WHEEL_WIDTH_CODE_VALUE_MAP),
                new SettingContentItem(2, WHEEL_WIDTH_CODE_VALUE_MAP),
                new SettingContentItem(3, WHEEL_WIDTH_CODE_VALUE_MAP),
                new SettingContentItem(4, WHEEL_WIDTH_CODE_VALUE_MAP),
                new SettingContentItem(5, WHEEL_WIDTH_CODE_VALUE_MAP),
                new SettingContentItem(6, WHEEL_WIDTH_CODE_VALUE_MAP),
                new SettingContentItem(7, WHEEL_WIDTH_CODE_VALUE_MAP),
                new SettingContentItem(8, WHEEL_WIDTH_CODE_VALUE_MAP),
                new SettingContentItem(9, WHEEL_WIDTH_CODE_VALUE_MAP),
                new SettingContentItem(10, WHEEL_WIDTH_CODE_VALUE_MAP),
                new SettingContentItem(11, WHEEL_WIDTH_CODE_VALUE_MAP));
        adapter = new SettingContentRecyclerAdapter(lists, this);
        // The selection starts from the stored wheel code, which the receiver updates with
        // setWheel; getWheel is called with 1 as given.
        adapter.setChosenItem(mSettingUtil.getWheel(1));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRecyclerItemClick(View view, int position, SettingContentItem item) {
        // The code stays null for an id outside 1 to 11, and then nothing is sent. The click
        // itself changes neither the chosen row nor the stored wheel.
        String code = null;
        if (item.getId() == 1) {
            code = "FF551C010172";
        } else if (item.getId() == 2) {
            code = "FF551C010273";
        } else if (item.getId() == 3) {
            code = "FF551C010374";
        } else if (item.getId() == 4) {
            code = "FF551C010475";
        } else if (item.getId() == 5) {
            code = "FF551C010576";
        } else if (item.getId() == 6) {
            code = "FF551C010677";
        } else if (item.getId() == 7) {
            code = "FF551C010778";
        } else if (item.getId() == 8) {
            code = "FF551C010879";
        } else if (item.getId() == 9) {
            code = "FF551C01097A";
        } else if (item.getId() == 10) {
            code = "FF551C010A7B";
        } else if (item.getId() == 11) {
            code = "FF551C010B7C";
        }
        if (!TextUtils.isEmpty(code)) {
            sendLocalBroadcast(code);
        }
    }
}
