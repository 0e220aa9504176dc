/*
 * Shows other devices by nickname, using the datas and context held by BaseRecyclerViewAdapter.
 * Each row is inflated from otherequipment_listview and given full-width, wrap-content layout
 * params.
 */
package com.melmera.speed.management.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmera.speed.management.R;
import com.melmera.speed.management.model.DeviceName;
import com.melmera.speed.management.view.recyclerview.BaseRecyclerViewAdapter;

public class OtherEquipmentAdapter extends BaseRecyclerViewAdapter<DeviceName, OtherEquipmentAdapter.OtherEquipmentHolder> {


    public OtherEquipmentAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // Equals datas.size() for any list; datas must be non-null when the count is taken.
        return datas.size() > 0 ? datas.size() : 0;
    }

    @Override
    public void onBindViewHolder(OtherEquipmentHolder holder, int position) {
        // The base binding runs before the nickname is set.
        super.onBindViewHolder(holder, position);
        holder.device_name_data.setText(datas.get(position).getNickname());

    }

    @Override
    public OtherEquipmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built up front because the row is inflated with no parent, so the layout supplies no
        // RecyclerView params.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        View inflate = LayoutInflater.from(context).inflate(R.layout.otherequipment_listview, null, false);
        inflate.setLayoutParams(params);
        return new OtherEquipmentHolder(inflate);
    }

    class OtherEquipmentHolder extends RecyclerView.ViewHolder {
        public TextView device_name_data;
        public ImageView iconfont_lanya;

        public OtherEquipmentHolder(View itemView) {
            super(itemView);
            device_name_data = itemView.findViewById(R.id.name_data);
            iconfont_lanya = itemView.findViewById(R.id.iconfont_lanya);
        }

    }

}
