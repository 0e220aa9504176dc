/*
 * Shows a ranking list screen: onCreate binds the views, wires click handling and an adapter, then
 * fills rankList with sample rows and tells the adapter to redraw. rankList is the single data
 * source, and the inner adapter reads its size for the row count and each row's "always" and
 * "serial" values for the texts. Each row gets a picture and a text color chosen from its
 * position, with positions five apart sharing a style for the first ten rows. The two tab buttons
 * only swap their text colors, and both back controls close the screen.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 排行页面的代码
 */
public class RankingActivity extends Activity implements View.OnClickListener {
    private Button ranking_rollback, week_ranking, always_ranking;//返回上一页
    private LinearLayout linear_rollback;
    private ListView ranking_list;//排行listview
    private Context mContext;
    private ListAdapter adapter;
    private TextView number;
    /**
     * Rows shown by the list; each map holds "always", a distance string, and "serial", an Integer
     * rank starting at 1. Rows are only added, in saveData.
     */
    private final List<HashMap<String, Object>> rankList = new ArrayList<>();

    /**
     * Must run after initWidget, since it uses the fields found there; the adapter is created here
     * so that saveData can later notify it.
     */
    private void initEvent() {
        ranking_rollback.setOnClickListener(this);
        week_ranking.setOnClickListener(this);
        always_ranking.setOnClickListener(this);
        linear_rollback.setOnClickListener(this);
        adapter = new ListAdapter();
        ranking_list.setAdapter(adapter);
    }

    /**
     * Looks up views in the layout set by onCreate; electric_quantity, journey and rank_place are
     * held only in locals.
     */
    private void initWidget() {
        linear_rollback = (LinearLayout) findViewById(R.id.linear_rollback);
        ranking_list = (ListView) findViewById(R.id.ranking_list);
        ranking_rollback = (Button) findViewById(R.id.ranking_rollback);
        Button electric_quantity = (Button) findViewById(R.id.electric_quantity);
        week_ranking = (Button) findViewById(R.id.week_ranking);
        always_ranking = (Button) findViewById(R.id.always_ranking);
        TextView journey = (TextView) findViewById(R.id.journey);
        TextView rank_place = (TextView) findViewById(R.id.rank_place);
    }

    /**
     * Appends fifteen rows: i runs from 50 to 64 and j from 1 to 15, so the first row is "50km"
     * with serial 1 and the last is "64km" with serial 15. The adapter must already exist, so this
     * runs after initEvent.
     */
    private void saveData() {
        int j = 1;
        for (int i = 50; i < 65; i++) {

            String always = String.valueOf(i) + "km";
            String serial = String.valueOf(j);
            HashMap<String, Object> map = new HashMap<>();
            map.put("always", always);
            // The serial is stored as the Integer j; getView turns it into text with toString.
            map.put("serial", j);
            rankList.add(map);

            j++;

        }
        // Makes the attached list ask getCount again and draw the new rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_rollback:
                finish();
                break;
            case R.id.ranking_rollback:
                finish();
                break;
            // Highlights the weekly tab and dims the total tab; no rows are reloaded.
            case R.id.week_ranking://获取每周排行
                week_ranking.setTextColor(Color.parseColor("#00eafa"));
                always_ranking.setTextColor(Color.parseColor("#33776B"));
                break;
            case R.id.always_ranking://获取总排行
                always_ranking.setTextColor(Color.parseColor("#00eafa"));
                week_ranking.setTextColor(Color.parseColor("#33776B"));
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: the layout must be set before initWidget finds views, and initEvent must
     * create the adapter before saveData notifies it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ranking_activity);
        mContext = this;
        initWidget();
        initEvent();
        saveData();
    }


    /**
     * 排行ListView的适配器
     */
    class ListAdapter extends BaseAdapter {
        /**
         * The row count follows rankList, so new rows appear once the list grows and the adapter
         * is notified.
         */
        @Override
        public int getCount() {
            return rankList.size();
        }

        /**
         * Returns the position itself, not the row map; code that needs the data reads rankList
         * directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a new row only when the list has none to recycle, and caches its child
            // views in a ViewHolder stored as the tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.ranking_listview, null);
                holder.user_name = (TextView) convertView
                        .findViewById(R.id.user_name);
                holder.always_journey = (TextView) convertView
                        .findViewById(R.id.always_journey);
                holder.serial_number = (TextView) convertView
                        .findViewById(R.id.serial_number);
                holder.user_picture = (ImageView) convertView
                        .findViewById(R.id.user_picture);
                holder.hide = convertView.findViewById(R.id.hide);
                convertView.setTag(holder);
                holder.show = convertView.findViewById(R.id.show);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled view may come from any row, so hide is set to VISIBLE for the first row
            // and to GONE for every other row, which keeps the state from carrying over between
            // rows.
            if (position == 0) {
                holder.hide.setVisibility(View.VISIBLE);

            } else if (position >= 1) {
                if (holder.hide.getVisibility() == View.VISIBLE) {
                    holder.hide.setVisibility(View.GONE);
                }

            }
            // The style repeats every five rows for the first ten: positions 0 and 5 share the
            // first picture and color, 1 and 6 the second, up to 4 and 9; position 10 and later
            // get the sixth picture. For example, position 7 matches the 2-or-7 branch. Every
            // branch sets both text colors, so a recycled row never keeps an earlier color.
            if (position == 0 || position == 5) {
                holder.user_picture.setImageResource(R.drawable.one);
                int color = Color.parseColor("#E3EC89");
                holder.serial_number.setTextColor(color);
                holder.always_journey.setTextColor(color);
            } else if (position == 1 || position == 6) {
                holder.user_picture.setImageResource(R.drawable.two);
                int color = Color.parseColor("#D56FFF");
                holder.serial_number.setTextColor(color);
                holder.always_journey.setTextColor(color);
            } else if (position == 2 || position == 7) {
                holder.user_picture.setImageResource(R.drawable.three);
                int color = Color.parseColor("#02FFC2");
                holder.serial_number.setTextColor(color);
                holder.always_journey.setTextColor(color);
            } else if (position == 3 || position == 8) {
                holder.user_picture.setImageResource(R.drawable.four);
                int color = Color.parseColor("#00EAFA");
                holder.serial_number.setTextColor(color);
                holder.always_journey.setTextColor(color);
            } else if (position == 4 || position == 9) {
                holder.user_picture.setImageResource(R.drawable.five);
                int color = Color.parseColor("#FFB680");
                holder.serial_number.setTextColor(color);
                holder.always_journey.setTextColor(color);
            } else {
                holder.user_picture.setImageResource(R.drawable.six);
                int color = Color.parseColor("#ffffff");
                holder.serial_number.setTextColor(color);
                holder.always_journey.setTextColor(color);
            }
            // Texts are read from the row map; with the rows from saveData, position 0 shows
            // "50km" and "1".
            holder.always_journey.setText(rankList.get(position).get("always").toString());
            holder.serial_number.setText(rankList.get(position).get("serial").toString());
            return convertView;
        }

        /**
         * Caches a row's child views so that getView does not search for them again when a row is
         * recycled. Of these fields, getView writes only serial_number, always_journey,
         * user_picture and hide.
         */
        public final class ViewHolder {
            public TextView serial_number;//序号
            public TextView user_name;//排行名
            public TextView vehicle_model;//车辆型号
            public ImageView user_picture;//用户头像
            public TextView always_journey;//总的行程
            public View show;
            public View hide;
        }


    }
}
