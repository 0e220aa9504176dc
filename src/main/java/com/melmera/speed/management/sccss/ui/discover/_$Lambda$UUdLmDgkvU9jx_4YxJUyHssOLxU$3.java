package com.melmera.speed.management.sccss.ui.discover;

import android.content.DialogInterface;

// $FF: synthetic class
final class _$Lambda$UUdLmDgkvU9jx_4YxJUyHssOLxU$3 implements DialogInterface.OnClickListener {
    private final Object activity;

    /**
     * Hands the click to the activity's handler; activity is held as Object and is only cast to
     * DeviceDiscoverActivity on click.
     */
    private final void call(DialogInterface dialog, int which) {
        ((DeviceDiscoverActivity) this.activity)._lambda$_com_melmera_speed_management_sccss_ui_discover_DeviceDiscoverActivity_6433(dialog, which);
    }

    public _$Lambda$UUdLmDgkvU9jx_4YxJUyHssOLxU$3(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.call(dialog, which);
    }
}
