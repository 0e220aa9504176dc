/*
 * Binds SettingItem rows into a RecyclerView using the item_setting layout, showing a title with
 * its icon and, depending on the item's open type, either a switch or a text value. Row taps go to
 * an optional OnRecyclerItemClickListener, which receives the adapter position at tap time and the
 * bound item. Items can also be fetched by position or by id.
 */
package com.melmera.speed.management.sccss.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.melmera.speed.management.R;
import com.melmera.speed.management.sccss.core.BaseViewHolder;
import com.melmera.speed.management.sccss.core.OnRecyclerItemClickListener;
import com.melmera.speed.management.sccss.ui.bean.SettingItem;
import com.melmera.speed.management.sccss.util.Lists;
import com.melmera.speed.management.sccss.util.Objects;

public class SettingRecyclerAdapter extends RecyclerView.Adapter<SettingRecyclerAdapter.ViewHolder> {

    private Lists<SettingItem> lists;
    private OnRecyclerItemClickListener<SettingItem> mOnRecyclerItemClickListener;

    /**
     * The list passes through Objects.getIfNull with a fresh empty Lists as the fallback. The
     * listener may be null, in which case taps do nothing.
     */
    SettingRecyclerAdapter(Lists<SettingItem> list,
                           OnRecyclerItemClickListener<SettingItem> listener) {
        this.lists = Objects.getIfNull(list, Lists.<SettingItem>newInstance());
        mOnRecyclerItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Uses getOr with null as the fallback for the position lookup.
     */
    SettingItem getSettingItem(int position) {
        return lists.getOr(position, null);
    }
    /**
     * Scans every item. A lambda can't assign a local variable, so the match is kept in a
     * one-element array. A later matching id overwrites an earlier one, and no match returns null.
     */
    SettingItem getSettingItemById(int id) {
        final SettingItem[] settingItemResult = {null};
        lists.each((index, settingItem) -> {
            if (settingItem != null && settingItem.getId() == id) {
                settingItemResult[0] = settingItem;
            }
        });
        return settingItemResult[0];
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A position without an item binds a blank SettingItem instead.
        final SettingItem settingItem = lists.getOr(position, new SettingItem());
        holder.tvTitle.setText(settingItem.getName());
        holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(settingItem.getIconResId(), 0, 0, 0);
        // The position is read at click time with getAdapterPosition, so it reflects moves since
        // binding; it can be RecyclerView.NO_POSITION while a layout is pending.
        holder.itemView.setOnClickListener(view -> {
            if (mOnRecyclerItemClickListener != null) {
                mOnRecyclerItemClickListener.onRecyclerItemClick(view,
                    holder.getAdapterPosition(), settingItem);
            }
        });
        // Open type: 1 = opens a screen, 2 = switch, 3 = value only
        switch (settingItem.getOpenType()) {
            // Each known case sets the visibility of both views, because holders are reused for
            // rows of other types. The switch is checked only when the value is exactly "1".
            case SettingItem.OPEN_TYPE_SWITCH:
                holder.swDesc.setVisibility(View.VISIBLE);
                holder.tvDesc.setVisibility(View.GONE);
                holder.swDesc.setChecked("1".equals(settingItem.getValue()));
                break;
            case SettingItem.OPEN_TYPE_NEW_PAGE:
                holder.swDesc.setVisibility(View.GONE);
                holder.tvDesc.setVisibility(View.VISIBLE);
                holder.tvDesc.setText(settingItem.getValue());
                // The right arrow marks rows that open a screen. The text-only case clears it, so
                // a reused holder does not keep it.
                holder.tvDesc.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right, 0);
                break;
            case SettingItem.OPEN_TYPE_TEXT:
                holder.swDesc.setVisibility(View.GONE);
                holder.tvDesc.setVisibility(View.VISIBLE);
                holder.tvDesc.setText(settingItem.getValue());
                holder.tvDesc.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting, parent, false));
    }

    private RecyclerView recyclerView;
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Looks up the title, value text and switch from item_setting once for each inflated row.
     */
    class ViewHolder extends BaseViewHolder {
        private TextView tvTitle;
        private TextView tvDesc;
        private Switch swDesc;
        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = findView(R.id.tv_title);
            tvDesc = findView(R.id.tv_desc);
            swDesc = findView(R.id.sw_desc);
        }
    }
}
