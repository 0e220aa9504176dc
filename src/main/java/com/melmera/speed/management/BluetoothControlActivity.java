/*
 * Drives a vehicle over Bluetooth with an on-screen joystick and shows the speed, battery and
 * average-speed values it reports. Stored values seed the labels. A 600 ms timer writes a fixed
 * frame with both axis bytes at 00 while isorder is true, and touching the control dot sets
 * isorder false so a 100 ms loop calls sendPosition. sendPosition turns the finger's offset from
 * the dot's starting center into signed X and Y bytes scaled to the big circle, adds a checksum
 * and writes the frame through QBlueToothManager. Layout sizes come from post() callbacks started
 * in initData, and incoming hex frames arrive through gainData to be parsed.
 */
package com.melmera.speed.management;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melmera.speed.management.http.HttpUrlFormat;
import com.melmera.speed.management.sccss.buletooth.QBlueToothManager;
import com.melmera.speed.management.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BluetoothControlActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG="BluetoothControlActivity";
    private LinearLayout rollback_layout;
    private Button rollback;
    private Context mContext;
    private final int SCAN_RESULT_TOAST=10;
    private final int DATA_TOAST=12;
    private DecimalFormat myformat;
    /**
     * 剩余电量
     */
    private TextView residue_electric_quantity;
    /**
     * 近期平均时速的数据
     */
    private TextView average_speed_per_hour_data;
    /**
     * 最大速度的数据
     */
    private TextView maximum_speed_data;
    /**
     * 近期平均时速单位
     */
    private TextView average_speed_per_hour_unit;
    /**
     * 实时速度单位
     */
    private TextView real_time_speed_unit;
    /**
     * 实时速度的数据
     */
    private TextView real_time_speed_data;
    /**
     * 坐标偏移量
     */
    private int mx;
    private int my;
    /**
     * X坐标
     */
    private float x;
    /**
     * Y坐标
     */
    private float y;
    /**
     * 控制点
     */
    private ImageView control_dot;
    /**
     * 小控制点偏移量
     */
    private int controlOffsetX;
    private int controlOffsetY;
    /**
     * 相对于窗口的坐标
     */
    private int[] position =new int[2];
    private int[] location =new int[2];
    private int[] positions =new int[2];
    private int[] pos =new int[2];
    /**
     * 小控制点初始位置(窗口坐标)
     */
    private int conX;
    private int conY;
    /**
     * 小控制点中心点X坐标
     */
    private int	controlCenterX;
    /**
     * 小控制点中心点Y坐标
     */
    private int  controlCenterY;
    /**
     * 控制点的半宽和半高
     */
    private int controlwidth;
    private int controlhigth;
    /**
     * 大圆点的圆心坐标
     */
    private int bluetoothHalfWidth;
    private int bluetoothHalfHeight;
    private FrameLayout bluetooth;
    /**
     * Latest raw screen coordinates of the finger, set on down and on every move; the 100 ms loop
     * reads them in sendPosition, so each frame follows the finger at that tick, not the dot's
     * drawn position.
     */
    private float touchRawY;
    private float touchRawX;
    private int radius;
    /**
     * 初始控制点的边界
     */
    private int centerLeft;
    private int centerRight;
    private int centerTop;
    private int centerBottom;
    /**
     * Window position of the dot's top-left corner before any drag; it stays at 1 until the post()
     * callback in gainCoord measures the dot.
     */
    private float controlWindowX=1;
    private float controlWindowY=1;
    private SeekBar progress_bar;
    /**
     * Dial value from the SeekBar, 0.0 to 20.0, compared with threshold before frames for the
     * up-right direction are written.
     */
    private float maxSpeed=3.0f;
    private SharedPreferences sharedPreferences;
    /**
     * 阀值(临界值)
     */
    private float threshold=0.0f;
    /**
     * Last X+Y hex pair computed by sendPosition, e.g. 3f20; a tick that yields the same pair
     * writes nothing. It is updated even when the threshold check then holds the frame back, and
     * nothing in this class clears it.
     */
    private String oldmxy="";
    private int send_0=0;
    private String unit;
    private Subscription subscribe_auto;
    /**
     * 接收新的结果后的消息
     */
    private String newCode="";
    @Override
    public int getLayoutId() {
        return R.layout.bluetoothcontrol_activity_layout;
    }

    @Override
    public void initViews() {
        HttpUrlFormat.isHidden=true;
        mContext = this;
        float scale = getResources().getDisplayMetrics().density;
        real_time_speed_data = (TextView) findViewById(R.id.real_time_speed_data);
        rollback = (Button) findViewById(R.id.rollback);
        average_speed_per_hour_unit = (TextView)findViewById(R.id.average_speed_per_hour_unit);
        real_time_speed_unit = (TextView)findViewById(R.id.real_time_speed_unit);
        // A missing unit falls back to Internation_unit and shows km/h; any other stored value
        // shows mp/h. Only the labels change, since incoming speeds are shown without conversion.
        unit = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("unit","Internation_unit");
        if(unit.equals("Internation_unit")){
            real_time_speed_unit.setText("km/h");
            average_speed_per_hour_unit.setText("km/h");
        }else {
            real_time_speed_unit.setText("mp/h");
            average_speed_per_hour_unit.setText("mp/h");
        }
        rollback_layout =(LinearLayout) findViewById(R.id.rollback_layout);
        residue_electric_quantity = (TextView)findViewById(R.id.residue_electric_quantity);
        average_speed_per_hour_data = (TextView)findViewById(R.id.average_speed_per_hour_data);
        maximum_speed_data = (TextView)findViewById(R.id.maximum_speed_data);
        progress_bar =(SeekBar) findViewById(R.id.progress_bar);
        control_dot = (ImageView)findViewById(R.id.control_dot);
        bluetooth =(FrameLayout) findViewById(R.id.bluetooth);
        sharedPreferences = getSharedPreferences("vehicleMessage", Context.MODE_PRIVATE);
        // Keys 20, 33 and 30 are read as the battery, average-speed and real-time-speed text, with
        // defaults until something is stored; Float.parseFloat below throws if key 30 holds
        // non-numeric text.
        residue_electric_quantity.setText(sharedPreferences.getString("20","0%"));
        average_speed_per_hour_data.setText(sharedPreferences.getString("33","0"));
        // The threshold compared with maxSpeed in sendPosition is read from the same stored key as the
        // real-time speed text.
        threshold =Float.parseFloat(sharedPreferences.getString("30","0"));
        real_time_speed_data.setText(sharedPreferences.getString("30","0"));
        // Every 600 ms, on the main thread, writes the frame whose X and Y bytes are 00 while
        // isorder is true, so an idle joystick keeps sending zero axes. Its checksum 6C follows
        // the rule in sendPosition: 0xFF+0x55+0x16+0x02 = 364, and 364 mod 256 = 108 = 0x6C.
        subscribe_auto=Observable.interval(600,TimeUnit.MILLISECONDS,Schedulers.io()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (isorder) {
                            QBlueToothManager.getInstance().write(CodeFormat1.hexStringToBytes("FF55160200006C"));
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the interval, which would otherwise keep writing frames after the
        // activity is gone.
        super.onDestroy();
        send_0 = 0;
        if (subscribe_auto != null) {
            subscribe_auto.unsubscribe();
        }
        if (subscribe_auto2 != null) {
            subscribe_auto2.unsubscribe();
        }
    }

    @Override
    public void bindEvents() {
        rollback.setOnClickListener(this);
        rollback_layout.setOnClickListener(this);
        // setProgress runs before the listener is attached, so onProgressChanged does not fire for
        // the initial 30 and maxSpeed keeps its 3.0f default until the dial is moved.
        progress_bar.setMax(200);
        progress_bar.setProgress(30);
        progress_bar.setOnSeekBarChangeListener(seekListener);
        control_dot.setOnTouchListener(new ImageViewOnTouchListener());
        getResources().getDisplayMetrics();
        // One decimal place, e.g. 12.34 becomes 12.3; analysisBluetooth needs this formatter for
        // speed and average frames.
        if(myformat==null){
            myformat = new DecimalFormat("0.0");
        }
    }
    /**
     * 用于寻找试颗圆点的中心点，和移动后偏移量的求取
     */
    @Override
    public void initData() {
        gainCoord();
    }

    private String str_hexx,str_hexy;
    /**
     * True means idle: the 600 ms timer writes zero frames and sendOrder() stops re-posting.
     * ACTION_DOWN sets it false; up, cancel, second-finger events, onPause and onResume set it
     * true.
     */
    private boolean isorder=true;
    /**
     * This loops by re-posting itself every 100 ms while isorder is false. Setting isorder to true
     * (finger up, cancelled gesture, second finger, pause, resume) stops it after the pending tick.
     */
    private void sendOrder(){
        // Each ACTION_DOWN calls this; new Handler() binds to the main thread's looper, where
        // touch events arrive, so sendPosition runs on the UI thread.
        if(!isorder) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                        sendPosition();
                        sendOrder();
                }
            },100);
        }
    }
    /**
     * 速度旋钮
     */
    private SeekBar.OnSeekBarChangeListener seekListener=new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0..200 maps to 0.0..20.0. The initial progress of 30 gives 3.0, which
            // matches the default of maxSpeed.
            maxSpeed = progress/10f;
            maximum_speed_data.setText(String.valueOf(maxSpeed));
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    //发送控制蓝牙的位置坐标
    private void sendPosition() {
        //圆的半径
        float a = bluetoothHalfWidth-controlwidth;
        float b =  bluetoothHalfHeight-controlhigth;
        //X方向上的速度
        float x = touchRawX-this.controlWindowX-controlwidth;
        //Y方向上的速度
        float y = touchRawY-this.controlWindowY-controlhigth;
        //X速度的映射pixelx
        int pixelX;
        //Y速度的映射pixely
        int pixelY;

        //X坐标在0~127的比例
        float mx = (float) (127.0/a);
        //Y坐标在0~127的比例
        float my = (float) (127.0/b);

        // Clamping to ±a keeps pixelX within -127..127.
        if(Math.abs(x)>a&&x>0){
            x = a;
        }else if(Math.abs(x)>a&&x<0){
            x = -a;
        }
        // Y is clamped and negated, so a finger above the center (negative screen offset) gives a
        // positive pixelY; e.g. y = -200 with b = 120 becomes 120, giving 127.
        if(Math.abs(y)>b&&y>0){
            y = -b;
        }else if (Math.abs(y)>b&&y<0) {
            y = b;
        }else {
            y = -y;
        }
        //要发送的X速度
        pixelX = (int) (mx*x);
        //要发送的Y速度
        pixelY= (int) (my*y);
        String str_hex=null;
        // Each branch keeps the last two hex digits as one byte. Positives are left-padded, e.g. 5
        // → 005 → 05; for negatives Integer.toHexString already returns eight two's-complement
        // digits, e.g. -63 → ffffffc1 → c1, so the prefix never shows. The four branches cover
        // every sign pair, so both strings are always set.
        if (pixelX>=0&&pixelY>=0) {
            // Y
            str_hex = "00"+Integer.toHexString(pixelY);
            str_hex =str_hex.substring(str_hex.length()-2,str_hex.length());
            str_hexy =str_hex;
            //X
            str_hex ="00"+Integer.toHexString(pixelX);
            str_hex   =str_hex.substring(str_hex.length()-2,str_hex.length());
            str_hexx =str_hex;
        }else if(pixelX<0&&pixelY>=0){
            // Y
            str_hex = "00"+Integer.toHexString(pixelY);
            str_hex =str_hex.substring(str_hex.length()-2,str_hex.length());
            str_hexy =str_hex;
            //X
            str_hex ="ff"+Integer.toHexString(pixelX);
            str_hex   =str_hex.substring(str_hex.length()-2,str_hex.length());
            str_hexx =str_hex;

        }else if(pixelX<0&&pixelY<0){
            // Y
            str_hex = "ff"+Integer.toHexString(pixelY);
            str_hex =str_hex.substring(str_hex.length()-2,str_hex.length());
            str_hexy =str_hex;
            //X
            str_hex ="ff"+Integer.toHexString(pixelX);
            str_hex   =str_hex.substring(str_hex.length()-2,str_hex.length());
            str_hexx =str_hex;
        }else if(pixelX>=0&&pixelY<0){
            // Y
            str_hex = "ff"+Integer.toHexString(pixelY);
            str_hex =str_hex.substring(str_hex.length()-2,str_hex.length());
            str_hexy =str_hex;
            //X
            str_hex ="000"+Integer.toHexString(pixelX);
            str_hex   =str_hex.substring(str_hex.length()-2,str_hex.length());
            str_hexx =str_hex;
        }
        String newcode=str_hexx+str_hexy;
        // A finger held still therefore sends only its first frame, while the 100 ms loop keeps
        // ticking.
        if(oldmxy.equals(newcode)){
            return;
        }else {
            oldmxy=newcode;
        }
        //校验和：包头 FF 55 16 02 各字节之和
        int headerSum=0xff+0x55+0x16+0x02;
        int checksum=0;
        String hexX = newcode.substring(0, 2);  //X
        String hexY = newcode.substring(2, 4);  //Y
        int byteX = Integer.valueOf(hexX, 16);
        int byteY = Integer.valueOf(hexY, 16);
        checksum = (headerSum + byteX + byteY) % 256;
        // Left-pads to two digits, e.g. 0xc becomes 0c.
        String paddedChecksum = "0"+Integer.toHexString(checksum);
        String checksumHex = paddedChecksum.substring(paddedChecksum.length()-2,paddedChecksum.length());
        String cmd = "FF551602"+newcode+checksumHex;
        // When both axes are positive, the frame goes out only while threshold is below the dial
        // value maxSpeed. Frames for every other direction are always written.
        if (pixelX > 0 && pixelY > 0) {
            if (threshold < maxSpeed) {
                    sendOrder(cmd);
            }
        }else {
            sendOrder(cmd);
        }
        LogUtils.e("Locations", x+"----"+y+">>>"+pixelX+"---"+pixelY+"..."+newcode+"  "+cmd);
    }

    private void sendOrder(String str_hex) {
        QBlueToothManager.getInstance().write(CodeFormat1.hexStringToBytes(str_hex));
    }

    private Subscription subscribe_auto2;
    /**
     * 用于寻找试颗圆点的中心点，和移动后偏移量的求取
     */
    private void gainCoord() {
        //获取大圆点的圆心坐标
        bluetooth.post(new Runnable() {
            @Override
            public void run() {
                //大圆点的圆心坐标
                bluetoothHalfWidth = bluetooth.getMeasuredWidth() / 2;
                bluetoothHalfHeight = bluetooth.getMeasuredHeight() / 2;
            }
        });
        //获取初始控制点的中心点坐标
        control_dot.post(new Runnable() {
            @Override
            public void run() {
                // Code in post() runs after the views have been laid out, so measured sizes and
                // window positions are filled in. Until then sendPosition divides 127 by radii
                // computed from zero sizes, and controlWindowX/Y keep their initial 1.
                controlwidth = control_dot.getMeasuredWidth() / 2;
                controlhigth = control_dot.getMeasuredHeight() / 2;
                //小控制点相对导航栏下方新增的LL中的位置
                centerBottom = control_dot.getBottom();
                centerLeft = control_dot.getLeft();
                centerRight = control_dot.getRight();
                centerTop = control_dot.getTop();
                //小控制点相对于当前Activity的位置
                control_dot.getLocationInWindow(position);
                conX = position[0];
                conY = position[1];
                //小控制点相对于当前窗口的位置
                control_dot.getLocationInWindow(location);
                // sendPosition adds controlwidth and controlhigth to this corner to get the
                // starting center.
                controlWindowX = location[0];
                controlWindowY = location[1];
                //小控制点相对于屏幕的位置，大圆相对于窗口的位置
                control_dot.getLocationOnScreen(positions);
                bluetooth.getLocationInWindow(pos);
                //半径
                radius = bluetooth.getMeasuredWidth() / 2 - controlwidth;
            }
        });
    }
    private class ImageViewOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getActionMasked strips the pointer index, so ACTION_POINTER_DOWN and
            // ACTION_POINTER_UP match for any extra finger.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    //rawX,rawY是绝对地址（相对于手机屏幕左上角的 X坐标)，手指接触到屏幕的时候的X坐标
                    touchRawX = event.getRawX();
                    touchRawY = event.getRawY();
                    //X,Y是相对于当前View左上角的 X坐标，手指接触到屏幕的时候的X坐标
                    x = event.getX();
                    y = event.getY();
                    LogUtils.e(TAG,"x:="+x+"y:="+y);
                    // Starts the send loop; with no break this case falls through into
                    // ACTION_MOVE, where the offset is zero for this same event.
                    isorder=false;
                    sendOrder();
                    //继续执行移动的处理
                case MotionEvent.ACTION_MOVE:
                    //rawX,rawY是绝对地址（相对于屏幕左上角的X坐标)，手指在触屏上移动的X坐标
                     touchRawX = event.getRawX();
                     touchRawY = event.getRawY();
                    LogUtils.e("Location", touchRawX+"----"+touchRawY+">>>"+controlWindowX +"---"+controlWindowY+"###"+controlWindowX+"***"+controlWindowY);
                    //X,Y是相对于当前View左上角的 X坐标，手指接触到屏幕的是X坐标
                    mx = (int) (event.getX() - x);
                    my = (int) (event.getY() - y);
                    int a = bluetooth.getMeasuredWidth() / 2;
                    //确保小圆点在父容器的范围内（在大圆点的范围内）
                    //控制点相对于父控件的坐标系
                    if ((a - v.getLeft()) * (a - v.getLeft()) + (a - v.getBottom()) * (a - v.getBottom()) <= a * a && (a - v.getRight()) * (a - v.getRight()) + (a - v.getTop()) * (a - v.getTop()) <= a * a) {
                        v.layout(v.getLeft() + mx, v.getTop() + my, v.getRight() + mx, v.getBottom() + my);
                        int[] location =new int[2];
                        //移动后小控制点的坐标
                        control_dot.getLocationInWindow(location);
                        controlCenterX = location[0]+controlwidth;
                        controlCenterY = location[1]+controlwidth;
                        LogUtils.e(TAG,"-----相对当前activity-----"+location[0]+"---"+location[1]);
                    }
                    break;
                //当手指从控制点上移开后，控制点回到原位
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The stop frame is written before and after the dot snaps back to its start
                    // bounds. isorder = true ends the 100 ms loop and hands over to the 600 ms
                    // stop timer. A gesture the system cancels ends the same way.
                    QBlueToothManager.getInstance().write(CodeFormat1.hexStringToBytes("FF55160200006C"));
                    mx = 0;
                    my = 0;
                    isorder=true;
                    v.layout(centerLeft, centerTop, centerRight, centerBottom);
                    QBlueToothManager.getInstance().write(CodeFormat1.hexStringToBytes("FF55160200006C"));
                    LogUtils.e(TAG,"-----抬起-----"+position[0]+"---"+position[1]);
                    break;
                //一个手指按在屏幕上，另一个手指也接触到屏幕
                case MotionEvent.ACTION_POINTER_DOWN:
                    isorder=true;
                    QBlueToothManager.getInstance().write(CodeFormat1.hexStringToBytes("FF55160200006C"));
                    LogUtils.e(TAG,"-----如果已经有手指压在屏幕上，又有一个手指压在了屏幕上-----"+position[0]+"---"+position[1]);
                    break;
                //有手指离开屏幕，但任然有手指留在屏幕上
                case MotionEvent.ACTION_POINTER_UP:
                    isorder=true;
                    QBlueToothManager.getInstance().write(CodeFormat1.hexStringToBytes("FF55160200006C"));
                    LogUtils.e(TAG,"-----有手指头离开屏幕，但还有没离开的-----"+position[0]+"---"+position[1]);
                    break;
                default:
                    break;
            }
            return true;
        }
    }
    @Override
    public void gainData(String hexString) {
        analysisBluetooth(hexString);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isorder=true;
        control_dot.layout(centerLeft, centerTop, centerRight, centerBottom);

    }

    @Override
    protected void onResume() {
        super.onResume();
        isorder=true;
        control_dot.layout(centerLeft, centerTop, centerRight, centerBottom);
    }

    /**
     * 解析蓝牙传回来多的数据
     */
    private void analysisBluetooth(String str) {
        String frameType = str.substring(0,6);
        Log.d("BluetoothControl",frameType+"     "+str);
        if (frameType.equals("FF550A")) {//实时速度
            String data = str.substring(8, str.length() - 2);
            // A value whose hex contains FF55 is ignored, so the label keeps its last text.
            if (data.contains("FF55")) return;
            Long yy = Long.valueOf(data, 16);
            float y = yy / 1000f;
            if(y==0.0f) real_time_speed_data.setText("0.0");
            real_time_speed_data.setText(myformat.format(y));
        } else if (frameType.equals("FF550D")) {//剩余电量
            String data = str.substring(8, str.length() - 2);
            if (data.contains("FF55")) return;
            // Shown as a plain percentage, e.g. 50 hex = 80 gives 80%.
            Long y =Long.valueOf(data, 16);
            residue_electric_quantity.setText(String.valueOf(y)+"%");
        } else if (frameType.equals("FF5514")) {//平均速度
            String data = str.substring(8, str.length() - 2);
            if (data.contains("FF55")) return;
            // Same scaling as the real-time speed, in double: e.g. 1388 hex = 5000 gives 5.0.
            double yy = Long.valueOf(data, 16);
            double y = yy / 1000;
            average_speed_per_hour_data.setText(myformat.format(y));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rollback_layout:
                this.finish();
                break;
            case R.id.rollback:
                this.finish();
                break;
        }
    }
}
