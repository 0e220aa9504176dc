/*
 * Hosts the app's three bottom tabs by swapping three fragments inside one container, and watches
 * the Bluetooth link to the vehicle. onCreate builds the views and unpairs the bonded device whose
 * address is stored in the "device" preferences. It then registers a Bluetooth listener and opens
 * the home tab. A disconnect posts message 1 to the handler with a 2-second delay, and a reconnect
 * inside that window removes the message. If the message fires, ScanTradition opens the device
 * discovery screen once and finishes this activity. The back key needs two presses within 2
 * seconds to disconnect and end the process.
 */
package com.melmera.speed.management;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melmera.speed.management.fragment.HcitoolScanTraditionFragment;
import com.melmera.speed.management.fragment.MoreInformationFragment;
import com.melmera.speed.management.fragment.MyInformationFragment;
import com.melmera.speed.management.http.HttpUrlFormat;
import com.melmera.speed.management.sccss.buletooth.BaseOnBluetoothListener;
import com.melmera.speed.management.sccss.buletooth.QBlueToothManager;
import com.melmera.speed.management.sccss.ui.discover.DeviceDiscoverActivity;
import com.melmera.speed.management.utils.ImageLoaderUtil;
import com.melmera.speed.management.view.MyApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Static so that the static showButton can reach it; it holds whatever button the latest
     * initView found.
     */
    private static Button green_hands;
    private static boolean isVehicle = true;
    private Button cycling, menus_information, my_information;// 底部标签
    private SharedPreferences sharedPreferences;
    private MyInformationFragment myInformation;
    private MoreInformationFragment moreInformation;
    private HcitoolScanTraditionFragment cyclingFragment;
    /**
     * Shared by exitBy2Click and its timer task, and true only during the 2-second window after a
     * first back press.
     */
    private static Boolean isExit = false;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Set by the first ScanTradition call and not cleared anywhere in this class, so later handler
     * messages do not open the discovery screen again.
     */
    private boolean isStart;

    /**
     * Handles only message 1, which onBlueToothDisconneted posts after 2 seconds; any other what
     * value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ScanTradition();
            }
        }
    };
    private Context mContext;
    private BaseOnBluetoothListener onBluetoothListener;

    /**
     * 再点一次退出程序
     */
    private void exitBy2Click() {
        Timer tExit = null;
        // Timeline example: a press at 0 s arms isExit, and a press at 1.5 s takes the else branch
        // and exits. A press at 2.5 s instead finds the flag reset by the timer and arms it again.
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, R.string.quit, Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            // The Bluetooth link is closed first, since killProcess ends the process right after
            // finish is requested.
            QBlueToothManager.getInstance().disconnect();
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 初始化点击事件
     */
    private void initEvent() {
        cycling.setOnClickListener(this);
        menus_information.setOnClickListener(this);
        my_information.setOnClickListener(this);
        // The guide button's click uses mContext, which onCreate assigns before initView and
        // initEvent run.
        green_hands.setOnClickListener(this);
        // 初始化多骑
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fTransaction = fm.beginTransaction();
        cycling.setBackgroundResource(R.drawable.zhuye_s);
        // Opens the home tab at start, matching the selected background set on the home button
        // just above.
        cycling();
        findViewById(R.id.tv_find_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MapActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        cycling = (Button) this.findViewById(R.id.cycling);// 初始化主页
        menus_information = (Button) this.findViewById(R.id.menus_information);// 初始化功夺
        my_information = (Button) this.findViewById(R.id.my_information);// 初始化私人信息集合
        green_hands = (Button) this.findViewById(R.id.green_hands);

        //先删除一遍配对 (only the vehicle's, whose address the home tab saved)
        ArrayList<BluetoothDevice> devices = new ArrayList<>(adapter.getBondedDevices());
        // Reads the address saved under "device" in the "device" preferences; only bonded devices
        // whose address equals this string are unpaired.
        String scooter = getSharedPreferences("device", MODE_PRIVATE).getString("device", "");
        for (BluetoothDevice device : devices) {
            if (device.getAddress().equals(scooter))
                unpairDevice(device);
        }

        // Registered with the shared QBlueToothManager below and removed again in onDestroy, so
        // both calls must stay paired.
        onBluetoothListener = new BaseOnBluetoothListener() {

            @Override
            public void onBlueToothConneted() {
                // A reconnect within the 2-second window removes the pending message 1, so
                // ScanTradition does not run.
                handler.removeMessages(1);
            }

            @Override
            public void onBlueToothDisconneted() {
                // The toast and the delayed message are sent from the main thread, whichever
                // thread delivers this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplication(), "断开连接,即将退出", Toast.LENGTH_SHORT).show();
                        // Example: a disconnect at time t with no reconnect by t + 2 s lets the
                        // handler call ScanTradition at t + 2 s.
                        handler.sendEmptyMessageDelayed(1, 2000);
                    }
                });
            }
        };
        QBlueToothManager.getInstance().addBluetoothListener(onBluetoothListener);

    }

    /**
     * 将isVehicle置为false
     */
    public static void setVehicle() {
        isVehicle = false;
    }

    /**
     * 显示按钮
     */
    public static void showButton() {
        // Needs initView to have run in some MainActivity first, since the static button is null
        // until then.
        green_hands.setVisibility(View.VISIBLE);
    }

    //取消配对
    private void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is looked up by reflection on the device's runtime class. Any failure,
            // such as the method being absent, is caught and leaves the pairing as it was.
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
        }
    }


    /**
     * 开启 传统蓝牙扫描
     */
    public void ScanTradition() {
        // isStart makes this run at most once per activity instance, even if several message 1
        // deliveries arrive.
        if (!isStart) {
            isStart = true;
            Intent newIntent = new Intent(this, DeviceDiscoverActivity.class);
            startActivity(newIntent);
            // finish removes this activity so that the discovery screen replaces it.
            finish();
        }
    }

    /**
     * 初始化骑行
     */
    public void cycling() {
        // 第一步获取fragment管理器
        FragmentManager fManager = getSupportFragmentManager();
        // 第二步开启一个事务
        FragmentTransaction transactions = fManager.beginTransaction();
        if (moreInformation != null) {
            transactions.hide(moreInformation);
        }
        if (myInformation != null) {
            transactions.hide(myInformation);
        }
        // The first call adds the fragment to main_content and the back stack; later calls only
        // show it if it was hidden.
        if (cyclingFragment == null) {
            cyclingFragment = new HcitoolScanTraditionFragment();
            transactions.add(R.id.main_content, cyclingFragment).addToBackStack(null);
        } else if (cyclingFragment.isHidden()) {
            transactions.show(cyclingFragment);
        }
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, at the cost of the change being lost on restore.
        transactions.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Each tab case follows one pattern. It hides whichever of the two other fragments exist,
        // adds the chosen fragment on first use or shows it, and commits. It then sets the chosen
        // tab's background to its _s drawable and the others to _n.
        switch (v.getId()) {
            case R.id.cycling:// 主界面
                FragmentManager homeManager = getSupportFragmentManager();
                FragmentTransaction homeTransaction = homeManager.beginTransaction();
                if (moreInformation != null) {
                    homeTransaction.hide(moreInformation);
                }
                if (myInformation != null) {
                    homeTransaction.hide(myInformation);
                }
                if (cyclingFragment == null) {
                    cyclingFragment = new HcitoolScanTraditionFragment();
                    homeTransaction.add(R.id.main_content, cyclingFragment).addToBackStack(null);
                } else {
                    homeTransaction.show(cyclingFragment);
                }
                // Unlike cycling(), this uses commit, which throws if called after the activity
                // state has been saved.
                homeTransaction.commit();
                cycling.setBackgroundResource(R.drawable.zhuye_s);
                menus_information.setBackgroundResource(R.drawable.gongduo_n);
                my_information.setBackgroundResource(R.drawable.personal_n);
                break;
            case R.id.green_hands:// 新手指引
                startActivity(new Intent(mContext, GuideActivity.class));
                break;
            case R.id.menus_information:// 功夺
                FragmentManager menusManager = getSupportFragmentManager();
                FragmentTransaction menusTransaction = menusManager.beginTransaction();
                if (myInformation != null) {
                    menusTransaction.hide(myInformation);
                }
                if (cyclingFragment != null) {
                    menusTransaction.hide(cyclingFragment);
                }
                if (moreInformation == null) {
                    moreInformation = new MoreInformationFragment();
                    menusTransaction.add(R.id.main_content, moreInformation).addToBackStack(null);
                } else {
                    menusTransaction.show(moreInformation);
                }
                menusTransaction.commit();
                // The guide button is hidden on this tab; the home tab case does not show it
                // again, only showButton does.
                green_hands.setVisibility(View.GONE);
                menus_information.setBackgroundResource(R.drawable.gongduo_s);
                cycling.setBackgroundResource(R.drawable.zhuye_n);
                my_information.setBackgroundResource(R.drawable.personal_n);
                break;
            case R.id.my_information:// 个人信息界面
                FragmentManager fManager = getSupportFragmentManager();
                FragmentTransaction fTransaction = fManager.beginTransaction();
                if (cyclingFragment != null) {
                    fTransaction.hide(cyclingFragment);
                }
                if (moreInformation != null) {
                    fTransaction.hide(moreInformation);
                }
                if (myInformation == null) {
                    myInformation = new MyInformationFragment();
                    fTransaction.add(R.id.main_content, myInformation).addToBackStack(null);
                } else {
                    fTransaction.show(myInformation);
                }
                fTransaction.commit();
                menus_information.setBackgroundResource(R.drawable.gongduo_n);
                cycling.setBackgroundResource(R.drawable.zhuye_n);
                my_information.setBackgroundResource(R.drawable.personal_s);
                green_hands.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up the buttons, and initView must run
        // before initEvent, which attaches listeners to them.
        setContentView(R.layout.activity_main);
        mContext = this;
        ImageLoaderUtil.initImageLoader(this);
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending message 1 so ScanTradition cannot run on a destroyed activity, then
        // unregisters the listener added in initView.
        handler.removeMessages(1);
        QBlueToothManager.getInstance().removeBluetoothListener(onBluetoothListener);
    }

    // 这里实现再点一下退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled and consumed; repeats from a held key
        // and all other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            exitBy2Click(); // 调用双击退出函数
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the static isHidden flag in HttpUrlFormat each time this activity comes to the
        // foreground.
        HttpUrlFormat.isHidden = false;
    }

    public void restartApp() { //重启应用
        // Builds the launch intent for this app's own package from the application object. It
        // starts it with FLAG_ACTIVITY_CLEAR_TOP, so activities above the launch activity in its
        // task are cleared.
        Intent intent = MyApplication.myApplication.getPackageManager().getLaunchIntentForPackage(MyApplication.myApplication.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MyApplication.myApplication.startActivity(intent);
    }
}
