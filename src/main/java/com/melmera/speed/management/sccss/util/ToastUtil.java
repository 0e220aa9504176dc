/*
 * Shows toast messages through the application context and keeps the last toast, so each new
 * message cancels the one still on screen instead of queueing behind it.
 */
package com.melmera.speed.management.sccss.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

public class ToastUtil {
    private Context context;

    public ToastUtil(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    public void longToast(Context context, String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    public void shortToast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    private Toast mToast;

    public void toast(String msg, int mode) {
        // Cancelling first means quick repeated calls show only the latest text.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, msg, mode);
        mToast.show();
    }
}
