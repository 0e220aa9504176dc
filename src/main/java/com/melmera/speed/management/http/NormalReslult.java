/*
 * A reply's status code and message, readable through getters; there are no setters.
 */
package com.melmera.speed.management.http;

/** The server's envelope without data. */
public class NormalReslult {

    private int status;
    private String message;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
