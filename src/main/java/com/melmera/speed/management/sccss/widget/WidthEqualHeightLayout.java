/*
 * A LinearLayout whose height is driven by its width: onMeasure passes the width spec to the
 * superclass as both the width and the height spec, so the height spec from the parent is never
 * used. With an exact width of, say, 300px, the height also resolves to exactly 300px, and
 * children are measured against that same height limit. The four constructors only forward to
 * LinearLayout, so the usual attributes and styles still apply.
 */
package com.melmera.speed.management.sccss.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 宽度和高度等宽
 */

public class WidthEqualHeightLayout extends LinearLayout {

    public WidthEqualHeightLayout(@NonNull Context context) {
        super(context);
    }

    public WidthEqualHeightLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WidthEqualHeightLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * LinearLayout has this four-argument constructor only from API 21, so this one must not be
     * called on older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WidthEqualHeightLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽度确定，高度等于宽度
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
