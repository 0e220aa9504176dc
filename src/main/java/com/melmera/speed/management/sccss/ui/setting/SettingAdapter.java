/*
 * Fills a settings list with rows whose title and icon come from each SettingItem, and whose right
 * side depends on its open type. A new-page item shows its value with a right arrow, a switch item
 * shows a switch turned on when the value is "1", and a text item shows the bare value. setDatas
 * swaps in a new list and asks the list view to redraw.
 */
package com.melmera.speed.management.sccss.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.melmera.speed.management.R;
import com.melmera.speed.management.sccss.ui.bean.SettingItem;
import com.melmera.speed.management.sccss.util.Lists;

import org.xutils.common.util.DensityUtil;

public class SettingAdapter extends BaseAdapter{

    private Context  context;
    Lists<SettingItem> datas;

    public SettingAdapter(Lists<SettingItem> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never calls getView or getItem for it.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public SettingItem getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row on every call and ignores the recycled view.
        View v = LayoutInflater.from(context).inflate(R.layout.item_setting, null);
        // Inflating with a null parent drops the layout's own root size, so a full width and a
        // height of 60 dp are set here.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(60)));
        TextView tvTitle = v.findViewById(R.id.tv_title);
        TextView tvDesc = v.findViewById(R.id.tv_desc);
        Switch swDesc = v.findViewById(R.id.sw_desc);

        SettingItem settingItem = datas.get(i);
        tvTitle.setText(settingItem.getName());

        tvTitle.setCompoundDrawablesWithIntrinsicBounds(settingItem.getIconResId(), 0, 0, 0);
        // An open type matching no case leaves the switch and description as the layout defines
        // them.
        switch (settingItem.getOpenType()) {
            case SettingItem.OPEN_TYPE_NEW_PAGE:
            {
                swDesc.setVisibility(View.GONE);
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(settingItem.getValue());
                tvDesc.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right, 0);
                break;
            }
            case SettingItem.OPEN_TYPE_SWITCH:
            {
                swDesc.setVisibility(View.VISIBLE);
                tvDesc.setVisibility(View.GONE);
                // Any value other than exactly "1", null included, shows the switch off.
                swDesc.setChecked("1".equals(settingItem.getValue()));
                break;
            }
            case SettingItem.OPEN_TYPE_TEXT:
            {
                swDesc.setVisibility(View.GONE);
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(settingItem.getValue());
                // Clears any arrow drawable, so a text row shows no arrow.
                tvDesc.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }

        }
        return v;
    }

    public void setDatas(Lists<SettingItem> lists) {
        // The list is replaced, not copied, and the notify makes the list view fetch every row
        // again.
        this.datas = lists;
        this.notifyDataSetChanged();
    }
}
