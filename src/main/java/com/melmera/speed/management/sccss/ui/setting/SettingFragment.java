/*
 * Shows the vehicle settings screen: an image pager that advances on its own, above a list of
 * eight setting rows whose shown values come from SettingUtil preferences. Tapping a row does one
 * of three things: it opens a sub-screen for a result, starts another activity, or, for the
 * constant-speed switch, sends a command string through LocalBroadcastManager. Row values are
 * reloaded from SettingUtil when a sub-screen returns RESULT_OK, when refreshValues is called, or
 * when a local CONSTANT_MODE or WHEEL_MODE broadcast arrives. Several paths reach rows by list
 * position, so they depend on the fixed row order built in onActivityCreated.
 */
package com.melmera.speed.management.sccss.ui.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melmera.speed.management.CarLampSettingsActivity;
import com.melmera.speed.management.CheckActivity;
import com.melmera.speed.management.R;
import com.melmera.speed.management.sccss.core.OnRecyclerItemClickListener;
import com.melmera.speed.management.sccss.core.SCCSSBaseFragment;
import com.melmera.speed.management.sccss.ui.bean.SettingItem;
import com.melmera.speed.management.sccss.ui.setting.content.ElectPressureSettingActivity;
import com.melmera.speed.management.sccss.ui.setting.content.RideModeSettingActivity;
import com.melmera.speed.management.sccss.ui.setting.content.SpeedExtSettingActivity;
import com.melmera.speed.management.sccss.ui.setting.content.StartModeSettingActivity;
import com.melmera.speed.management.sccss.ui.setting.content.WheelWidthSettingActivity;
import com.melmera.speed.management.sccss.util.Lists;

/**
 * Serves as its own row-click listener; ListView taps are forwarded into onRecyclerItemClick along
 * with the adapter's item.
 */
public class SettingFragment extends SCCSSBaseFragment implements OnRecyclerItemClickListener<SettingItem> {

    /**
     * Row ids for the five rows that open a sub-screen. Each id is also the request code for that
     * screen, so onActivityResult can tell which row to refresh. The other rows use the bare ids
     * 6, 7 and 8.
     */
    private static final int REQ_SPEED_EXT = 1;
    private static final int REQ_START_MODE = 2;
    private static final int REQ_ELECT_PRESSURE = 3;
    private static final int REQ_WHEEL_WIDTH = 4;
    private static final int REQ_RIDE_MODE = 5;
    /**
     * Six banner images, passed to ImagePagerAdapter in this order.
     */
    private static final Integer[] IMG_RES_ID_ARR = {
            R.drawable.img_twowheel_1,
            R.drawable.img_twowheel_2,
            R.drawable.img_twowheel_3,
            R.drawable.img_twowheel_4,
            R.drawable.img_twowheel_5,
            R.drawable.img_twowheel_6,
    };
    private ViewPager viewPager;

    private LocalBroadcastManager mBroadcastManager;
    /**
     * Preference-backed store; every row value shown here is read from it.
     */
    private SettingUtil mSettingUtil = SettingUtil.getInstance();
    private ListView listView;

    private SettingAdapter settingAdapter;
    /**
     * Reacts only when action and key_result are both non-empty and settingAdapter has already
     * been built in onActivityCreated.
     */
    private BroadcastReceiver mConstantModeChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String key_result = intent.getStringExtra("key_result");
            if (settingAdapter == null || TextUtils.isEmpty(key_result) || TextUtils.isEmpty(action)) return;
            if (action.equals("cn.sccss.speed.action.CONSTANT_MODE")) {
                // Position 5 holds the constant-speed row (id 6) in the order built in
                // onActivityCreated.
                SettingItem settingItem = settingAdapter.getItem(5);
                if (settingItem == null)
                    return;
                // One result string sets the row value to "1" and the other to "0". Any other
                // string leaves the value and only redraws. The SettingUtil flag is not written
                // here.
                if ("FF551D010173".equals(key_result)) {
                    settingItem.setValue(String.valueOf(1));
                } else if ("FF551D010274".equals(key_result)) {
                    settingItem.setValue(String.valueOf(0));
                }
                settingAdapter.notifyDataSetChanged();
            } else if (action.equals("cn.sccss.speed.action.WHEEL_MODE")) {
                // Position 3 holds the wheel-width row (id 4).
                SettingItem settingItem = settingAdapter.getItem(3);
                if (settingItem == null)
                    return;
                // Map the reported wheel-size command to its stored code
                if (key_result.equals("FF551C010172")) {
                    mSettingUtil.setWheel(1);
                } else if (key_result.equals("FF551C010273")) {
                    mSettingUtil.setWheel(2);
                } else if (key_result.equals("FF551C010374")) {
                    mSettingUtil.setWheel(3);
                } else if (key_result.equals("FF551C010475")) {
                    mSettingUtil.setWheel(4);
                } else if (key_result.equals("FF551C010576")) {
                    mSettingUtil.setWheel(5);
                } else if (key_result.equals("FF551C010677")) {
                    mSettingUtil.setWheel(6);
                } else if (key_result.equals("FF551C010778")) {
                    mSettingUtil.setWheel(7);
                } else if (key_result.equals("FF551C010879")) {
                    mSettingUtil.setWheel(8);
                } else if (key_result.equals("FF551C01097A")) {
                    mSettingUtil.setWheel(9);
                } else if (key_result.equals("FF551C010A7B")) {
                    mSettingUtil.setWheel(10);
                } else if (key_result.equals("FF551C010B7C")) {
                    mSettingUtil.setWheel(11);
                }
                // Runs even when no string matched, so the row re-shows whatever code is already
                // stored. With nothing stored, code 1 is looked up, and a code missing from the
                // map shows an empty string.
                settingItem.setValue(WheelWidthSettingActivity.WHEEL_WIDTH_CODE_VALUE_MAP.get(mSettingUtil.getWheel(1), ""));
                settingAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Sends a local broadcast with action SETTING_CHANGE, carrying the command in the extra
     * key_action. mBroadcastManager must already have been set by onActivityCreated.
     */
    private void sendCommandBroadcast(String command) {
        Intent intent = new Intent("SETTING_CHANGE");
        intent.putExtra("key_action", command);
        mBroadcastManager.sendBroadcast(intent);
    }
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtained here, so sendCommandBroadcast and the receiver registration below only work
        // from this point on.
        mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getContext(),
                Lists.newInstance(IMG_RES_ID_ARR));
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setCurrentItem(0);
        // Auto-advance: the first step comes after 3500 ms. The runnable then reposts itself every
        // 3000 ms, moving one page forward with animation each time.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                viewPager.postDelayed(this, 3000);
            }
        }, 3500);
        // This order fixes the positions used elsewhere: 0 speed ext, 1 start mode, 2 elect
        // pressure, 3 wheel width, 4 ride mode, 5 constant speed, 6 lamp settings (id 8), 7 self
        // check (id 7).
        Lists<SettingItem> settingItems = Lists.<SettingItem>newInstance()
                .add(new SettingItem(REQ_SPEED_EXT, getString(R.string.setting_speed_ext), R.drawable.icon_speed_unit, "", SettingItem.OPEN_TYPE_NEW_PAGE))
                .add(new SettingItem(REQ_START_MODE, getString(R.string.setting_start_mode), R.drawable.icon_start_mode_setting, "", SettingItem.OPEN_TYPE_NEW_PAGE))
                .add(new SettingItem(REQ_ELECT_PRESSURE, getString(R.string.setting_elect_pressure), R.drawable.icon_electric, "", SettingItem.OPEN_TYPE_NEW_PAGE))
                .add(new SettingItem(REQ_WHEEL_WIDTH, getString(R.string.setting_current_wheel_width), R.drawable.icon_wheel, "", SettingItem.OPEN_TYPE_TEXT))
                .add(new SettingItem(REQ_RIDE_MODE, getString(R.string.setting_ride_mode), R.drawable.icon_ride_mode, "", SettingItem.OPEN_TYPE_NEW_PAGE))
                .add(new SettingItem(6, getString(R.string.setting_constant_speed), R.drawable.icon_constant_speed, "", SettingItem.OPEN_TYPE_SWITCH))
                .add(new SettingItem(8, getString(R.string.car_lamp_settings), R.drawable.icon_light_setting_2, "", SettingItem.OPEN_TYPE_NEW_PAGE))
                .add(new SettingItem(7, getString(R.string.setting_self_check), R.drawable.icon_self_check, "", SettingItem.OPEN_TYPE_NEW_PAGE))
                .each((index, settingItem) -> {
                    // Speed ext defaults to 1 when unset, so a fresh store shows KM/H. Start mode
                    // defaults to 2, so an unset store shows the start_mode_not_zero string. Ids 7
                    // and 8 fall to default and show an empty value.
                    switch (settingItem.getId()) {
                        case REQ_SPEED_EXT:
                            settingItem.setValue(mSettingUtil.getSpeedExt(1) == 1? "KM/H" : "MP/H");
                            break;
                        case REQ_START_MODE:
                            settingItem.setValue(getString(mSettingUtil.getStartMode(2) == 1? R.string.start_mode_zero : R.string.start_mode_not_zero));
                            break;
                        case REQ_ELECT_PRESSURE:
                            settingItem.setValue(ElectPressureSettingActivity.ELECT_CODE_VALUE_MAP.get(mSettingUtil.getElect(1), ""));
                            break;
                        case REQ_WHEEL_WIDTH:
                            settingItem.setValue(WheelWidthSettingActivity.WHEEL_WIDTH_CODE_VALUE_MAP.get(mSettingUtil.getWheel(1), ""));
                            break;
                        case REQ_RIDE_MODE:
                            settingItem.setValue(RideModeSettingActivity.RIDE_MODE_CODE_RES_MAP.get(mSettingUtil.getRideMode(1), ""));
                            break;
                        case 6:
                            settingItem.setValue(mSettingUtil.getConstantSpeed()? "1" : "0");
                            break;
                        default:
                            settingItem.setValue("");
                            break;
                    }
                });
        settingAdapter = new SettingAdapter(settingItems, getActivity());
        listView.setAdapter(settingAdapter);
        imagePagerAdapter.notifyDataSetChanged();
        // ListView taps are routed into the same handler this fragment provides as
        // OnRecyclerItemClickListener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onRecyclerItemClick(view, position, settingAdapter.getItem(position));
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.sccss.speed.action.CONSTANT_MODE");
        filter.addAction("cn.sccss.speed.action.WHEEL_MODE");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment, not just its view.
        mBroadcastManager.registerReceiver(mConstantModeChangeBroadcastReceiver, filter);
    }

    /**
     * Time of the last list redraw from onActivityResult. Because it starts at 0, the first result
     * always redraws.
     */
    long last = 0;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK refreshes; a cancelled sub-screen leaves its row as it was. Request codes
        // 1 to 5 map to positions 0 to 4.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_SPEED_EXT:
                    settingAdapter.getItem(0).setValue(mSettingUtil.getSpeedExt(1) == 1? "KM/H" : "MP/H");
                    break;
                case REQ_START_MODE:
                    settingAdapter.getItem(1).setValue(getString(mSettingUtil.getStartMode(2) == 1? R.string.start_mode_zero : R.string.start_mode_not_zero));
                    break;
                case REQ_ELECT_PRESSURE:
                    settingAdapter.getItem(2).setValue(ElectPressureSettingActivity.ELECT_CODE_VALUE_MAP.get(mSettingUtil.getElect(1), ""));
                    break;
                case REQ_WHEEL_WIDTH:
                    settingAdapter.getItem(3).setValue(WheelWidthSettingActivity.WHEEL_WIDTH_CODE_VALUE_MAP.get(mSettingUtil.getWheel(1), ""));
                    break;
                case REQ_RIDE_MODE:
                    settingAdapter.getItem(4).setValue(RideModeSettingActivity.RIDE_MODE_CODE_RES_MAP.get(mSettingUtil.getRideMode(1), ""));
                    break;
            }
            // Redraws at most once per 3000 ms. For example, a result arriving 1000 ms after the
            // last redraw updates the item's value but skips notifyDataSetChanged, so the new
            // value appears at the next redraw.
            if (System.currentTimeMillis() - last > 3 * 1000) {
                settingAdapter.notifyDataSetChanged();
                last = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        mBroadcastManager.unregisterReceiver(mConstantModeChangeBroadcastReceiver);
    }

    @Override
    public void onRecyclerItemClick(View itemView, int position, SettingItem item) {
        // Ids 1 to 5 open their sub-screen for a result, passing the row item and using the id as
        // the request code. The answer returns through onActivityResult.
        switch (item.getId()) {
            case REQ_SPEED_EXT:
                SpeedExtSettingActivity.startForResult(this, SpeedExtSettingActivity.class, item, REQ_SPEED_EXT, null);
                break;
            case REQ_START_MODE:
                StartModeSettingActivity.startForResult(this, StartModeSettingActivity.class, item, REQ_START_MODE, null);
                break;
            case REQ_ELECT_PRESSURE:
                ElectPressureSettingActivity.startForResult(this, ElectPressureSettingActivity.class, item, REQ_ELECT_PRESSURE, null);
                break;
            case REQ_WHEEL_WIDTH:
                WheelWidthSettingActivity.startForResult(this, WheelWidthSettingActivity.class, item, REQ_WHEEL_WIDTH, null);
                break;
            case REQ_RIDE_MODE:
                RideModeSettingActivity.startForResult(this, RideModeSettingActivity.class, item, REQ_RIDE_MODE, null);
                break;
            // A value of "1" sends the string that the receiver maps back to "0"; any other value
            // sends the one it maps to "1". The row itself is not changed here; it flips when the
            // matching CONSTANT_MODE result is received.
            case 6:
                sendCommandBroadcast("1".equals(item.getValue())?
                        "FF551D010274" : "FF551D010173");
                break;
            case 7:
                startActivity(new Intent(getContext(), CheckActivity.class));
                break;
            case 8:
                startActivity(new Intent(getContext(), CarLampSettingsActivity.class));
                break;
            default:
                // An unknown id only clears the row's value; nothing triggers a redraw.
                item.setValue("");
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up here, before onActivityCreated uses them to attach adapters.
        viewPager = findView(R.id.pager);
        listView = findView(R.id.listView);
    }

    /**
     * Re-reads positions 0 to 5 from SettingUtil with the same defaults as onActivityCreated,
     * skipping any null position, then always redraws. It does nothing before the adapter exists.
     */
    public void refreshValues() {
        if (settingAdapter == null)
            return;
        SettingItem settingItem = settingAdapter.getItem(0);
        if (settingItem != null)
        settingItem.setValue(mSettingUtil.getSpeedExt(1) == 1? "KM/H" : "MP/H");
        settingItem = settingAdapter.getItem(1);
        if (settingItem != null)
        settingItem.setValue(getString(mSettingUtil.getStartMode(2) == 1? R.string.start_mode_zero : R.string.start_mode_not_zero));
        settingItem = settingAdapter.getItem(2);
        if (settingItem != null)
        settingItem.setValue(ElectPressureSettingActivity.ELECT_CODE_VALUE_MAP.get(mSettingUtil.getElect(1), ""));
        settingItem = settingAdapter.getItem(3);
        if (settingItem != null)
        settingItem.setValue(WheelWidthSettingActivity.WHEEL_WIDTH_CODE_VALUE_MAP.get(mSettingUtil.getWheel(1), ""));
        settingItem = settingAdapter.getItem(4);
        if (settingItem != null)
        settingItem.setValue(RideModeSettingActivity.RIDE_MODE_CODE_RES_MAP.get(mSettingUtil.getRideMode(1), ""));
        settingItem = settingAdapter.getItem(5);
        if (settingItem != null)
        settingItem.setValue(mSettingUtil.getConstantSpeed() ? "1" : "0");
        settingAdapter.notifyDataSetChanged();
    }
}
