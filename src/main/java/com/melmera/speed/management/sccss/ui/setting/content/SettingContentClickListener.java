package com.melmera.speed.management.sccss.ui.setting.content;

import android.view.View;

/**
 * Forwards every click to the SettingContentActivity it was built with. The constructor argument
 * must be of that type, or onClick throws ClassCastException.
 */
final class SettingContentClickListener implements View.OnClickListener {
    private final Object activity;

    private final void invoke(View view) {
        ((SettingContentActivity) this.activity)._lambda$_com_melmera_speed_management_sccss_ui_setting_content_SettingContentActivity_2539(view);
    }

    public SettingContentClickListener(Object obj) {
        this.activity = obj;
    }

    @Override
    public final void onClick(View view) {
        invoke(view);
    }
}
