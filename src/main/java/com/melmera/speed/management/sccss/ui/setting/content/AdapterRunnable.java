package com.melmera.speed.management.sccss.ui.setting.content;

/**
 * Runs a callback on the SettingContentRecyclerAdapter passed in. Any other type throws
 * ClassCastException when run.
 */
final class AdapterRunnable implements Runnable {
    private final Object adapter;

    private final void invoke() {
        ((SettingContentRecyclerAdapter) this.adapter)._com_melmera_speed_management_sccss_ui_setting_content_SettingContentRecyclerAdapter_mthref_0();
    }

    public AdapterRunnable(Object obj) {
        this.adapter = obj;
    }

    @Override
    public final void run() {
        invoke();
    }
}
