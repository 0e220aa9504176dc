/*
 * Shows scanned Bluetooth LE devices in a RecyclerView, one row per device showing its name. New
 * devices arrive through addData and go to the top of the list, while setDatas swaps in a whole
 * list. Tapping a row passes that row's BluetoothDevice and its current position to the optional
 * click listener.
 */
package com.melmera.speed.management.sccss.ui.discover;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmera.speed.management.R;
import com.melmera.speed.management.sccss.buletooth.LeDevice;
import com.melmera.speed.management.sccss.core.BaseViewHolder;
import com.melmera.speed.management.sccss.core.OnRecyclerItemClickListener;
import com.melmera.speed.management.sccss.util.Lists;
import com.melmera.speed.management.sccss.util.Objects;

class DeviceDiscoverRecyclerAdapter extends RecyclerView.Adapter<DeviceDiscoverRecyclerAdapter.ViewHolder> {

    private Lists<LeDevice> mLists;

    private OnRecyclerItemClickListener<BluetoothDevice> mOnRecyclerItemClickListener;

    DeviceDiscoverRecyclerAdapter(Lists<LeDevice> lists, OnRecyclerItemClickListener<BluetoothDevice> onRecyclerItemClickListener) {
        this.mLists = Objects.getIfNull(lists, Lists.newInstance());
        // Drops null entries so that binding can call getDevice without a null check.
        this.mLists = this.mLists.filter((position, model) -> model != null);
        this.mOnRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    void addData(LeDevice data) {
        // Devices whose name contains "ble" (case-sensitive) are skipped, while devices with no
        // name are still added.
        if (data.getDevice().getName() != null && data.getDevice().getName().contains("ble")) return;
        // Inserting at 0 puts the newest device first: with [A, B], adding C gives [C, A, B], and
        // notifyItemInserted(0) shifts the old rows down.
        mLists.add(0, data);
        notifyItemInserted(0);
    }

    Lists<LeDevice> getDataList() {
        return mLists;
    }

    @Override
    public int getItemCount() {
        return mLists.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LeDevice data = mLists.get(position);
        // A null or empty name both fall back to the placeholder string.
        if (TextUtils.isEmpty(data.getDevice().getName()))
            holder.tvTitle.setText(R.string.device_no_name);
        else holder.tvTitle.setText(data.getDevice().getName());
        holder.itemView.setOnClickListener(v -> {
            if (mOnRecyclerItemClickListener != null)
                mOnRecyclerItemClickListener.onRecyclerItemClick(v, holder.getAdapterPosition(), data.getDevice());
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_discover, parent, false));
    }

    public void setDatas(Lists<LeDevice> lists) {
        this.mLists = lists;
        this.notifyDataSetChanged();
    }

    class ViewHolder extends BaseViewHolder {

        /**
         * The field initializer runs after super(itemView) returns, so the view is already set
         * when findView runs.
         */
        private TextView tvTitle = findView(R.id.tv_title);


        ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
