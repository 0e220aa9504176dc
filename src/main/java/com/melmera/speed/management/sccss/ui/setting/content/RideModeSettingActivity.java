/*
 * Offers three ride modes using the same tap-sends, reply-confirms loop as the other setting
 * screens. A tap sends the command string for the row id. Only a reply on the SPEED_MODE action
 * that carries one of the three known strings checks the row and saves the mode through
 * mSettingUtil. The labels are resolved once from string resources into a static map.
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

/**
 * 骑行模式设置，分为：【助力型，骑行型，电助力型】
 */
public class RideModeSettingActivity extends SettingContentActivity {

    private SettingContentRecyclerAdapter adapter;

    /**
     * An empty extra returns early. Any other string, known or not, ends in setResult(RESULT_OK),
     * so the caller can see OK even when no mode changed.
     */
    private BroadcastReceiver mRideModeChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("key_result");
            if (TextUtils.isEmpty(code)) {
                return;
            }
            if (code.equals("FF5510010166")) {
                adapter.setChosenItem(1);
                mSettingUtil.setRideMode(1);
            } else if (code.equals("FF5510010267")) {
                adapter.setChosenItem(2);
                mSettingUtil.setRideMode(2);
            } else if (code.equals("FF5510010368")) {
                adapter.setChosenItem(3);
                mSettingUtil.setRideMode(3);
            }

            RideModeSettingActivity.this.setResult(RESULT_OK);
        }
    };

    /**
     * Filled in a static block through MyApplication.myApplication, so that field must already be
     * set when this class first loads. The labels stay in the language active at that moment.
     */
    public static final SparseArray<String> RIDE_MODE_CODE_RES_MAP = new SparseArray<>();

    static {
        RIDE_MODE_CODE_RES_MAP.put(1, MyApplication.myApplication.getString(R.string.ride_mode_elect));
        RIDE_MODE_CODE_RES_MAP.put(2, MyApplication.myApplication.getString(R.string.ride_mode_help));
        RIDE_MODE_CODE_RES_MAP.put(3, MyApplication.myApplication.getString(R.string.ride_mode_ride));

    }

    @Override
    protected IntentFilter getSettingChangeBroadcastIntentFilter() {
        return new IntentFilter("cn.sccss.speed.action.SPEED_MODE");
    }

    @Override
    protected BroadcastReceiver getSettingChangeBroadcastReceiver() {
        return mRideModeChangeBroadcastReceiver;
    }

    @Override
    protected void onInitData() {
        // Unlike the voltage screen, each row gets only its own label string.
        Lists<SettingContentItem> data = Lists.newInstance(
                new SettingContentItem(1, RIDE_MODE_CODE_RES_MAP.get(1)),
                new SettingContentItem(2, RIDE_MODE_CODE_RES_MAP.get(2)),
                new SettingContentItem(3, RIDE_MODE_CODE_RES_MAP.get(3)));
        adapter = new SettingContentRecyclerAdapter(data, this);
        // Checks the row whose id equals the value getRideMode returns.
        adapter.setChosenItem(mSettingUtil.getRideMode(1));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRecyclerItemClick(View view, int position, SettingContentItem data) {
        String code = null;
        if (data.getId() == 1) {
            //电助力
            code = "FF5510010166";
        } else if (data.getId() == 2) {
            //助力
            code = "FF5510010267";
        } else if (data.getId() == 3) {
            //骑行
            code = "FF5510010368";
        }
        // Only ids 1 to 3 produce a code; any other id sends nothing.
        if (!TextUtils.isEmpty(code)) {
            sendLocalBroadcast(code);
        }
    }
}
