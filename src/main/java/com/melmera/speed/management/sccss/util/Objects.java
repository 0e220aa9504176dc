/*
 * Returns target unless it is null, then the fallback value.
 */
package com.melmera.speed.management.sccss.util;

public class Objects {

    public static <T> T getIfNull(T target, T value) {
        return target != null ? target : value;
    }
}
