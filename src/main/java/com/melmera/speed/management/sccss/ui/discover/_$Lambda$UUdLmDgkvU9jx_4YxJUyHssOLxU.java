package com.melmera.speed.management.sccss.ui.discover;

import android.content.DialogInterface;

// $FF: synthetic class
final class _$Lambda$UUdLmDgkvU9jx_4YxJUyHssOLxU implements DialogInterface.OnClickListener {
    private final Object activity;

    /**
     * Hands the click and button id to the activity's handler; the activity must be a
     * DeviceDiscoverActivity or the cast throws.
     */
    private final void call(DialogInterface dialog, int which) {
        ((DeviceDiscoverActivity) this.activity)._lambda$_com_melmera_speed_management_sccss_ui_discover_DeviceDiscoverActivity_7631(dialog, which);
    }

    public _$Lambda$UUdLmDgkvU9jx_4YxJUyHssOLxU(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.call(dialog, which);
    }
}
