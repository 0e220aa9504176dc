package com.melmera.speed.management.sccss.ui.discover;

import android.content.DialogInterface;

// $FF: synthetic class
final class _$Lambda$UUdLmDgkvU9jx_4YxJUyHssOLxU$1 implements DialogInterface.OnClickListener {
    private final Object activity;

    /**
     * Passes the dialog and button id to the activity's handler; activity must be a
     * DeviceDiscoverActivity or the cast throws.
     */
    private final void call(DialogInterface dialog, int which) {
        ((DeviceDiscoverActivity) this.activity)._lambda$_com_melmera_speed_management_sccss_ui_discover_DeviceDiscoverActivity_8001(dialog, which);
    }

    public _$Lambda$UUdLmDgkvU9jx_4YxJUyHssOLxU$1(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.call(dialog, which);
    }
}
