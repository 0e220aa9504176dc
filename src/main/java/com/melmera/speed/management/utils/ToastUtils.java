/*
 * Shows toasts through one shared Toast, so a new message replaces the one on screen instead of
 * queuing behind it.
 */
package com.melmera.speed.management.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast mToast;

    // 复用同一个Toast显示文本
    public static void showToast(Context context,CharSequence text,int duration){
        // The Toast made on the first call, with that call's context, is kept for all later calls.
        if(mToast == null){
            mToast = Toast.makeText(context,text,duration);
        }else{
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }
}
