/*
 * RecyclerView holder that adds a typed findView over the row's view, so subclasses skip casts.
 */
package com.melmera.speed.management.sccss.core;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected <T extends View> T findView(int id) {
        return itemView.findViewById(id);
    }
}
