package com.melmera.speed.management.sccss.util;

import java.io.IOException;

/**
 * Hands an IOException to the given ClientTransmissionThread. The casts happen in run, so wrong
 * types fail only when it runs.
 */
final class ClientIoFailureRunnable implements Runnable {
    private final Object thread;
    private final Object error;

    public ClientIoFailureRunnable(Object thread, Object error) {
        this.thread = thread;
        this.error = error;
    }

    @Override
    public final void run() {
        ((BTUtil.ClientTransmissionThread) this.thread)._lambda$_com_melmera_speed_management_sccss_util_BTUtil$ClientTransmissionThread_5346((IOException) this.error);
    }
}
