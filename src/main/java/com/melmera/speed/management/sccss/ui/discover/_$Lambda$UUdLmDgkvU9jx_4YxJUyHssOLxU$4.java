package com.melmera.speed.management.sccss.ui.discover;

import com.melmera.speed.management.sccss.util.BTUtil;

// $FF: synthetic class
final class _$Lambda$UUdLmDgkvU9jx_4YxJUyHssOLxU$4 implements Runnable {
    private final Object activity;
    private final Object writer;

    /**
     * Both casts happen when run() is called, so a wrong activity or writer type fails then, not
     * at construction.
     */
    private final void call() {
        ((DeviceDiscoverActivity) this.activity)._lambda$_com_melmera_speed_management_sccss_ui_discover_DeviceDiscoverActivity_11945((BTUtil.ClientWriter) this.writer);
    }

    public _$Lambda$UUdLmDgkvU9jx_4YxJUyHssOLxU$4(Object activity, Object writer) {
        this.activity = activity;
        this.writer = writer;
    }

    @Override
    public final void run() {
        this.call();
    }
}
