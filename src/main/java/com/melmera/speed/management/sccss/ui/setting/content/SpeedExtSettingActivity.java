/*
 * Lets the user choose kilometre or mile units for speed from two rows with ids 1 and 2. A tap
 * sends the command string for that id. A reply on the SPEED_MODE action carrying one of those
 * strings checks the matching row and stores the choice with setSpeedExt.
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
 * 公英里速度选择
 */
public class SpeedExtSettingActivity extends SettingContentActivity {

    private SettingContentRecyclerAdapter adapter;

    private BroadcastReceiver mSpeedModeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("key_result");
            // The literal comes first in each equals, so a missing extra matches neither branch
            // without failing. setResult still runs for every reply received.
            if ("FF551801016E".equals(code)) {
                adapter.setChosenItem(1);
                mSettingUtil.setSpeedExt(1);
            } else if ("FF551801026F".equals(code)) {
                adapter.setChosenItem(2);
                mSettingUtil.setSpeedExt(2);
            }

            SpeedExtSettingActivity.this.setResult(RESULT_OK);
        }
    };

    @Override
    protected IntentFilter getSettingChangeBroadcastIntentFilter() {
        return new IntentFilter("cn.sccss.speed.action.SPEED_MODE");
    }

    @Override
    protected BroadcastReceiver getSettingChangeBroadcastReceiver() {
        return mSpeedModeChangeReceiver;
    }

    @Override
    protected void onInitData() {
        Lists<SettingContentItem> data = Lists.newInstance(
                new SettingContentItem(1, getString(R.string.km_name)),
                new SettingContentItem(2, getString(R.string.pm_name)));
        adapter = new SettingContentRecyclerAdapter(data, this);
        // Checks the row matching the value getSpeedExt returns.
        adapter.setChosenItem(mSettingUtil.getSpeedExt(1));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRecyclerItemClick(View view, int position, SettingContentItem data) {
        // Any id other than 1 sends the second command.
        sendLocalBroadcast(data.getId() == 1 ?
                "FF551801016E" :
                "FF551801026F");
    }
}
