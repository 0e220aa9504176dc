/*
 * Shows a two-button alert with the given title, message and button texts, passing each listener
 * to its own button; the context must be able to show a dialog, such as an Activity.
 */
package com.melmera.speed.management.sccss.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

    public static void showMessageDialog(Context context, String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener onPositiveClickListener, DialogInterface.OnClickListener onNegativeClickListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, onPositiveClickListener)
                .setNegativeButton(negativeText, onNegativeClickListener)
                .show();
    }
}
