/*
 * Renders setting rows as a title plus a radio button, and tracks the checked row by item id
 * rather than by position. Row taps go to the listener given at construction. setChosenItem
 * changes the checked id and schedules a full rebind on the main thread.
 */
package com.melmera.speed.management.sccss.ui.setting.content;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melmera.speed.management.R;
import com.melmera.speed.management.sccss.core.BaseViewHolder;
import com.melmera.speed.management.sccss.core.OnRecyclerItemClickListener;
import com.melmera.speed.management.sccss.ui.bean.SettingContentItem;
import com.melmera.speed.management.sccss.util.Lists;
import com.melmera.speed.management.sccss.util.Objects;

public class SettingContentRecyclerAdapter extends RecyclerView.Adapter<SettingContentRecyclerAdapter.ViewHolder> {

    private Lists<SettingContentItem> lists;
    private OnRecyclerItemClickListener<SettingContentItem> mOnRecyclerItemClickListener;

    /**
     * Before setChosenItem runs this is 0, which matches no row built by these screens, since
     * their ids start at 1.
     */
    private int mChosenItemId;

    SettingContentRecyclerAdapter(Lists<SettingContentItem> data, OnRecyclerItemClickListener<SettingContentItem> listener) {
        this.lists = Objects.getIfNull(data, Lists.newInstance());
        this.mOnRecyclerItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SettingContentItem data = lists.getOr(position, new SettingContentItem());

        holder.tvTitle.setText(data.getName());

        holder.itemView.setOnClickListener(null);

        // A row is checked only when its id equals mChosenItemId; if no id matches, every row is
        // unchecked.
        holder.rbStatus.setChecked(mChosenItemId == data.getId());

        // Captures this bind's position and item. If the listener is null, taps are ignored.
        holder.itemView.setOnClickListener(v -> {
            if (mOnRecyclerItemClickListener != null) {
                mOnRecyclerItemClickListener.onRecyclerItemClick(v, position, data);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_content, parent, false));
    }

    public void setChosenItem(int chosenItem) {
        mChosenItemId = chosenItem;
        // Posting to the main looper lets receivers call this from whatever thread they run on.
        // The visible change appears after the current main-thread work finishes.
        new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
    }

    class ViewHolder extends BaseViewHolder {

        private TextView tvTitle;
        private RadioButton rbStatus;

        private ViewHolder(View itemView) {
            super(itemView);
            tvTitle = findView(R.id.tv_title);
            rbStatus = findView(R.id.rb_status);
        }
    }
}
