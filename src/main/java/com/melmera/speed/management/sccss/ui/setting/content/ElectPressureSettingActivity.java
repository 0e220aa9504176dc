/*
 * Lets the user pick one of four voltage levels, tied together by ids 1 to 4 across the list rows,
 * the labels, the stored setting and the command strings. A tap only broadcasts the command string
 * for that id through the base class. After setup, the checked row and the value saved in
 * mSettingUtil change only in the receiver, when a reply on the ELECT_MODE action carries one of
 * the same four strings.
 */
package com.melmera.speed.management.sccss.ui.setting.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.melmera.speed.management.sccss.ui.bean.SettingContentItem;
import com.melmera.speed.management.sccss.util.Lists;

/**
 * 电压档位设置
 */
public class ElectPressureSettingActivity extends SettingContentActivity {
    private SettingContentRecyclerAdapter adapter;
    /**
     * An empty or missing key_result returns before setResult. A non-empty string that matches
     * none of the four still reaches setResult(RESULT_OK) and changes nothing.
     */
    private BroadcastReceiver mElectChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("key_result");
            if (TextUtils.isEmpty(code)) {
                return;
            }
            if (code.equals("FF551B010171")) {
                adapter.setChosenItem(1);
                mSettingUtil.setElect(1);
            } else if (code.equals("FF551B010272")) {
                adapter.setChosenItem(2);
                mSettingUtil.setElect(2);
            } else if (code.equals("FF551B010373")) {
                adapter.setChosenItem(3);
                mSettingUtil.setElect(3);
            } else if (code.equals("FF551B010474")) {
                adapter.setChosenItem(4);
                mSettingUtil.setElect(4);
            }

            ElectPressureSettingActivity.this.setResult(RESULT_OK);
        }
    };

    /**
     * Maps row id to the voltage label. Its keys must stay in step with the ids used in onInitData
     * and in both string chains.
     */
    public static final SparseArray<String> ELECT_CODE_VALUE_MAP = new SparseArray<>();

    static {
        ELECT_CODE_VALUE_MAP.put(1, "24V");
        ELECT_CODE_VALUE_MAP.put(2, "36V");
        ELECT_CODE_VALUE_MAP.put(3, "48V");
        ELECT_CODE_VALUE_MAP.put(4, "60V");
    }

    @Override
    protected IntentFilter getSettingChangeBroadcastIntentFilter() {
        return new IntentFilter("cn.sccss.speed.action.ELECT_MODE");
    }

    @Override
    protected BroadcastReceiver getSettingChangeBroadcastReceiver() {
        return mElectChangeBroadcastReceiver;
    }

    @Override
    protected void onInitData() {
        // Each row receives the whole label map rather than a single label.
        Lists<SettingContentItem> data = Lists.newInstance(
                new SettingContentItem(1, ELECT_CODE_VALUE_MAP),
                new SettingContentItem(2, ELECT_CODE_VALUE_MAP),
                new SettingContentItem(3, ELECT_CODE_VALUE_MAP),
                new SettingContentItem(4, ELECT_CODE_VALUE_MAP));
        adapter = new SettingContentRecyclerAdapter(data, this);
        // Checks the row whose id equals the value getElect returns. A value outside 1 to 4 leaves
        // no row checked, because binding compares ids exactly.
        adapter.setChosenItem(mSettingUtil.getElect(1));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRecyclerItemClick(View view, int position, SettingContentItem data) {
        String code = null;
        if (data.getId() == 1) {
            //24V
            code = "FF551B010171";
        } else if (data.getId() == 2) {
            //36V
            code = "FF551B010272";
        } else if (data.getId() == 3) {
            //48V
            code = "FF551B010373";
        } else if (data.getId() == 4) {
            //60V
            code = "FF551B010474";
        }
        // code stays null for any id outside 1 to 4, so nothing is sent then.
        if (!TextUtils.isEmpty(code)) {
            sendLocalBroadcast(code);
        }
    }
}
