package com.melmera.speed.management.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView made as tall as all its rows, so it never scrolls itself (it sits inside a scrolling
 * page).
 */
public class ScrollDisableListView extends ListView {

    public ScrollDisableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the height to the sum of the rows and dividers; does nothing before an adapter is set. */
    public void setHeightOnChildren() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) return;
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, this);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight() + (i > 0 ? getDividerHeight() : 0);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }
}
