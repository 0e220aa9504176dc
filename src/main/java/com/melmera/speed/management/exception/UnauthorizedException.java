/*
 * An IOException subtype with no extra state, letting callers catch this case apart from other I/O
 * failures.
 */
package com.melmera.speed.management.exception;

import java.io.IOException;

/**
 * 未授权异常
 *
 */
public class UnauthorizedException extends IOException {
    public UnauthorizedException() {
        super();
    }

    public UnauthorizedException(String detailMessage) {
        super(detailMessage);
    }
}
