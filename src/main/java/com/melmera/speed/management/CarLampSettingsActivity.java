package com.melmera.speed.management;

import com.melmera.speed.management.sccss.core.SCCSSBaseActivity;

/**
 * Car lamp settings: a titled screen whose back row closes it. Its callers only open it, and the
 * vehicle's protocol has no lamp frame, so it sends nothing.
 */
public class CarLampSettingsActivity extends SCCSSBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.car_lamp_settings_activity;
    }

    @Override
    protected void init() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initEvent() {
        findView(R.id.btn_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
    }
}
