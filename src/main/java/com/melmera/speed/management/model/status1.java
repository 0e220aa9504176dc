package com.melmera.speed.management.model;

/** The server's envelope when data is a plain string. */
public class status1 {

    private int status;
    private String message;
    private String data;

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
