/*
 * Lists Bluetooth LE devices and shows each device's name, with the hide view visible only on the
 * first row. addDevice swaps in a new device list and refreshes, and getDevice and getItem return
 * the device at a position. Rows reuse a ViewHolder stored in the view's tag.
 */
package com.melmera.speed.management.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vise.baseble.model.BluetoothLeDevice;
import com.melmera.speed.management.R;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 before any device arrives; after addDevice it is the caller's
     * list itself.
     */
    private List<BluetoothLeDevice> mDevices = new ArrayList<>();
    private final Context mContext;

    public ListAdapter(Activity context) {
        mContext = context;
    }

    /**
     * Adopts the given list by reference instead of copying it, then refreshes.
     */
    public void addDevice(List<BluetoothLeDevice> devices) {
        if (this.mDevices.contains(devices)) {
            return;
        } else {
            this.mDevices = devices;
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the current list in place, which can be the caller's list, and sends no refresh.
     */
    public void clear() {
        mDevices.clear();
    }

    @Override
    public int getCount() {
        return mDevices != null ? mDevices.size() : 0;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public BluetoothLeDevice getDevice(int position) {
        return mDevices.get(position);
    }

    @Override
    public Object getItem(int position) {
        return mDevices != null ? mDevices.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // The holder is created once for each inflated view and recovered from the tag on reuse,
        // so findViewById runs only for new views.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hcitoolscan_listview, null);
            mViewHolder.device_name_data = (TextView) convertView.findViewById(R.id.device_name_data);
            mViewHolder.iconfont_lanya = (ImageView) convertView.findViewById(R.id.iconfont_lanya);
            mViewHolder.hide = convertView.findViewById(R.id.hide);
            mViewHolder.show = convertView.findViewById(R.id.show);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled view may have been row 0, so every later row hides the view again.
        if (position == 0) {
            mViewHolder.hide.setVisibility(View.VISIBLE);
        } else if (position >= 1) {
            if (mViewHolder.hide.getVisibility() == View.VISIBLE) {
                mViewHolder.hide.setVisibility(View.GONE);
            }
        }

        // A null entry skips setText, so a recycled row keeps the name it showed before.
        if (mDevices != null && mDevices.get(position) != null) {
            String deviceName = mDevices.get(position).getName();

            // A null or empty name empties the text, so a recycled row never keeps the previous
            // device's name.
            mViewHolder.device_name_data.setText(deviceName);
        }
        return convertView;
    }

    private final class ViewHolder {
        TextView device_name_data;
        ImageView iconfont_lanya;
        View hide;
        public View show;
    }
}
