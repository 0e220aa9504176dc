// Stand-in for ViseBle, not served by any registry: only the members the app calls, over android.bluetooth.
package com.vise.log;

import android.util.Log;

public class ViseLog {
    public static void i(String msg) {
        Log.i("ViseLog", msg);
    }
}
