/*
 * Callback for a tapped list row: its view, position and item.
 */
package com.melmera.speed.management.sccss.core;

import android.view.View;

public interface OnRecyclerItemClickListener<T> {
    void onRecyclerItemClick(View itemView, int position, T item);
}
