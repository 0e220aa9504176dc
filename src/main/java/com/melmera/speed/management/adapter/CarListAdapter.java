/*
 * Shows a selectable list of cars and marks one as the current device with a filled radio icon and
 * a locating suffix on its label. addDatas loads the list and picks the selected car. It uses the
 * car whose cart id equals the stored or previously chosen device, or else the first car, and
 * reports that choice to the listener with position -1. Tapping an unselected row goes through
 * setCurrentDevice, which moves the select flags, and then through the listener with the real
 * position.
 */
package com.melmera.speed.management.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmera.speed.management.R;
import com.melmera.speed.management.model.GetCarListResult;

import java.util.List;

public class CarListAdapter extends RecyclerView.Adapter<CarListAdapter.CarHolder> {

    private List<GetCarListResult.DataBean.PdListBean> datas;
    private OnClickListener onClickListener;
    private Context context;
    /**
     * Cart id of the chosen car; it is filled from preferences on the first load and changed by
     * setCurrentDevice only when some item matches.
     */
    private String currentDevice;

    public CarListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list and picks the selection. The serial number is read from the "userInfo"
     * preferences only while currentDevice is still empty. The listener must be set before a
     * non-empty list arrives, because it is called here without a null check.
     */
    public void addDatas(List<GetCarListResult.DataBean.PdListBean> datas) {
        this.datas = datas;
        if (TextUtils.isEmpty(currentDevice)) {
            currentDevice = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("serial_number", "");
        }
        if (datas != null && datas.size() > 0) {
            boolean matched = false;
            // Each match is marked and reported, so two beans with the same cart id both end up
            // selected and the listener fires twice. Flags on beans that don't match are left as
            // they came in.
            for (final GetCarListResult.DataBean.PdListBean dataBean : this.datas) {
                if (dataBean.getCart_id_().equals(currentDevice)) {
                    matched = true;
                    dataBean.setSelect(true);
                    onClickListener.onClick(-1, dataBean);
                }
            }
            // Fallback: with list [A, B] and a stored id that matches neither, A is selected and
            // reported.
            if (!matched) {
                this.datas.get(0).setSelect(true);
                onClickListener.onClick(-1, this.datas.get(0));

            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onBindViewHolder(CarHolder holder, final int position) {
        final GetCarListResult.DataBean.PdListBean dataBean = datas.get(position);
        if (dataBean.isSelect()) {
            holder.textViewName.setText("ID:" + dataBean.getCart_id_() + "(" + context.getString(R.string.location_ing) + ")");
            holder.imageViewStatus.setImageResource(R.drawable.icon_radio_s);
        } else {
            holder.textViewName.setText("ID:" + dataBean.getCart_id_());
            holder.imageViewStatus.setImageResource(R.drawable.icon_radio_n);
        }
        // position is fixed when the row is bound; every change here goes through
        // notifyDataSetChanged, which rebinds all rows so the captured value stays current.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing, and without a listener no
                // tap has any effect.
                if (!dataBean.isSelect()) {
                    if (onClickListener != null) {
                        setCurrentDevice(dataBean.getCart_id_());
                        onClickListener.onClick(position, dataBean);
                    }
                }
            }
        });
    }

    @Override
    public CarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recv_car, null);

        return new CarHolder(view);
    }

    public void setCurrentDevice(String currentDevice) {
        // Sets every other flag to false, so only the matching cart id stays selected; if nothing
        // matches, all rows become unselected while currentDevice keeps its old value.
        if (datas != null && datas.size() > 0) {
            for (final GetCarListResult.DataBean.PdListBean dataBean : this.datas) {
                if (dataBean.getCart_id_().equals(currentDevice)) {
                    this.currentDevice = currentDevice;
                    dataBean.setSelect(true);
                } else {
                    dataBean.setSelect(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(int position, GetCarListResult.DataBean.PdListBean model);
    }

    class CarHolder extends RecyclerView.ViewHolder {

        TextView textViewName;

        ImageView imageViewStatus;

        public CarHolder(View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.tv_content);
            imageViewStatus = itemView.findViewById(R.id.iv_status);
            // Width fills the RecyclerView and height wraps the content, because the row was
            // inflated with no parent to supply layout params.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
