/*
 * Base screen for single-choice settings: it shows a titled list, and subclasses supply the rows,
 * the adapter and a receiver for replies. Callers open it with startForResult, passing a
 * SettingItem whose name becomes the title; without that extra the screen finishes at once. The
 * subclass's receiver and filter are registered on the LocalBroadcastManager in onResume and
 * removed in onStop. sendLocalBroadcast sends a SETTING_CHANGE intent, and replies are read under
 * key_result on the subclass's action.
 */
package com.melmera.speed.management.sccss.ui.setting.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melmera.speed.management.R;
import com.melmera.speed.management.sccss.core.OnRecyclerItemClickListener;
import com.melmera.speed.management.sccss.core.SCCSSBaseActivity;
import com.melmera.speed.management.sccss.ui.bean.SettingContentItem;
import com.melmera.speed.management.sccss.ui.bean.SettingItem;
import com.melmera.speed.management.sccss.ui.setting.SettingUtil;

public abstract class SettingContentActivity extends SCCSSBaseActivity implements OnRecyclerItemClickListener<SettingContentItem> {

    /**
     * The same key is written by both startForResult variants and read in init, so the parcelable
     * passed in is the one read back.
     */
    private static final String PARAM_DATA = "param_data";
    protected RecyclerView recyclerView;
    protected TextView tvTitle;
    protected LocalBroadcastManager mLocalBroadcastManager;
    protected SettingItem mData;
    /**
     * Set at construction, so subclasses can use it in onInitData and in their receivers.
     */
    protected SettingUtil mSettingUtil = SettingUtil.getInstance();
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mIntentFilter;

    /**
     * 从Activity打开设置界面并等待结果
     */
    public static void startForResult(Activity context, Class<? extends Activity> activityClass, SettingItem param, int requestCode, @Nullable Bundle options) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(PARAM_DATA, param);

        // ActivityCompat forwards the options bundle where the platform supports it.
        ActivityCompat.startActivityForResult(context, intent, requestCode, options);
    }

    /**
     * 从Fragment打开设置界面并等待结果
     */
    public static void startForResult(Fragment fragment, Class<? extends Activity> activityClass, SettingItem param, int requestCode, @Nullable Bundle options) {
        Intent intent = new Intent(fragment.getContext(), activityClass);
        intent.putExtra(PARAM_DATA, param);

        fragment.startActivityForResult(intent, requestCode, options);
    }

    protected abstract IntentFilter getSettingChangeBroadcastIntentFilter();

    protected abstract BroadcastReceiver getSettingChangeBroadcastReceiver();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_content;
    }

    @Override
    protected void init() {
        // Uses recyclerView and tvTitle, which initView assigns, so initView must run before init.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mData = getIntent().getParcelableExtra(PARAM_DATA);
        // On this path the method returns before the broadcast fields are set, so they stay null.
        // The null checks in onResume, onStop and sendLocalBroadcast then make those methods do
        // nothing.
        if (mData == null) {
            toast(R.string.get_data_failed);
            ActivityCompat.finishAfterTransition(this);
            return;
        }
        tvTitle.setText(mData.getName());

        //初始化广播
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Stored once so that registering and unregistering act on the same receiver object.
        mBroadcastReceiver = getSettingChangeBroadcastReceiver();
        mIntentFilter = getSettingChangeBroadcastIntentFilter();
    }

    @Override
    protected void initData() {
        onInitData();
    }

    @Override
    protected void initEvent() {
        findView(R.id.btn_back).setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.list);
        tvTitle = findView(R.id.tv_title);
    }

    protected abstract void onInitData();

    @Override
    protected void onResume() {
        super.onResume();
        if (mBroadcastReceiver != null && mIntentFilter != null) {
            mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
    }

    protected void sendLocalBroadcast(String code) {
        if (mLocalBroadcastManager != null) {
            // Outgoing commands use the fixed SETTING_CHANGE action and the key_action extra. The
            // list selection does not change here; it waits for the subclass receiver.
            Intent intent = new Intent("SETTING_CHANGE");
            intent.putExtra("key_action", code);
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    }
}
