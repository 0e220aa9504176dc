package com.melmera.speed.management;

import com.melmera.speed.management.sccss.core.SCCSSBaseActivity;

public class CheckActivity extends SCCSSBaseActivity {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }
}
