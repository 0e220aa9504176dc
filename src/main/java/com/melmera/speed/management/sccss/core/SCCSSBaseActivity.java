/*
 * Template for screens: subclasses supply a layout id and four hooks, which onCreate drives.
 * Toasts go through one ToastUtil, and log and error tag their output with the subclass's simple
 * name.
 */
package com.melmera.speed.management.sccss.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melmera.speed.management.sccss.util.ToastUtil;
import com.melmera.speed.management.utils.LogUtils;

/**
 * Base screen of the sccss part: sets the layout, then runs initView, init, initEvent and initData
 * in that order.
 */
public abstract class SCCSSBaseActivity extends AppCompatActivity {

    private ToastUtil mToastUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before any hook runs, so subclasses may toast from them, as CheckActivity does in
        // initData.
        mToastUtil = new ToastUtil(this);
        setContentView(getLayoutId());
        // initView runs before init, so views exist in init, but nothing that init builds is there
        // yet in initView.
        initView();
        init();
        initEvent();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initData();

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    protected void toast(@StringRes int resId) {
        mToastUtil.shortToast(getString(resId));
    }

    protected void log(String msg) {
        LogUtils.d(getClass().getSimpleName(), msg);
    }

    protected void error(String msg, Exception e) {
        LogUtils.e(getClass().getSimpleName(), msg + ": " + e);
    }
}
