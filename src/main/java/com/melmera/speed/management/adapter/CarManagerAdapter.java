/*
 * Lists cars for management, each row showing its cart id and a delete icon. Tapping the icon
 * passes the row's position and bean to onDelete. Removal happens through a separate call to
 * delete with the bean's id, which then rebinds every row. addDatas and setCurrentDevice keep
 * select flags on the beans, while onBindViewHolder shows only the cart id.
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

public class CarManagerAdapter extends RecyclerView.Adapter<CarManagerAdapter.CarHolder> {

    private List<GetCarListResult.DataBean.PdListBean> datas;
    private OnClickListener onClickListener;
    private Context context;
    private String currentDevice;

    public CarManagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only sets flags to true: a bean that matches the stored id is marked, and the others keep
     * whatever flag they had. No listener is called here, so a list can be loaded before
     * setOnClickListener.
     */
    public void addDatas(List<GetCarListResult.DataBean.PdListBean> datas) {
        this.datas = datas;
        if (TextUtils.isEmpty(currentDevice)) {
            currentDevice = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("serial_number", "");
        }
        if (datas != null && datas.size() > 0) {
            for (final GetCarListResult.DataBean.PdListBean dataBean : this.datas) {
                // The emptiness check keeps an unset device from matching any bean.
                if (!TextUtils.isEmpty(currentDevice) && dataBean.getCart_id_().equals(currentDevice)) {
                    dataBean.setSelect(true);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first bean whose id equals the argument; with no match the list is left
     * unchanged, but the rows are still rebound.
     */
    public void delete(int id) {
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).getId_() == id){
                    datas.remove(i);
                    // Stops after one removal, so the loop never reads the elements that shifted
                    // down after the removed one.
                    break;
                }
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

        holder.textViewName.setText("ID:" + dataBean.getCart_id_());
        // The captured position is kept current by the full rebind that follows delete.
        holder.imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onDelete(position, dataBean);
                }
            }
        });

    }

    @Override
    public CarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recv_car_manager, null);

        return new CarHolder(view);
    }

    /**
     * At most one cart id value stays selected, and currentDevice changes only when some bean
     * matches.
     */
    public void setCurrentDevice(String currentDevice) {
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
        void onDelete(int position, GetCarListResult.DataBean.PdListBean model);
    }

    class CarHolder extends RecyclerView.ViewHolder {

        TextView textViewName;
        ImageView imageViewDelete;

        public CarHolder(View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.tv_content);
            imageViewDelete = itemView.findViewById(R.id.iv_delete);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
