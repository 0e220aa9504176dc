/*
 * An IOException subtype that adds no state, so callers can catch this failure apart from other
 * I/O errors.
 */
package com.melmera.speed.management.exception;

import java.io.IOException;

/**
 * 连接失败
 *
 */
public class ConnectFailException extends IOException {
    public ConnectFailException() {
        super();
    }

    public ConnectFailException(String detailMessage) {
        super(detailMessage);
    }
}
