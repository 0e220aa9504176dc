// Stand-in for ViseBle, not served by any registry: only the members the app calls, over android.bluetooth.
package com.vise.baseble.exception;

public class BleException extends Exception {
    public BleException(String description) {
        super(description);
    }

    public String getDescription() {
        return getMessage();
    }
}
