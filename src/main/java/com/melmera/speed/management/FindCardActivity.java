/*
 * Subclass of BaseActivity whose every hook is empty and whose layout id is zero, adding no views,
 * data or events.
 */
package com.melmera.speed.management;

public class FindCardActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void gainData(String hexString) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvents() {

    }


}
