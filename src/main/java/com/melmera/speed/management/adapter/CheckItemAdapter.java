/*
 * Feeds a self-check list in which each row shows a check item's name. While the check runs the
 * row shows a spinner; afterwards it shows a fault or normal result with its own colour and icon.
 * setDatas swaps the list and refreshes. Every refresh then calls setHeightOnChildren on the
 * ScrollDisableListView passed to the constructor. getBrokenCount totals the faults for the
 * caller.
 */
package com.melmera.speed.management.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmera.speed.management.R;
import com.melmera.speed.management.model.CheckItemBean;
import com.melmera.speed.management.view.ScrollDisableListView;

import java.util.List;

public class CheckItemAdapter extends BaseAdapter {

    private List<CheckItemBean> datas;
    private Context context;
    private ScrollDisableListView listView;

    public CheckItemAdapter(Context context, ScrollDisableListView listView) {
        this.context = context;
        this.listView = listView;
    }

    /**
     * Counts the beans whose isBrokenDown is true; a null or empty list gives 0 because getCount
     * guards the loop. For three items with one fault it returns 1.
     */
    public int getBrokenCount() {
        int count = 0;
        if (getCount() > 0) {
            for (CheckItemBean bean : datas) {
                if (bean.isBrokenDown()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Beans are read by position straight from the list here rather than through getItem or
        // getItemId.
        CheckItemBean bean = datas.get(position);
        // A new row is inflated on every call and convertView is not reused, so no visibility or
        // colour state can carry over from an earlier row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_check_car, null);
        TextView textViewName = (TextView) view.findViewById(R.id.tv_name);
        TextView textViewResult = (TextView) view.findViewById(R.id.tv_result);
        ImageView imageViewResult = (ImageView) view.findViewById(R.id.iv_result);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        textViewName.setText(bean.getName());
        // While the check runs, only the progress bar shows; the result text and icon use GONE
        // rather than INVISIBLE, so they take up no space.
        if (bean.isChecking()) {
            progressBar.setVisibility(View.VISIBLE);
            textViewResult.setVisibility(View.GONE);
            imageViewResult.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            textViewResult.setVisibility(View.VISIBLE);
            imageViewResult.setVisibility(View.VISIBLE);
            if (bean.isBrokenDown()) {
                textViewResult.setText(R.string.fault);
                textViewResult.setTextColor(Color.parseColor("#ff6266"));
                imageViewResult.setImageResource(R.drawable.icon_self_check_fault_1);
            } else {
                textViewResult.setText(R.string.normal);
                textViewResult.setTextColor(Color.parseColor("#FFC107"));
                imageViewResult.setImageResource(R.drawable.icon_self_check_regular_1);
            }
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The null check allows an adapter built without a list view; the base refresh always runs
        // first.
        if (listView != null) {
            listView.setHeightOnChildren();
        }
    }

    public void setDatas(List<CheckItemBean> datas) {
        this.datas = datas;

        notifyDataSetChanged();
    }
}
