package com.melmera.speed.management.sccss.util;

/**
 * Calls the connect callback of the given ClientConnectThread. The cast in run requires that type.
 */
final class ClientConnectRunnable implements Runnable {
    private final Object thread;

    public ClientConnectRunnable(Object thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        ((BTUtil.ClientConnectThread) this.thread)._lambda$_com_melmera_speed_management_sccss_util_BTUtil$ClientConnectThread_6761();
    }
}
