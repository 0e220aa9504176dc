package com.melmera.speed.management.sccss.util;

/**
 * Hands a connect failure to the given ClientConnectThread. Both fields are cast in run, so wrong
 * types fail there, not here.
 */
final class ClientConnectFailureRunnable implements Runnable {
    private final Object thread;
    private final Object error;

    public ClientConnectFailureRunnable(Object thread, Object error) {
        this.thread = thread;
        this.error = error;
    }

    @Override
    public final void run() {
        ((BTUtil.ClientConnectThread) this.thread)._lambda$_com_melmera_speed_management_sccss_util_BTUtil$ClientConnectThread_7082((Exception) this.error);
    }
}
