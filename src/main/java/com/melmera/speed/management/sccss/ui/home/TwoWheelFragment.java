/*
 * Drives the dashboard of the two-wheel home screen: callers push speed, charge, temperature,
 * mileage, ride time, gear, ride mode, cruise state and unit into the public setters, and each
 * setter updates its view. onViewCreated binds the views, then onActivityCreated runs init, which
 * gets the settings store, zeroes the labels and restores gear, unit and cruise state from it.
 * Gear, ride mode, unit and cruise setters also write their value back to that store. setSpeed
 * animates a dial image through one frame per whole speed unit, starting from the last speed it
 * animated to.
 */
package com.melmera.speed.management.sccss.ui.home;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmera.speed.management.R;
import com.melmera.speed.management.sccss.core.SCCSSBaseFragment;
import com.melmera.speed.management.sccss.ui.setting.SettingUtil;

/**
 * 两轮版首页
 */
public class TwoWheelFragment extends SCCSSBaseFragment{
    /**
     * Settings store, assigned only in init; the setters that persist values and getSpeedMode
     * dereference it, so they need init to have run first.
     */
    private SettingUtil mSettingUtil;

    /**
     * 空挡
     */
    public static final int SPEED_MODE_P = 1;
    /**
     * D1档
     */
    public static final int SPEED_MODE_D1 = 2;
    /**
     * D2档
     */
    public static final int SPEED_MODE_D2 = 3;
    /**
     * D3档
     */
    public static final int SPEED_MODE_D3 = 4;
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_two_whell;
    }
    /**
     * Assigned at the top of every setSpeed call before any range check, so getSpeed also returns
     * speeds the dial rejected.
     */
    private float   currentSpeed;//当前速度
    private int     lastTemperature;//当前电机温度

    private int     lastElect;//当前电量
    /**
     * Speed the dial last animated to; the next animation's frame range starts at its integer
     * part, and it is reset to 0 whenever a zero speed arrives.
     */
    private float       lastSpeed;//上次速度
    private float       lastLength;//当前里程
    private float       lastAmountLength;//总里程

    private TextView    tvElect;
    private TextView    tvTime;
    private TextView    tvSpeed;
    private TextView    tvSpeedMode;
    private TextView    tvTemperature;
    private TextView    tvLength;
    private TextView    tvLengthAmount;
    private TextView    tvSpeedExt;
    private TextView    tvCurrentLengthExt;
    private TextView    tvMaxLengthExt;
    private ImageView   ivStartMode;
    private ImageView   ivSpeed;
    private ImageView   ivMode;
    private TextView    tvLengthLabel;
    private TextView    tvLengthAmountLabel;

    /**
     * Shows placeholder zeros first, then applies the stored gear, unit and cruise state through
     * the normal setters, which also write those same values back to the store.
     */
    private void init() {
        mSettingUtil = SettingUtil.getInstance();

        tvElect.setText(getString(R.string.percent, 0));
        tvTime.setText(getString(R.string.x_h, 0));

        tvSpeed.setText(String.valueOf(0));
        tvSpeedMode.setText("-");
        tvTemperature.setText(String.valueOf(0));
        tvLength.setText(String.valueOf(0));
        tvLengthAmount.setText(String.valueOf(0));

        setSpeedMode(getSpeedMode());
        setSpeedExt(mSettingUtil.getSpeedExt(1));
        setConstantSpeed(mSettingUtil.getConstantSpeed());
    }


    /**
     * One dial frame per whole speed from 0 to 35, 36 entries, indexed by the integer speed;
     * setSpeed refuses speeds above 35 so the index stays in range.
     */
    private static final int[] SPEED_RES = {R.drawable.speed_0, R.drawable.speed_1, R.drawable.speed_2, R.drawable.speed_3,
            R.drawable.speed_4, R.drawable.speed_5, R.drawable.speed_6, R.drawable.speed_7, R.drawable.speed_8,
            R.drawable.speed_9, R.drawable.speed_10, R.drawable.speed_11, R.drawable.speed_12, R.drawable.speed_13,
            R.drawable.speed_14, R.drawable.speed_15, R.drawable.speed_16, R.drawable.speed_17, R.drawable.speed_18,
            R.drawable.speed_19, R.drawable.speed_20, R.drawable.speed_21, R.drawable.speed_22, R.drawable.speed_23,
            R.drawable.speed_24, R.drawable.speed_25, R.drawable.speed_26, R.drawable.speed_27, R.drawable.speed_28,
            R.drawable.speed_29, R.drawable.speed_30, R.drawable.speed_31, R.drawable.speed_32, R.drawable.speed_33,
            R.drawable.speed_34, R.drawable.speed_35
    };

    public float getSpeed() {
        return currentSpeed;
    }

    /**
     * Reads the stored gear; init passes it to setSpeedMode to restore the last gear shown.
     */
    public int getSpeedMode() {
        return mSettingUtil.getGear(1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onViewCreated's place because onViewCreated has already bound
        // every view that init writes to.
        init();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivMode = findView(R.id.iv_mode);
        tvElect = findView(R.id.tv_elect);
        tvTime = findView(R.id.tv_time);
        tvSpeed = findView(R.id.tv_speed);
        tvSpeedMode = findView(R.id.tv_speed_mode);
        tvTemperature = findView(R.id.tv_temperature);
        tvLength = findView(R.id.tv_length);
        tvLengthAmount = findView(R.id.tv_length_amount);
        ivStartMode = findView(R.id.iv_start_mode);
        ivSpeed = findView(R.id.iv_speed);
        tvSpeedExt = findView(R.id.tv_speed_ext);
        tvCurrentLengthExt = findView(R.id.tv_current_length_ext);
        tvMaxLengthExt = findView(R.id.tv_max_length_ext);
        tvLengthLabel = findView(R.id.tv_1);
        tvLengthAmountLabel = findView(R.id.tv_2);
    }

    /**
     * 设置总里程
     * @param amountLength 总里程，小于0时忽略
     */
    public void setAmountLength(float amountLength) {
        if(amountLength<0) return;
        lastAmountLength = amountLength;
        tvLengthAmount.setText(getString(R.string.float_with_1_ext, amountLength));
    }

    /**
     * 显示是不是定速巡航
     * @param constantSpeed true说明是定速巡航
     */
    public void setConstantSpeed(boolean constantSpeed) {
        ivStartMode.setVisibility(constantSpeed ? View.VISIBLE : View.GONE);
        mSettingUtil.setConstantSpeed(constantSpeed);
    }

    /**
     * 设置电量
     * @param elect 电量
     */
    public void setElect(int elect) {
        // Only 0 to 100 inclusive is shown and stored; anything else leaves the previous value.
        if(elect>100||elect<0)return;
        lastElect = elect;
        tvElect.setText(getString(R.string.percent, elect));
    }

    /**
     * 设置骑车模式
     * @param mode 1、2、3，其他值忽略
     */
    public void setRideMode(int mode) {
        // Values other than 1, 2 or 3 change neither the icon nor the stored ride mode.
        switch (mode) {
            case 1: {
                ivMode.setImageResource(R.drawable.ride_mode_elect);
                mSettingUtil.setRideMode(1);
                break;
            }
            case 2: {
                ivMode.setImageResource(R.drawable.ride_mode_help);
                mSettingUtil.setRideMode(2);
                break;
            }
            case 3: {
                ivMode.setImageResource(R.drawable.ride_mode_ride);
                mSettingUtil.setRideMode(3);
                break;
            }
        }
    }

    /**
     * 设置骑行的时间
     * @param hours 小时
     */
    public void setRunTime(float hours) {
        tvTime.setText(getString(R.string.float_with_1_ext, hours) + getString(R.string.util_h));
    }

    /**
     * 根据当前速度设置显示的速度
     * @param aCurrentSpeed 新的速度
     */
    public void setSpeed(float aCurrentSpeed) {
        // Example: lastSpeed 10, new speed 14.6, so the text shows 14.6, diff is (int)4.6 = 4,
        // each frame lasts 100/4 = 25 ms, frames 10 through 14 play, and lastSpeed becomes 14.6.
        currentSpeed = aCurrentSpeed;
        // Zero snaps the dial to frame 0 with no animation and sets lastSpeed to 0, so the next
        // nonzero speed animates from frame 0.
        if(aCurrentSpeed==0) {
            lastSpeed = 0;
            ivSpeed.setBackgroundResource(R.drawable.speed_0);
            //显示当前的速度
            tvSpeed.setText(getString(R.string.float_with_1_ext, aCurrentSpeed));
            return;
        }

        // Speeds above 35 leave the text, dial and lastSpeed untouched.
        if(aCurrentSpeed>35.0F) return;
        // A jump of more than 35 from a nonzero last speed is dropped with the text unchanged.
        if(lastSpeed>0&&Math.abs(aCurrentSpeed-lastSpeed)>35.0F) {
            if(Math.abs(aCurrentSpeed-lastSpeed)<=35.0F)lastSpeed=aCurrentSpeed;
            return;
        }
        tvSpeed.setText(getString(R.string.float_with_1_ext, aCurrentSpeed));

        // Changes under one whole unit update only the text; lastSpeed is kept, so for example 10
        // then 10.7 then 11.2 animates from 10 on the third call.
        if((int) Math.abs(aCurrentSpeed - lastSpeed)==0) return;

        aCurrentSpeed = Math.min(aCurrentSpeed,35.0F);

        int diff = (int) Math.abs(aCurrentSpeed - lastSpeed);
        if(diff==0) {
            diff=1;
        }
        //每帧时长
        int duration = 100/diff;
        if(lastSpeed>aCurrentSpeed){
            AnimationDrawable anim = new AnimationDrawable();
            // Counting down from the integer part of the old speed, for example lastSpeed 14.6 and
            // new 12.0 plays frames 14, 13, 12.
            for(int i =(int) lastSpeed;i>= aCurrentSpeed;i--){
                anim.addFrame(getResources().getDrawable(SPEED_RES[i]), duration);
            }
            anim.setOneShot(true);
            ivSpeed.setBackground(anim);
            anim.start();
        }else{
            AnimationDrawable anim = new AnimationDrawable();
            // Counting up, frames stop at the last whole value not above the new speed, so 10 to
            // 14.6 ends on frame 14.
            for(int i =(int) lastSpeed;i<= aCurrentSpeed;i++){
                anim.addFrame(getResources().getDrawable(SPEED_RES[i]), duration);
            }
            anim.setOneShot(true);
            ivSpeed.setBackground(anim);
            anim.start();
        }
        // Stores the fractional speed, not the frame index; the next sweep truncates it again when
        // it starts.
        lastSpeed = aCurrentSpeed;
    }

    /**
     * 设置骑行速度单位，km/h,mp/h
     */
    public void setSpeedExt(int unit) {
        // Only 1 selects kilometres; any other value selects miles and stores 2, so the store only
        // ever receives 1 or 2 from here.
        if (unit == 1) {
            tvSpeedExt.setText(R.string.km_h);
            tvCurrentLengthExt.setText(R.string.km);
            tvMaxLengthExt.setText(R.string.km);
            mSettingUtil.setSpeedExt(1);
            // Both branches set the same label strings; only the unit suffixes differ.
            tvLengthLabel.setText(R.string.current_length2);
            tvLengthAmountLabel.setText(R.string.amount_length2);
        } else {
            tvSpeedExt.setText(R.string.mp_h);
            tvCurrentLengthExt.setText(R.string.mile2);
            tvMaxLengthExt.setText(R.string.mile2);
            mSettingUtil.setSpeedExt(2);
            tvLengthLabel.setText(R.string.current_length2);
            tvLengthAmountLabel.setText(R.string.amount_length2);
        }
    }

    /**
     * 设置档位
     * @param mode -1 未知,P档,D1,D2,D3
     */
    @SuppressLint("SetTextI18n")
    public void setSpeedMode(int mode) {
        // A mode outside -1 to 4 matches no case and leaves the gear text as it was.
        switch (mode) {
            case -1:
                tvSpeedMode.setText("-");
                break;
            case SPEED_MODE_P:
                tvSpeedMode.setText("P");
                break;
            case SPEED_MODE_D1:
                tvSpeedMode.setText("D1");
                break;
            case SPEED_MODE_D2:
                tvSpeedMode.setText("D2");
                break;
            case SPEED_MODE_D3:
                tvSpeedMode.setText("D3");
                break;
        }
        // Every mode except -1 is stored, including values no case matched, so an unmatched mode
        // is still what getSpeedMode later returns and init restores.
        if (mode != -1) {
            mSettingUtil.setGear(mode);
        }
    }

    /**
     * 设置当前的温度
     * @param temperature 温度
     */
    public void setTemperature(int temperature) {
        lastTemperature = temperature;
        tvTemperature.setText(String.valueOf(temperature));
    }

    /**
     * 设置本次里程
     * @param length 里程，小于0时忽略
     */
    public void setThisTimeLength(float length) {
        if(length<0)return;
        lastLength = length;
        tvLength.setText(getString(R.string.float_with_1_ext, length));
    }

}
