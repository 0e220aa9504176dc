/*
 * Keeps one eagerly created manager whose only job is to build a new dialog builder on each call,
 * so no builder state carries from one dialog to the next.
 */
package com.melmera.speed.management.utils.dialog;

import android.content.Context;

/**
 * Hands out a fresh YunBaseDialog.Builder for each dialog.
 */
public class BaseDialogManager {

    private static final BaseDialogManager instance = new BaseDialogManager();

    public static BaseDialogManager getInstance() {
        return instance;
    }

    public YunBaseDialog.Builder getBuilder(Context context) {
        return new YunBaseDialog.Builder(context);
    }
}
