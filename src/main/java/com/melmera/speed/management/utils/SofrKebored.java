/*
 * Hides the soft keyboard for the window holding the given view, and does nothing when the input
 * method manager reports it is not active.
 */
package com.melmera.speed.management.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SofrKebored {
    // 隐藏软键盘
    public static void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }
}
