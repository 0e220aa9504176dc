/*
 * Builds a menu screen once and caches the inflated view in mView, so later onCreateView calls
 * detach and return that same view instead of inflating again. initWidget looks up the row layouts
 * and sets up an auto-playing image carousel fed by TestNormalAdapter. initEvent must run after
 * it, because it attaches listeners to the views initWidget found. Most rows share the fragment's
 * onClick, which maps the clicked view's id to an activity to start; the check row has its own
 * listener. mContext is refreshed from getActivity on every onCreateView and is used to build
 * those intents.
 */
package com.melmera.speed.management.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.melmera.speed.management.BasicInformationActivity;
import com.melmera.speed.management.BluetoothControlActivity;
import com.melmera.speed.management.CarLampSettingsActivity;
import com.melmera.speed.management.CheckActivity;
import com.melmera.speed.management.GuideActivity;
import com.melmera.speed.management.R;
import com.melmera.speed.management.TravelSpeedInstallActivity;
import com.melmera.speed.management.UnitSettingActivity;
import com.melmera.speed.management.VehiclePasswordActivity;
import com.melmera.speed.management.view.WebViewActivity;

public class MoreInformationFragment extends Fragment implements View.OnClickListener {
    private LinearLayout bluetooth_control;
    private LinearLayout speed_settings;
    private LinearLayout vehicle_password;
    private LinearLayout basic_information;
    private LinearLayout car_lamp_settings;
    private LinearLayout checkLayout;
    private LinearLayout ll_problem;
    private LinearLayout ll_new_guide;
    private RollPagerView mRollViewPager;
    /**
     * Host activity, reassigned on each onCreateView and used by onClick to build intents.
     */
    private Context mContext;
    private final String TAG = "MoreInformationFragment";
    private final int SCAN_RESULT_TOAST = 0x0a;

    private String names, newCode = "", losts, faileds, states, newCode2 = "";
    private final int DATA_TOAST = 0x0c;


    /**
     * Root view inflated on the first onCreateView and reused for the life of this fragment
     * instance, so widgets and listeners are set up only once.
     */
    private View mView = null;


    /**
     * Needs initWidget to have run first; otherwise the row fields are still null and the first
     * setOnClickListener call throws.
     */
    private void initEvent() {
        bluetooth_control.setOnClickListener(this);
        speed_settings.setOnClickListener(this);
        car_lamp_settings.setOnClickListener(this);
        basic_information.setOnClickListener(this);
        vehicle_password.setOnClickListener(this);
        ll_problem.setOnClickListener(this);
        // These two rows are looked up inline instead of being kept in fields; onClick still tells
        // them apart by their ids.
        mView.findViewById(R.id.ll_new_guide).setOnClickListener(this);
        mView.findViewById(R.id.speed_limit).setOnClickListener(this);
        // The check row gets its own listener, so onClick needs no case for its id.
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CheckActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Reads from mView, so it may only be called after inflation; it fills the fields that
     * initEvent then uses.
     */
    private void initWidget() {
        vehicle_password = (LinearLayout) mView
                .findViewById(R.id.vehicle_password);
        bluetooth_control = (LinearLayout) mView
                .findViewById(R.id.bluetooth_control);
        speed_settings = (LinearLayout) mView.findViewById(R.id.speed_settings);
        car_lamp_settings = (LinearLayout) mView
                .findViewById(R.id.car_lamp_settings);
        basic_information = (LinearLayout) mView
                .findViewById(R.id.basic_information);
        ll_problem = (LinearLayout) mView.findViewById(R.id.ll_problem);
        mRollViewPager = (RollPagerView) mView.findViewById(R.id.roll_view_pager);
        //初始化轮播图
        checkLayout = (LinearLayout) mView.findViewById(R.id.car_lamp_check);
        //检测引导
        //设置播放时间间隔
        mRollViewPager.setPlayDelay(5000);
        //设置动画时长
        mRollViewPager.setAnimationDurtion(500);
        //设置适配器
        mRollViewPager.setAdapter(new TestNormalAdapter());
        // The hint dots use opaque white and white with alpha 0x50 (about 31% opacity), parsed
        // from the ARGB string.
        mRollViewPager.setHintView(new ColorPointHintView(getActivity(), Color.WHITE, Color.parseColor("#50FFFFFF")));
    }


    private void monitorBluetooth() {
    }

    /**
     * Routes every row that registered this fragment as its listener by view id; an id with no
     * case does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.basic_information:
                startActivity(new Intent(mContext, BasicInformationActivity.class));
                break;
            case R.id.vehicle_password:
                startActivity(new Intent(mContext, VehiclePasswordActivity.class));
                break;
            case R.id.bluetooth_control:
                startActivity(new Intent(mContext, BluetoothControlActivity.class));
                break;
            case R.id.speed_settings:
                startActivity(new Intent(mContext, UnitSettingActivity.class));
                break;
            case R.id.speed_limit:
                startActivity(new Intent(mContext, TravelSpeedInstallActivity.class));
                break;
            case R.id.car_lamp_settings:
                startActivity(new Intent(mContext, CarLampSettingsActivity.class));
                break;
            case R.id.ll_problem:
                startActivity(new Intent(mContext, WebViewActivity.class));
                break;
            case R.id.ll_new_guide:
                startActivity(new Intent(mContext, GuideActivity.class));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before the cache check so onClick uses the current activity even when the view is
        // reused.
        mContext = getActivity();
        // The first call inflates without attaching to container, because the fragment manager
        // attaches the returned view itself.
        if (mView == null) {
            mView = inflater.inflate(R.layout.moreinformation_activity_layout,
                    container, false);

            initWidget();
            initEvent();
            monitorBluetooth();
        } else {
            // On later calls the cached view may still belong to the old container; adding a view
            // that already has a parent throws IllegalStateException, so it is detached first.
            ViewGroup vg = (ViewGroup) mView.getParent();
            if (vg != null) {
                vg.removeView(mView);
            }
        }
        return mView;
    }


    /**
     * 用来展示图片的通用适配器
     */
    private class TestNormalAdapter extends StaticPagerAdapter {

        /**
         * Array order is page order, and getCount returns its length, so adding an entry adds one
         * carousel page.
         */
        private int[] imgs = {//初始化图片
                R.drawable.lunbo1,
                R.drawable.lunbo2,
                R.drawable.lunbo3,
                R.drawable.lunbo4,
        };


        //复写
        @Override
        public View getView(ViewGroup container, int position) {
            //获取布局对象
            ImageView view = new ImageView(container.getContext());
            // The pager passes a position from 0 to getCount() - 1, so it always indexes inside
            // imgs.
            view.setImageResource(imgs[position]);
            // CENTER_CROP fills the whole page and keeps the aspect ratio, cropping whatever
            // overflows.
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public int getCount() {
            return imgs.length;
        }
    }


}
