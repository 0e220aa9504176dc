/*
 * Switches between starting from zero and starting from non-zero, using the same tap-sends,
 * reply-confirms loop as the other setting screens. Replies arrive on the START_MODE action. One
 * of the two known strings checks row 1 or 2 and stores that id with setStartMode.
 */
package com.melmera.speed.management.sccss.ui.setting.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.melmera.speed.management.R;
import com.melmera.speed.management.sccss.ui.bean.SettingContentItem;
import com.melmera.speed.management.sccss.util.Lists;

/**
 * 启动模式设置（从0启动和从非0启动）
 */
public class StartModeSettingActivity extends SettingContentActivity {

    private SettingContentRecyclerAdapter adapter;

    private BroadcastReceiver mStartModeChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("key_result");
            // The literal-first equals handles a null extra without failing. Every reply, matched
            // or not, still marks the result OK.
            if ("FF551A010170".equals(code)) {
                adapter.setChosenItem(1);
                mSettingUtil.setStartMode(1);
            } else if ("FF551A010271".equals(code)) {
                adapter.setChosenItem(2);
                mSettingUtil.setStartMode(2);
            }

            StartModeSettingActivity.this.setResult(RESULT_OK);
        }
    };

    @Override
    protected IntentFilter getSettingChangeBroadcastIntentFilter() {
        return new IntentFilter("cn.sccss.speed.action.START_MODE");
    }

    @Override
    protected BroadcastReceiver getSettingChangeBroadcastReceiver() {
        return mStartModeChangeBroadcastReceiver;
    }

    @Override
    protected void onInitData() {
        Lists<SettingContentItem> data = Lists.newInstance(
                new SettingContentItem(1, getString(R.string.start_mode_zero)),
                new SettingContentItem(2, getString(R.string.start_mode_not_zero)));
        adapter = new SettingContentRecyclerAdapter(data, this);
        // The checked row follows the stored start mode when the screen opens.
        adapter.setChosenItem(mSettingUtil.getStartMode(1));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRecyclerItemClick(View view, int position, SettingContentItem data) {
        // Ids other than 1 fall through to the second command.
        sendLocalBroadcast(data.getId() == 1 ?
                "FF551A010170" :
                "FF551A010271");
    }
}
