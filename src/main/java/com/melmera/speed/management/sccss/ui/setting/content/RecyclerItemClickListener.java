package com.melmera.speed.management.sccss.ui.setting.content;

import android.view.View;

import com.melmera.speed.management.sccss.ui.bean.SettingContentItem;

/**
 * Keeps the position and item passed at construction and hands them to the adapter on every click.
 * The adapter argument must be a SettingContentRecyclerAdapter and the item a SettingContentItem,
 * or onClick throws ClassCastException.
 */
final class RecyclerItemClickListener implements View.OnClickListener {
    private final int position;

    private final Object adapter;
    private final Object item;

    private final void invoke(View view) {
        ((SettingContentRecyclerAdapter) this.adapter)._lambda$_com_melmera_speed_management_sccss_ui_setting_content_SettingContentRecyclerAdapter_2154(this.position, (SettingContentItem) this.item, view);
    }

    public RecyclerItemClickListener(int i, Object obj, Object obj2) {
        this.position = i;
        this.adapter = obj;
        this.item = obj2;
    }

    @Override
    public final void onClick(View view) {
        invoke(view);
    }
}
