package com.melmera.speed.management;

import com.melmera.speed.management.sccss.core.SCCSSBaseActivity;

/**
 * Car lamp settings: for now a titled screen whose back row closes it.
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
