/*
 * Runs a two-step account registration screen: the user asks for a code for an account identifier,
 * verifies that code, and then the same screen switches to a password section that creates the
 * account. The auth code button leads to gainAuthcode, which first calls checkLogin and asks
 * registCode for a code only when the server answers NOTREGISTER. The save button calls verifyCode
 * while the identifier section is visible and registerAccount once the password section is shown.
 * The busy flag btn_reflash_statu, the captured identifier userCell and userPassword are shared
 * across these steps and their asynchronous callbacks. On success the user fields go to the
 * "userInfo" preferences, HaveLogin goes to "vehicleMessage", and DeviceDiscoverActivity opens;
 * back and rollback actions return to UserLogin.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.request.param.HttpParam;
import com.litesuits.http.response.Response;
import com.melmera.speed.management.http.HttpManager;
import com.melmera.speed.management.model.Status;
import com.melmera.speed.management.model.status1;
import com.melmera.speed.management.sccss.ui.discover.DeviceDiscoverActivity;
import com.melmera.speed.management.utils.CodeFormat;
import com.melmera.speed.management.utils.Constants;
import com.melmera.speed.management.utils.Filtration;
import com.melmera.speed.management.utils.MD5Util;
import com.melmera.speed.management.utils.StringEx;
import com.melmera.speed.management.utils.Xutils;
import com.melmera.speed.management.utils.begData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class registerUser extends Activity implements View.OnClickListener {
    private final String TAG = "registerUser";
    /**
     * Busy flag set when a request starts and cleared on validation failure or on most server
     * replies; gainAuthcode refuses to start while it is true, so repeated taps cannot fire
     * overlapping code requests.
     */
    private boolean btn_reflash_statu = false;
    private EditText mobile_numbere_data, auth_code_data;
    private EditText nickname_data, register_password_data;
    private Button register_rollback, auth_code_button, save_button_skip;
    private LinearLayout cell_phone_number, nickname,linear_rollback;
    private TextView count_down;
    /**
     * Countdown shown in count_down after a code is requested; gainAuthcode cancels it and clears
     * the text when the account already exists.
     */
    private MyCount codeTimer;
    private Context mContext;
    /**
     * Plain password kept between registerAccount and its callback, where it is hashed again
     * before storing.
     */
    private String userPassword;

    private int userType = -1;
    /**
     * Preferences file "vehicleMessage", where a successful registration sets HaveLogin to true.
     */
    private SharedPreferences sharedPreferencess;
    private CodeFormat codeFormat = null;
    /**
     * Identifier captured when a code is requested; verifyCode compares the current field against
     * it, so a code is checked only for the identifier it was sent to, or when no code was
     * requested in this session.
     */
    private String userCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registeruser_activity);
        mContext = this;
        sharedPreferencess = getSharedPreferences("vehicleMessage", Context.MODE_PRIVATE);
        // initWidget must run before initEvent, because initEvent attaches listeners and filters
        // to the views that initWidget looks up; reversed, those fields would still be null.
        initWidget();
        initEvent();
    }

    private void initEvent() {
        /*****设置控件倒计时********************************************************/
        codeTimer = new MyCount(50000, 1000);
        // mhandler is passed here so CodeFormat can post SPECIFIC_SYMBOLS messages back to this
        // screen's toast.
        codeFormat = new CodeFormat(mContext, mhandler);
        register_rollback.setOnClickListener(this);
        auth_code_button.setOnClickListener(this);
        save_button_skip.setOnClickListener(this);
        linear_rollback.setOnClickListener(this);
        // Each inserted chunk is first passed through CodeFormat.stringFilter with mode 3, and a
        // changed result replaces the chunk; if Filtration.isCN then reports Chinese, returning ""
        // drops the whole insertion and a toast explains why, otherwise the possibly filtered
        // chunk is inserted.
        nickname_data.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String str = CodeFormat.stringFilter(source.toString(), 3);
                if (!source.toString().equals(str)) {
                    source = str;
                }
                if (Filtration.isCN(source.toString())) {
                    Toast.makeText(mContext, R.string.could_not_input_chinese, Toast.LENGTH_LONG).show();
                    return "";
                } else {
                    return source;
                }
            }
        }});
        // Applies the same filtering and Chinese-input rejection as the first password field, so
        // both entries follow identical character rules and can be compared.
        register_password_data.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String str = CodeFormat.stringFilter(source.toString(), 3);
                if (!source.toString().equals(str)) {
                    source = str;
                }
                if (Filtration.isCN(source.toString())) {
                    Toast.makeText(mContext, R.string.could_not_input_chinese, Toast.LENGTH_LONG).show();
                    return "";
                } else {
                    return source;
                }

            }
        }});

    }

    /**
     * Handles messages posted from CodeFormat on the main thread; only Constants.SPECIFIC_SYMBOLS
     * produces a toast, and any other what value is ignored.
     */
    private final Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 输入了特殊字符
                case Constants.SPECIFIC_SYMBOLS:
                    Toast.makeText(mContext, R.string.could_not_input_specific_symbol, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /***
     * 初始化控件
     ********************************************************/
    private void initWidget() {
        // Every id must exist in registeruser_activity, otherwise findViewById returns null and
        // the first use in initEvent or onClick fails.
        mobile_numbere_data = (EditText) findViewById(R.id.mobile_numbere_data);
        auth_code_data = (EditText) findViewById(R.id.auth_code_data);
        nickname_data = (EditText) findViewById(R.id.nickname_data);
        register_password_data = (EditText) findViewById(R.id.register_password_data);
        register_rollback = (Button) findViewById(R.id.register_rollback);
        auth_code_button = (Button) findViewById(R.id.auth_code_button);
        save_button_skip = (Button) findViewById(R.id.save_button_skip);
        cell_phone_number = (LinearLayout) findViewById(R.id.cell_phone_number);
        nickname = (LinearLayout) findViewById(R.id.nickname);
        linear_rollback = (LinearLayout) findViewById(R.id.linear_rollback);
        count_down = (TextView) findViewById(R.id.count_down);
    }

    /**
     * Countdown that writes the remaining whole seconds into count_down on each tick and clears
     * the text when time runs out.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            count_down.setText("");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            count_down.setText(millisUntilFinished / 1000 + "s");
        }
    }

    /**
     * Both rollback ids lead to the same action: open UserLogin and finish this screen so it is
     * not left on the back stack.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_rollback:
                startActivity(new Intent(mContext, UserLogin.class));
                finish();
                break;
            case R.id.linear_rollback:
                startActivity(new Intent(mContext, UserLogin.class));
                finish();
                break;
            case R.id.auth_code_button:
                // checklogin runs first, then gainAuthcode performs the checks and network calls.
                checklogin();
                gainAuthcode();
                break;
            case R.id.save_button_skip:
                // The current step is chosen by visibility: while cell_phone_number is shown the
                // click verifies the code, and once verifyCode has hidden it and shown nickname,
                // the same click registers the account.
                if (cell_phone_number.getVisibility() == View.VISIBLE) {
                    // Both fields filled leads to verifyCode; otherwise an empty identifier is
                    // reported before an empty code, so with both empty only the identifier toast
                    // appears.
                    if (!TextUtils.isEmpty(auth_code_data.getText().toString()) &&
                            !TextUtils.isEmpty(mobile_numbere_data.getText().toString())
                            ) {//验证号码与手机号码
                        verifyCode();
                    } else if (TextUtils.isEmpty(mobile_numbere_data.getText().toString())) {
                        Toast.makeText(mContext, R.string.number_unable_empty, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (TextUtils.isEmpty(auth_code_data.getText().toString())) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.reminder)
                                .setMessage(R.string.auth_code_vacancy)
                                .setNegativeButton(R.string.confirm, null).show();
                        return;
                    }
                } else if (nickname.getVisibility() == View.VISIBLE) {
                    //注册
                    registerAccount();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event, with repeat count 0, is handled: it goes to UserLogin and
        // returns true to consume the key; every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            startActivity(new Intent(mContext, UserLogin.class));
            finish();
            return true;
        } else {
            return false;
        }
    }

    private void checklogin() {
    }

    private void enroll(begData data) {
        HttpManager.getInstance(mContext).sendHttpRequest("http://203.0.113.10:9050/v1/account/buildUserInfo",
                HttpMethod.Post, data, new HttpManager.HttpResult() {
            private String DeviceId;
            private String UserEmail;
            private int age;
            private int id;
            private String issuccess;
            private String nickname;
            private String phoneString;
            private String pwdString;
            private boolean sex;

            @Override
            public void failed(int errorCode) {
                Toast.makeText(mContext, R.string.registration_failed, Toast.LENGTH_SHORT).show();
                btn_reflash_statu = false;
            }

            @Override
            public void success(Response response) {
                String result = response.getString();
                btn_reflash_statu = false;
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                int code = response.getHttpStatus().getCode();
                Log.e(TAG, "--------Response.register-->>" + result.length());
                Log.e(TAG, "--------getCode-->>" + code);
                String decoded = StringEx.decodeUtf8(result);
                try {
                    JSONObject jsonObject = new JSONObject(decoded);
                    issuccess = jsonObject.getString("IsSuccess");
                    if (!TextUtils.equals(issuccess, "false")) {
                        id = jsonObject.getJSONObject("Data").getInt("UserId");
                        phoneString = jsonObject.getJSONObject("Data").getString("Phone");
                        pwdString = jsonObject.getJSONObject("Data").getString("Pwd");
                        nickname = jsonObject.getJSONObject("Data").getString("Nickname");
                        age = jsonObject.getJSONObject("Data").getInt("Age");
                        sex = jsonObject.getJSONObject("Data").getBoolean("Sex");
                        UserEmail = jsonObject.getJSONObject("Data").getString("UserEmail");
                        DeviceId = jsonObject.getJSONObject("Data").getString("DeviceId");
                        SharedPreferences.Editor edit = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
                        edit.putString("userPhone", userCell);
                        edit.putString("userPwd", MD5Util.encrypt(userPassword));
                        edit.putInt("UserId", id);
                        edit.putString("userNickname", nickname);
                        edit.putBoolean("userSex", sex);
                        edit.putInt("userAge", age);
                        edit.putString("userUserEmail", UserEmail);
                        edit.putString("userDeviceId", DeviceId);
                        edit.commit();
                        startActivity(new Intent(mContext, MainActivity.class));
                        Toast.makeText(mContext, R.string.registration_succeed, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(mContext, R.string.registration_failed, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取认证码*****
     */
    private void gainAuthcode() {
        // Guard against a second tap while a check or code request is still pending.
        if (btn_reflash_statu) {
            Toast.makeText(mContext, R.string.is_gain_auth_code, Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag is raised before validation, so each early return below must lower it again, or
        // later taps would be refused forever.
        btn_reflash_statu = true;
        userCell = mobile_numbere_data.getText().toString();
        if (TextUtils.isEmpty(userCell)) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.number_unable_empty)
                    .setNegativeButton(R.string.confirm, null).show();
            btn_reflash_statu = false;
            return;
        } else if (!CodeFormat.isEmail(userCell)) {
            Toast.makeText(mContext, R.string.isEmail, Toast.LENGTH_SHORT).show();
            btn_reflash_statu = false;
            return;
        } else {
            userType = 1;
        }
        // The countdown starts before the server replies, so it also runs for an account that
        // turns out to be registered until the reply cancels it.
        codeTimer.start();// 开始计时
        final Map<String, String> params = new HashMap<>();
        // The same final map is reused by the nested registCode request, so both calls carry the
        // identical login_ value.
        params.put("login_", userCell);
        Xutils.getInstance().get("http://203.0.113.10:9050/v1/account/checkLogin", params, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                // The flag is cleared on the checkLogin reply, before registCode answers, so a new
                // tap is accepted while the code request is still in flight.
                btn_reflash_statu = false;
                Gson gson = new Gson();
                status1 loginCheck = gson.fromJson(result, status1.class);
                // Any Data value other than "NOTREGISTER" is treated as an existing account: the
                // timer stops, its text is cleared, and no code is requested.
                if (!loginCheck.getData().equals("NOTREGISTER")) {
                    codeTimer.cancel();
                    count_down.setText("");
                    Toast.makeText(mContext, R.string.account_registered, Toast.LENGTH_SHORT).show();
                } else {
                    Xutils.getInstance().get("http://203.0.113.10:9050/v1/account/registCode", params, new Xutils.XCallBack() {
                        @Override
                        public void onResponse(String result) {
                            status1 codeStatus = new Gson().fromJson(result, status1.class);
                            // Only status 0 produces feedback, showing the server's message; any
                            // other status leaves the running countdown as the only sign that a
                            // code was sent.
                            if (codeStatus.getStatus() == 0) {
                                Toast.makeText(mContext, codeStatus.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable ex) {
                            Toast.makeText(mContext, R.string.gain_failure, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, R.string.gain_failure, Toast.LENGTH_SHORT).show();
                btn_reflash_statu = false;
            }
        });
    }

    /**
     * 注册
     *****
     */
    private void registerAccount() {
        // Flag raised for the registration request; every validation failure below lowers it
        // again.
        btn_reflash_statu = true;
        String handsetModel = android.os.Build.MODEL;
        String handsetVersion = android.os.Build.VERSION.RELEASE;
        String register_password = register_password_data.getText().toString();
        // The first password entry is read from nickname_data and the confirmation from
        // register_password_data; both must be non-empty and equal, e.g. "abc1" and "abc2" show
        // the password_not_match dialog.
        userPassword = nickname_data.getText().toString();
        userCell = mobile_numbere_data.getText().toString();
        if (TextUtils.isEmpty(userCell)) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.number_unable_empty)
                    .setNegativeButton(R.string.confirm, null).show();
            btn_reflash_statu = false;
            return;
        } else if (TextUtils.isEmpty(userPassword) ||
                TextUtils.isEmpty(register_password)) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.password_unable_empty)
                    .setNegativeButton(R.string.confirm, null).show();
            btn_reflash_statu = false;
            return;
        } else if (!TextUtils.equals(userPassword, register_password)) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.password_not_match)
                    .setNegativeButton(R.string.confirm, null).show();
            btn_reflash_statu = false;
            return;
        } else {
            // Only the identifier and the MD5Util.encrypt hash of the password are posted; the
            // plain password stays in userPassword.
            Map<String, String> map = new HashMap<>();
            map.put("login_", userCell);
            map.put("password_", MD5Util.encrypt(userPassword));
            Xutils.getInstance().post("http://203.0.113.10:9050/v1/account/buildUserInfo", map, new Xutils.XCallBack() {
                @Override
                public void onResponse(String result) {
                    Gson gson = new Gson();
                    Status builduser = gson.fromJson(result, Status.class);
                    // Status 1 means the account was created: the returned user fields, token,
                    // avatar URL and creation time are written to "userInfo" together with the
                    // identifier and the password hash.
                    if (builduser.getStatus() == 1) {
                        SharedPreferences.Editor edit1 = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
                        edit1.putString("userPhone", userCell);
                        edit1.putString("userPwd", MD5Util.encrypt(userPassword));
                        edit1.putInt("UserId", builduser.getData().getId_());
                        edit1.putString("userNickname", builduser.getData().getNickname_());
                        edit1.putInt("userSex", builduser.getData().getSex_());
                        edit1.putInt("userAge", builduser.getData().getAge_());
                        edit1.putString("userUserEmail", builduser.getData().getEmail_());
                        edit1.putString("token", builduser.getData().getToken_());
                        edit1.putString("userIconUrl", builduser.getData().getHeader_img_());
                        edit1.putString("CreateTime", builduser.getData().getCreate_time_());
                        // HaveLogin lives in the separate "vehicleMessage" file, so it is written
                        // through its own editor; both apply calls save asynchronously.
                        sharedPreferencess.edit().putBoolean("HaveLogin", true).apply();
                        edit1.apply();
                        // This screen is finished after DeviceDiscoverActivity starts, so back
                        // from there does not return to registration.
                        startActivity(new Intent(mContext, DeviceDiscoverActivity.class));
                        finish();
                    } else if (builduser.getStatus() == 0) {
                        // Status 0 shows the server's message and lowers the busy flag so the user
                        // can correct the input and retry.
                        Toast.makeText(mContext, builduser.getMessage(), Toast.LENGTH_SHORT).show();
                        btn_reflash_statu = false;
                    }
                }

                @Override
                public void onError(Throwable ex) {
                    Toast.makeText(mContext, R.string.registration_failed, Toast.LENGTH_SHORT).show();
                    btn_reflash_statu = false;
                }
            });
        }
    }

    /**
     * 手机注册*****
     */
    public class Phone implements HttpParam {
        private final String Phone;
        private final String Pwd;
        private final String DeviceType;
        private String OptType;

        /**
         * 构造函数
         *
         * @param Phone      手机号或叫用户名
         * @param Pwd        密码
         * @param DeviceType 设备类型
         */
        public Phone(String Phone, String Pwd, String DeviceType,
                     int OptType) {
            this.Phone = Phone;
            this.Pwd = Pwd;
            this.DeviceType = DeviceType;
        }
    }

    /**
     * 邮箱注册*****
     */
    public class UserEmail implements HttpParam {
        private final String UserEmail;
        private final String Pwd;
        private final String DeviceType;
        private String OptType;

        /**
         * @param UserEmail  邮箱账号
         * @param Pwd        密码
         * @param DeviceType 设备类型
         */
        public UserEmail(String UserEmail, String Pwd, String DeviceType,
                         int OptType) {
            this.UserEmail = UserEmail;
            this.Pwd = Pwd;
            this.DeviceType = DeviceType;
        }
    }

    private void verifyCode() {
        btn_reflash_statu = true;
        String phone = mobile_numbere_data.getText().toString();
        String code = auth_code_data.getText().toString();
        if (TextUtils.isEmpty(userCell) || TextUtils.equals(userCell, phone)) {
            btn_reflash_statu = true;
            final Map<String, String> map = new HashMap<>();
            map.put("login_", phone);
            map.put("code_", code);
            // Posts the identifier and the typed code; the reply decides whether the password step
            // opens.
            Xutils.getInstance().post("http://203.0.113.10:9050/v1/account/checkRegistCode", map, new Xutils.XCallBack() {
                @Override
                public void onResponse(String result) {
                    Status status = new Gson().fromJson(result, Status.class);
                    // Status 1 hides the identifier section, shows the password section and
                    // relabels the save button, so the next save click reaches registerAccount.
                    if (status.getStatus() == 1) {
                        cell_phone_number.setVisibility(View.GONE);
                        nickname.setVisibility(View.VISIBLE);
                        save_button_skip.setText(R.string.matriculation);
                    } else if (status.getStatus() == 0) {
                        // Status 0 keeps the identifier section visible, shows the server's reason
                        // and lowers the busy flag so a corrected code can be sent.
                        Toast.makeText(mContext, status.getMessage(), Toast.LENGTH_SHORT).show();
                        btn_reflash_statu = false;
                    }
                }

                @Override
                public void onError(Throwable ex) {
                    // A network or parsing error is printed and reported as a registration
                    // failure; the screen stays on the identifier section.
                    ex.printStackTrace();
                    Toast.makeText(mContext, R.string.registration_failed, Toast.LENGTH_SHORT).show();
                    btn_reflash_statu = false;
                }
            });
        } else {
            Toast.makeText(mContext, R.string.verify_failure, Toast.LENGTH_SHORT).show();
            btn_reflash_statu = false;
        }
    }
}
