/*
 * Binds travel records, with each row showing start time, travel time in minutes and mileage in km
 * or miles. Position 0 uses its own layout and MyView1Holder, and all later rows use
 * travel_record_item1 and MyViewHolder with the same binding. setData supplies the list and the
 * unit and must run before the first bind. The adapter itself is the click listener of every row
 * view: binding stores the position in the view's tag, and onClick reads it back for the
 * registered item listener.
 */
package com.melmera.speed.management.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmera.speed.management.R;
import com.melmera.speed.management.model.pdList;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private final Context context;
    /**
     * Either " km" or " mp", set by setData; it is appended to the mileage text and decides
     * whether the mileage is converted.
     */
    private String unit;
    private int id;
    /**
     * A shared "0.0" format, created on the first bind and reused; it keeps one decimal.
     */
    private DecimalFormat myformat;
    /**
     * Assigned without copying, so addItem and setData work on the caller's list.
     */
    private List<pdList> pdLists;

    //声明Item点击事件监听接口
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    //Item点击监听器
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public HomeAdapter(Context context) {

        this.context = context;
    }

    /**
     * Does not set unit, so setData still has to run before any row is bound.
     */
    public HomeAdapter(Context context, List<pdList> pdLists) {
        this.pdLists = pdLists;
        this.context = context;
    }

    /**
     * Truncates to two decimals instead of rounding: 1.666 becomes 1.66, and -1.666 becomes -1.66
     * because RoundingMode.DOWN moves toward zero.
     */
    private static double formatDouble2(double d) {
        BigDecimal bg = BigDecimal.valueOf(d).setScale(2, RoundingMode.DOWN);
        return bg.doubleValue();
    }


    /**
     * Appends to the backing list without notifying, and needs a list from the two-argument
     * constructor or from setData.
     */
    public void addItem(pdList value) {
        pdLists.add(value);
    }

    @Override
    public int getItemCount() {

        if (pdLists == null) {
            return 0;
        }

        return pdLists.size();
    }

    /**
     * Position 0 maps to ITEM2 and every other position to ITEM1; onCreateViewHolder turns these
     * back into layouts.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE.ITEM2.ordinal();
        } else {
            return ITEM_TYPE.ITEM1.ordinal();
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Stays 0 when the record has no total time.
        double totalMinutes = 0;

        if (pdLists.get(position).getTotal_time_() != null) {
            // The string must parse as an int. Dividing by 60.0 turns "150" into 2.5, and "100"
            // into 1.666…, which is shown as 1.66.
            totalMinutes = Integer.parseInt(pdLists.get(position).getTotal_time_()) / 60.0;
        }


        if (myformat == null) {
            myformat = new DecimalFormat("0.0");
        }


        // Both branches bind the same fields and differ only in the holder type, and so in the
        // layout the row uses.
        if (holder instanceof MyViewHolder) {


            ((MyViewHolder) holder).tv_shijian.setText(pdLists.get(position).getStart_time_());
            ((MyViewHolder) holder).tv_huaxingshijian.setText(context.getString(R.string.traveltime) + String.valueOf(formatDouble2(totalMinutes)) + context.getString(R.string.travelmin));
            ((MyViewHolder) holder).iv_spot.setVisibility(View.VISIBLE);

            // When mileage is missing, "0.0" is shown with an extra leading space and is never
            // converted.
            if (pdLists.get(position).getTotal_mileage_() != null) {
                Double value = Double.parseDouble(pdLists.get(position).getTotal_mileage_());
                // unit must have been set by setData before the first bind. Under " mp" the value
                // is multiplied by 0.621, so "10" is shown as 6.2.
                if (unit.equals(" mp")) {
                    value = value * 0.621;
                }
                ((MyViewHolder) holder).tv_huaxinglicheng.setText(context.getString(R.string.travellic) + myformat.format(value) + unit);
            } else {
                ((MyViewHolder) holder).tv_huaxinglicheng.setText(context.getString(R.string.travellic) + " " + "0.0" + unit);
            }

            // onClick reads this back to report the tapped position.
            holder.itemView.setTag(position);
        } else if (holder instanceof MyView1Holder) {


            ((MyView1Holder) holder).tv_shijian.setText(pdLists.get(position).getStart_time_());
            ((MyView1Holder) holder).tv_huaxingshijian.setText(context.getString(R.string.traveltime) + String.valueOf(formatDouble2(totalMinutes)) + context.getString(R.string.travelmin));
            ((MyView1Holder) holder).iv_spot.setVisibility(View.VISIBLE);

            if (pdLists.get(position).getTotal_mileage_() != null) {
                Double value = Double.parseDouble(pdLists.get(position).getTotal_mileage_());
                if (unit.equals(" mp")) {
                    value = value * 0.621;
                }
                ((MyView1Holder) holder).tv_huaxinglicheng.setText(context.getString(R.string.travellic) + myformat.format(value) + unit);
            } else {
                ((MyView1Holder) holder).tv_huaxinglicheng.setText(context.getString(R.string.travellic) + " " + "0.0" + unit);
            }
            holder.itemView.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Every bind sets the tag, so the cast yields the position last bound to this view.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        // ITEM1 (any position but 0) inflates travel_record_item1 into MyViewHolder; ITEM2
        // (position 0) inflates travel_record_item into MyView1Holder.
        if (viewType == ITEM_TYPE.ITEM1.ordinal()) {

            View view = LayoutInflater.from(context).inflate(R.layout.travel_record_item1, null, false);
            // Every row view sends its clicks to this adapter's onClick.
            view.setOnClickListener(this);
            // 创建一个MyViewHolder
            viewHolder = new MyViewHolder(view);

        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.travel_record_item, null, false);
            view.setOnClickListener(this);
            // 创建一个MyView1Holder
            viewHolder = new MyView1Holder(view);
        }
        return viewHolder;
    }


    /**
     * The ordinals serve as view-type ids: ITEM1 is 0 and ITEM2 is 1.
     */
    private enum ITEM_TYPE {
        ITEM1,
        ITEM2
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_shijian;
        final TextView tv_huaxingshijian;
        final TextView tv_huaxinglicheng;
        final ImageView iv_spot;
        final View iv;
        RelativeLayout relativeLayout;

        MyViewHolder(View itemView) {
            super(itemView);
            tv_shijian = (TextView) itemView.findViewById(R.id.tv_shijina);
            tv_huaxingshijian = (TextView) itemView.findViewById(R.id.tv_huaxingshijian);
            tv_huaxinglicheng = (TextView) itemView.findViewById(R.id.tv_huaxinlicheng);
            iv_spot = (ImageView) itemView.findViewById(R.id.iv_spot);
            iv = itemView.findViewById(R.id.iv_jindu);

        }
    }

    private class MyView1Holder extends RecyclerView.ViewHolder {
        final TextView tv_shijian;
        final TextView tv_huaxingshijian;
        final TextView tv_huaxinglicheng;
        final ImageView iv_spot;
        final View iv;

        MyView1Holder(View itemView) {
            super(itemView);
            tv_shijian = (TextView) itemView.findViewById(R.id.tv_shijina);
            tv_huaxingshijian = (TextView) itemView.findViewById(R.id.tv_huaxingshijian);
            tv_huaxinglicheng = (TextView) itemView.findViewById(R.id.tv_huaxinlicheng);
            iv_spot = (ImageView) itemView.findViewById(R.id.iv_spot);
            iv = itemView.findViewById(R.id.iv_jindu);
        }
    }


    //设置Item点击监听
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    /**
     * unit must not be null. "Internation_unit" selects " km", and any other value selects " mp".
     */
    public void setData(List<pdList> pdLists, String unit) {
        this.pdLists = pdLists;


        if (unit.equals("Internation_unit")) {
            this.unit = " km";
        } else {
            this.unit = " mp";
        }


        notifyDataSetChanged();

    }


}
