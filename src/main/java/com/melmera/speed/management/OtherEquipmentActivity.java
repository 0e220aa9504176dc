/*
 * Loads the signed-in user's equipment list from a server and lets the user rename one entry.
 * onCreate finds the views, wires the listeners and the adapter, then requests the list, and a
 * good response replaces equipmentList and refreshes the ListView. Tapping a row stores its
 * position and item in mPosition and device and swaps the headline for the edit panel. Save sends
 * the typed name, and on success writes it into that same list entry and swaps the panels back.
 * The adapter reads equipmentList directly, so each change to the list is followed by
 * notifyDataSetChanged.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.litesuits.http.request.param.HttpParam;
import com.melmera.speed.management.model.OtherEquipment;
import com.melmera.speed.management.model.StatusEquipment;
import com.melmera.speed.management.model.status1;
import com.melmera.speed.management.utils.Xutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherEquipmentActivity extends Activity implements View.OnClickListener {
    private final String TAG = OtherEquipmentActivity.class.getSimpleName();
    private Button otherequipment_rollback;
    private ListView mListview;
    private LinearLayout rollback_layout, amend_name_layout;
    private Context mContext;
    private ListAdapter adapter;
    public Handler handler;
    private SharedPreferences preferences;
    private LinearLayout otherequipment_headline;
    private Button linear_save;
    private EditText modification;
    private LinearLayout linear_rollback;
    private Button modification_rollback;
    /**
     * Row index set by a row tap and read by amendName to update the local entry once the server
     * confirms the new name.
     */
    private int mPosition;

    private class amendNameParam implements HttpParam {
        private final int id;
        private final String nickname;

        private amendNameParam(final int id, final String nickname) {
            this.id = id;
            this.nickname = nickname;
        }

    }

    /**
     * Starts empty so the adapter reports zero rows until the first response arrives; addData
     * replaces this reference rather than filling the list.
     */
    private List<OtherEquipment> equipmentList = new ArrayList<OtherEquipment>();
    //定义一个记录按钮状态的值
    private boolean btn_reflash_statu = false;
    /**
     * Item chosen by the last row tap; amendName reads its cart id, so a row must be tapped before
     * save is pressed.
     */
    private OtherEquipment device;

    public OtherEquipmentActivity() {
        // Built in the constructor, so it exists before onCreate runs; the anonymous subclass adds
        // no message handling of its own.
        handler = new Handler() {};
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otherequipment_activity_layout);
        mContext = OtherEquipmentActivity.this;
        // initWidget must run first because initEvent attaches listeners to the views it finds.
        // initEvent must precede addData, since addData reads preferences and its response calls
        // the adapter, and initEvent sets both.
        initWidget();
        initEvent();
        addData();
    }

    private void initWidget() {
        otherequipment_rollback = (Button) findViewById(R.id.otherequipment_rollback);
        mListview = (ListView) findViewById(R.id.mListview);
        rollback_layout = (LinearLayout) findViewById(R.id.rollback_layout);
        amend_name_layout = (LinearLayout) findViewById(R.id.amend_name_layout);
        otherequipment_headline = (LinearLayout) findViewById(R.id.otherequipment_headline);
        linear_save = (Button) findViewById(R.id.linear_save);
        modification = (EditText) findViewById(R.id.modification);
        linear_rollback = (LinearLayout) findViewById(R.id.linear_rollback);
        modification_rollback = (Button) findViewById(R.id.modification_rollback);
    }

    private void initEvent() {
        // The private "userInfo" store supplies the token sent with both requests.
        preferences = getSharedPreferences("userInfo",MODE_PRIVATE);
        adapter = new ListAdapter();
        mListview.setAdapter(adapter);
        otherequipment_rollback.setOnClickListener(this);
        rollback_layout.setOnClickListener(this);
        linear_save.setOnClickListener(this);
        linear_rollback.setOnClickListener(this);
        modification_rollback.setOnClickListener(this);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Ignores taps while the list is empty.
                if (equipmentList.size() <= 0 || equipmentList == null)return;
                mPosition = position;
                device = equipmentList.get(position);
                // Prefills the editor with the current name so the user edits it rather than
                // retyping it.
                modification.setText(device.getName_());
                otherequipment_headline.setVisibility(View.GONE);
                amend_name_layout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 填充dataSource
     */
    private void addData() {
        int user_id = preferences.getInt("UserId",-1);
        Xutils.getInstance()
                .getToken("http://203.0.113.1:9050/v1/user/getCommonCartList", null, new Xutils.XCallBack() {
                    @Override
                    public void onResponse(final String result) {
                        // Gson maps the response body. A status of 1 counts as success, and the
                        // data list then replaces equipmentList wholesale; any other status shows
                        // the same failure toast as a network error.
                        StatusEquipment equipment = new Gson().fromJson(result, StatusEquipment.class);
                        if (equipment.getStatus() == 1) {
                            equipmentList = equipment.getData();
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext,R.string.gain_failure,Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        Toast.makeText(mContext,R.string.gain_failure,Toast.LENGTH_SHORT).show();
                    }
                },preferences.getString("token",""),this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Both back controls simply close the activity.
            case R.id.otherequipment_rollback:
                finish();
                break;
            case R.id.rollback_layout:
                finish();
                break;
            case R.id.linear_save:
                //隐藏键盘
                InputMethodManager inMethodManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Uses the tapped button's window token to dismiss the soft keyboard before the
                // request is sent.
                inMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                amendName();
                break;
            case R.id.linear_rollback:
                // Cancels editing by restoring the headline and sending nothing; the typed text
                // stays in the field until the next row tap overwrites it.
                otherequipment_headline.setVisibility(View.VISIBLE);
                amend_name_layout.setVisibility(View.GONE);

                break;
            case R.id.modification_rollback:
                otherequipment_headline.setVisibility(View.VISIBLE);
                amend_name_layout.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * 一键重命名
     */
    private void amendName() {
        // The name is sent exactly as typed; an empty string is not checked here.
        final String nickname = modification.getText().toString();
        int id = preferences.getInt("UserId",-1);
        Map<String,String > nParam = new HashMap<>();
        // The body carries the tapped item's cart id under "cart_id_" and the new name under
        // "name_".
        nParam.put("cart_id_",device.getCart_id_());
        nParam.put("name_",nickname);
        Xutils.getInstance().postToken("http://203.0.113.1:9050/v1/user/updateCartName", nParam, new Xutils.XCallBack() {
            @Override
            public void onResponse(final String result) {
                status1 status = new Gson().fromJson(result, status1.class);
                if (status.getStatus() == 1) {
                    Toast.makeText(mContext,R.string.amend_name_succeed,Toast.LENGTH_SHORT).show();
                    // Updates the local entry at mPosition instead of reloading the whole list, so
                    // the row shows the new name without a second request. This relies on the list
                    // not being replaced between the tap and the response.
                    equipmentList.get(mPosition).setName_(nickname);
                    adapter.notifyDataSetChanged();
                    otherequipment_headline.setVisibility(View.VISIBLE);
                    amend_name_layout.setVisibility(View.GONE);
                } else {
                    Toast.makeText(mContext,R.string.amend_name_failure,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext,R.string.amend_name_failure,Toast.LENGTH_SHORT).show();
            }
        },preferences.getString("token",""),this);
    }

    /**
     * Every call reads the outer equipmentList field, so replacing that reference and calling
     * notifyDataSetChanged is enough to show new data.
     */
    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return equipmentList.size();
        }

        @Override
        public Object getItem(final int position) {
            return position;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // The row layout is inflated only when no recycled view is given, and its children are
            // cached in a ViewHolder stored as the tag. Recycled rows reuse that holder and only
            // have their text rebound.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.otherequipment_listview, null);
                holder.device_name_data =
                        (TextView) convertView.findViewById(R.id.name_data);
                holder.iconfont_lanya =
                        (ImageView) convertView.findViewById(R.id.iconfont_lanya);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the name is bound; the icon keeps whatever the layout defines.
            holder.device_name_data.setText(equipmentList.get(position).getName_());
            return convertView;
        }

        public final class ViewHolder {
            public TextView device_name_data;
            public ImageView iconfont_lanya;
        }
    }
}
