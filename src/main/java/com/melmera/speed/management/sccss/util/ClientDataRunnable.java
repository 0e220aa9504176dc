package com.melmera.speed.management.sccss.util;

/**
 * Hands received bytes to the given ClientTransmissionThread. The thread must be of that type and
 * the data a byte array.
 */
final class ClientDataRunnable implements Runnable {
    private final Object thread;
    private final Object data;

    public ClientDataRunnable(Object thread, Object data) {
        this.thread = thread;
        this.data = data;
    }

    @Override
    public final void run() {
        ((BTUtil.ClientTransmissionThread) this.thread)._lambda$_com_melmera_speed_management_sccss_util_BTUtil$ClientTransmissionThread_5190((byte[]) this.data);
    }
}
