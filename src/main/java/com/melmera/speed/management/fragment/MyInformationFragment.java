/*
 * Builds a profile screen once, caching the inflated view in mView and detaching it from any old
 * parent when onCreateView runs again. The nickname and avatar URL are read from the "userInfo"
 * preferences. The nickname is set again on every onStart and the avatar on every onResume, so
 * edits made in other screens appear on return. The avatar is drawn rounded, and a blurred copy is
 * fetched on an IO thread to serve as the header background. Row clicks are routed by view id to
 * activities; the logout row clears a login flag and restarts at the login screen in a fresh task.
 */
package com.melmera.speed.management.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.speed.management.CarManagerActivity;
import com.melmera.speed.management.ChangePasswordActivity;
import com.melmera.speed.management.MapActivity;
import com.melmera.speed.management.MySettingActivity;
import com.melmera.speed.management.OtherEquipmentActivity;
import com.melmera.speed.management.PersonageSettingsActivity;
import com.melmera.speed.management.R;
import com.melmera.speed.management.RankingActivity;
import com.melmera.speed.management.ServeCentreActivity;
import com.melmera.speed.management.Travel_record_activity;
import com.melmera.speed.management.UserLogin;
import com.melmera.speed.management.utils.FastBlurUtil;
import com.melmera.speed.management.utils.ImageLoaderUtil;
import com.melmera.speed.management.utils.LogUtils;
import com.melmera.speed.management.view.RoundImageView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MyInformationFragment extends Fragment implements View.OnClickListener {
    private LinearLayout ranking;

    private LinearLayout my_setting;
    private LinearLayout change_password;
    private LinearLayout serve_centre;
    private LinearLayout other_equipment;
    private LinearLayout write_off;
    private LinearLayout find_card;
    private LinearLayout car_manager;
    private LinearLayout nearby;
    private RoundImageView avatarView;
    private TextView nicknameView;
    private PersonageSettingsActivity mPersonageSettingsActivity;
    private final String TAG = "MyInformationFragment";
    private final int SCAN_RESULT_TOAST = 0x0a;
    private SharedPreferences sharedPreference;
    private String names, newCode = "", losts, faileds, states, newCode2 = "";
    private final int DATA_TOAST = 0x0c;
    /**
     * Static, so it is shared by every instance of this fragment; initEvent and showAvatar write
     * it, and the background fetch reads it when it runs.
     */
    private static String IconUrl;
    private static String path
            = "/sdcard/myHead/";

    /**
     * Inflated once per fragment instance and returned again on later onCreateView calls.
     */
    private View mView = null;
    private ImageView imageBg;


    /**
     * Needs sharedPreference and the fields from initWidget to be set already; onCreateView
     * assigns both before calling this.
     */
    private void initEvent() {
        avatarView.setOnClickListener(this);
        String userName = sharedPreference.getString("userNickname", "");
        IconUrl = sharedPreference.getString("userIconUrl", "");
        // An empty or missing nickname keeps the layout's own text for now; onStart then writes
        // the stored value anyway, even when it is empty.
        if (!TextUtils.isEmpty(userName)) {
            nicknameView.setText(userName);
        }
        change_password.setOnClickListener(this);
        serve_centre.setOnClickListener(this);
        other_equipment.setOnClickListener(this);
        // These two rows are found inline rather than kept in fields; onClick handles them by id.
        mView.findViewById(R.id.ranking).setOnClickListener(this);
        mView.findViewById(R.id.my_setting).setOnClickListener(this);
        write_off.setOnClickListener(this);
        // The find-car and car-manager rows have their own listeners, so onClick has no cases for
        // them.
        find_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                startActivity(intent);
            }
        });
        car_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CarManagerActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The avatar sits under the id electric_quantity and the nickname under
     * electric_quantity_name; the track row's listener is attached here instead of in initEvent.
     */
    private void initWidget() {
        avatarView = (RoundImageView) mView
                .findViewById(R.id.electric_quantity);
        mView.findViewById(R.id.ll_my_track).setOnClickListener(this);
        change_password = (LinearLayout) mView.findViewById(R.id.change_password);
        serve_centre = (LinearLayout) mView
                .findViewById(R.id.serve_centre);
        other_equipment = (LinearLayout) mView.findViewById(R.id.other_equipment);
        write_off = (LinearLayout) mView.findViewById(R.id.write_off);
        nicknameView = (TextView) mView.findViewById(R.id.electric_quantity_name);
        find_card = (LinearLayout) mView.findViewById(R.id.ll_find_car);
        car_manager = (LinearLayout) mView.findViewById(R.id.car_manager);
        imageBg = (ImageView) mView.findViewById(R.id.iv_bg);

    }

    /**
     * The host activity, set in each onCreateView.
     */
    private Context mContext;

    @Override
    public void onClick(View v) {
        // Rows registered with this fragment are told apart by view id; an id with no case does
        // nothing.
        switch (v.getId()) {
            case R.id.electric_quantity:
                startActivity(new Intent(mContext, PersonageSettingsActivity.class));
                break;
            case R.id.ll_my_track://我的足迹   跳转到 行驶记录
                startActivity(new Intent(mContext,Travel_record_activity.class));



                break;
            case R.id.ranking:
                startActivity(new Intent(mContext, RankingActivity.class));
                break;
            case R.id.my_setting:
                startActivity(new Intent(mContext, MySettingActivity.class));
                break;
            case R.id.change_password:
                startActivity(new Intent(mContext, ChangePasswordActivity.class));
                break;
            case R.id.serve_centre:
                startActivity(new Intent(mContext, ServeCentreActivity.class));
                break;
            case R.id.other_equipment:
                startActivity(new Intent(mContext, OtherEquipmentActivity.class));
                break;
            case R.id.write_off:
                // Logout writes HaveLogin = false to the "vehicleMessage" preferences; apply saves
                // asynchronously, so the value is visible in memory at once even before it reaches
                // disk.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("vehicleMessage", Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("HaveLogin", false).apply();
                Intent intent = new Intent(mContext, UserLogin.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back
                // cannot return to this screen after logout.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // The host is finished as well, ending it even if the flags leave it behind.
                getActivity().finish();
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LogUtils.e("onStart", "onCreateView");

        mContext = getActivity();

        // The preferences are opened before initWidget and initEvent because initEvent reads the
        // nickname and icon URL from them.
        if (mView == null) {
            mView = inflater.inflate(R.layout.myinformation_activity_layout,
                    container, false);

            sharedPreference = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            initWidget();
            initEvent();

        } else {
            // A reused view may still be attached to the previous container; detaching it first
            // avoids the "child already has a parent" error when it is added again.
            ViewGroup vg = (ViewGroup) mView.getParent();
            if (vg != null) {
                vg.removeView(mView);
            }
        }
        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so an avatar changed in another activity shows when the user
        // returns here.
        showAvatar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart repeats for each return to this screen and reloads the nickname; a missing key
        // shows an empty string.
        if (nicknameView != null && sharedPreference != null) {
            nicknameView.setText(sharedPreference.getString("userNickname", ""));
        }
    }

    private void showAvatar() {
        // Reads the URL fresh from preferences rather than from the cached sharedPreference field.
        // With an empty URL nothing is loaded and both images keep what they already show.
        IconUrl = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userIconUrl", "");

        if (!TextUtils.isEmpty(IconUrl)) {
            ImageLoaderUtil.loadRound(avatarView, IconUrl,10);


            //背景
            Observable.create(new Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(Subscriber<? super Bitmap> subscriber) {
                    subscriber.onNext(FastBlurUtil.GetUrlBitmap(IconUrl, 5));
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            imageBg.setImageBitmap(bitmap);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Any Throwable raised while fetching or blurring reaches this action,
                            // which swaps in the bundled default background.
                            imageBg.setImageResource(R.drawable.my_background_picture);
                        }
                    });
        }
    }

}
