package com.melmera.speed.management.sccss.ui.discover;

import android.content.DialogInterface;

// $FF: synthetic class
final class _$Lambda$UUdLmDgkvU9jx_4YxJUyHssOLxU$2 implements DialogInterface.OnClickListener {
    private final Object activity;

    /**
     * Passes the dialog and button id on to the activity's handler; the cast fails unless activity
     * is a DeviceDiscoverActivity.
     */
    private final void call(DialogInterface dialog, int which) {
        ((DeviceDiscoverActivity) this.activity)._lambda$_com_melmera_speed_management_sccss_ui_discover_DeviceDiscoverActivity_6070(dialog, which);
    }

    public _$Lambda$UUdLmDgkvU9jx_4YxJUyHssOLxU$2(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.call(dialog, which);
    }
}
