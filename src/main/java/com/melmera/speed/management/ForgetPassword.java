/*
 * Runs a two-stage password reset: the user enters a phone number or email, requests a code, has
 * it checked, then sets a new password. gainAuthcode asks checkLogin whether the account exists
 * before calling resetCode, while MyCount shows a seconds countdown. verifyCode calls
 * checkResetCode and, on status 1, swaps the forget_pwd panel for install_pwd, which routes the
 * next press of the shared button to modificationPwd. That method posts the MD5 of the new
 * password, stores the returned profile in "userInfo" preferences and returns to UserLogin;
 * btn_reflash_statu is shared by all three request methods.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.litesuits.http.request.param.HttpParam;
import com.melmera.speed.management.model.Status;
import com.melmera.speed.management.model.status1;
import com.melmera.speed.management.utils.CodeFormat;
import com.melmera.speed.management.utils.Constants;
import com.melmera.speed.management.utils.Filtration;
import com.melmera.speed.management.utils.MD5Util;
import com.melmera.speed.management.utils.Xutils;
import com.melmera.speed.management.utils.begData;

import java.util.HashMap;
import java.util.Map;

public class ForgetPassword extends Activity implements View.OnClickListener {

    private final String TAG = "ForgetPassword";

    private Context mContext;
    private EditText forget_password_name_data;
    private EditText auth_code_forget_data;
    private Button forget_password_rollback;
    private Button auth_code_forget_button;
    private Button forget_password_button_skip;
    private TextView count_down_forget;
    private LinearLayout password_rollback;
    private LinearLayout install_pwd;
    private LinearLayout forget_pwd;
    private EditText install_pwd_new;
    private EditText install_pwd_data;
    private String userCell;
    private MyCount codeTimer;


    /**
     * Bound to the looper of the thread that creates the activity; a message whose what equals
     * Constants.SPECIFIC_SYMBOLS shows a long toast and every other message is ignored. initEvent
     * hands this handler to CodeFormat.
     */
    private final Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.SPECIFIC_SYMBOLS:
                    Toast.makeText(mContext, R.string.could_not_input_specific_symbol, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    private CodeFormat codeFormat = null;
    private int UserId = -1;
    /**
     * Busy flag shared by gainAuthcode, verifyCode and modificationPwd: each returns early with a
     * toast while it is true, sets it before validating, and clears it on each validation failure
     * and on the server replies it handles, so a second press cannot start an overlapping request.
     */
    private boolean btn_reflash_statu = false;  // 判断验证码获取状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpassword_activity);
        mContext = this;
        initWidget();
        initEvent();
    }

    private void initEvent() {
        // 50 000 ms with 1 000 ms ticks, so the countdown label runs down from about 50s and is
        // cleared when it finishes.
        codeTimer = new MyCount(50000, 1000);
        codeFormat = new CodeFormat(mContext, mhandler);
        forget_password_rollback.setOnClickListener(this);
        auth_code_forget_button.setOnClickListener(this);
        forget_password_button_skip.setOnClickListener(this);
        password_rollback.setOnClickListener(this);

        // Filters each insertion into the new-password field: if CodeFormat.stringFilter in mode 3
        // changes the typed text, the changed text replaces it; if Filtration.isCN then reports
        // true, a toast is shown and the insertion is dropped by returning an empty string,
        // otherwise the text is kept.
        install_pwd_new.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String str = CodeFormat.stringFilter(source.toString(), 3);
                if (!source.toString().equals(str)) {
                    source = str;
                }

                if (Filtration.isCN(source.toString())) {
                    Toast.makeText(mContext, R.string.could_not_input_chinese, Toast.LENGTH_LONG).show();
                    return "";
                }

                return source;
            }
        }});

        // Same filter as the new-password field, so both entries accept the same characters before
        // modificationPwd compares them.
        install_pwd_data.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                String str = CodeFormat.stringFilter(source.toString(), 3);
                if (!source.toString().equals(str)) {
                    source = str;
                }

                if (Filtration.isCN(source.toString())) {
                    Toast.makeText(mContext, R.string.could_not_input_chinese, Toast.LENGTH_LONG).show();
                    return "";
                }

                return source;
            }
        }});
    }

    private void initWidget() {
        count_down_forget = (TextView) findViewById(R.id.count_down_forget);
        forget_password_rollback = (Button) findViewById(R.id.forget_password_rollback);
        auth_code_forget_button = (Button) findViewById(R.id.auth_code_forget_button);
        forget_password_button_skip = (Button) findViewById(R.id.forget_password_button_skip);
        password_rollback = (LinearLayout) findViewById(R.id.password_rollback);
        install_pwd = (LinearLayout) findViewById(R.id.install_pwd);
        forget_pwd = (LinearLayout) findViewById(R.id.forget_pwd);
        install_pwd_new = (EditText) findViewById(R.id.install_pwd_new);
        install_pwd_data = (EditText) findViewById(R.id.install_pwd_data);
        forget_password_name_data = (EditText) findViewById(R.id.forget_password_name_data);
        auth_code_forget_data = (EditText) findViewById(R.id.auth_code_forget_data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_rollback:
                startActivity(new Intent(mContext, UserLogin.class));
                finish();
                break;
            case R.id.forget_password_rollback:     // 返回按键
                startActivity(new Intent(mContext, UserLogin.class));
                finish();
                break;
            case R.id.auth_code_forget_button:      // 获取验证码
                gainAuthcode();
                break;
            // One button serves both stages and acts on whichever panel is visible, so verifyCode
            // must succeed before modificationPwd can be reached from here.
            case R.id.forget_password_button_skip:
                if (forget_pwd.getVisibility() == View.VISIBLE) {
                    String forgetPwdName = forget_password_name_data.getText().toString();
                    String authCodeData = auth_code_forget_data.getText().toString();
                    // Both fields filled goes straight to verifyCode; otherwise an empty account
                    // gets a toast, and only when the account is present does an empty code get a
                    // dialog.
                    if (!TextUtils.isEmpty(forgetPwdName) && !TextUtils.isEmpty(authCodeData)) {
                        verifyCode();
                    } else {
                        if (TextUtils.isEmpty(forgetPwdName)) {
                            Toast.makeText(mContext, R.string.number_unable_empty, Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(authCodeData)) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.reminder)
                                    .setMessage(R.string.auth_code_vacancy)
                                    .setNegativeButton(R.string.confirm, null)
                                    .show();
                        }
                    }
                } else if (install_pwd.getVisibility() == View.VISIBLE) {
                    modificationPwd();
                }

                break;
        }

    }

    /**
     * Validates the entered account, starts the countdown and asks the server for a reset code
     * through two chained requests.
     */
    private void gainAuthcode() {
        if (btn_reflash_statu) {
            Toast.makeText(mContext, R.string.is_gain_auth_code, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before validation so repeated taps while a dialog is open are refused; each early
        // return below clears it again.
        btn_reflash_statu = true;
        // userCell is kept for later: verifyCode compares the typed account against it and
        // modificationPwd sends it as login_.
        userCell = forget_password_name_data.getText().toString();
        if (TextUtils.isEmpty(userCell)) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.number_unable_empty)
                    .setNegativeButton(R.string.confirm, null)
                    .show();
            btn_reflash_statu = false;
            return;
        }

        if (userCell.length() == 11 && CodeFormat.judgeContent(userCell) == 1) {
            if (!CodeFormat.isPhone(userCell)) {
                Toast.makeText(mContext, R.string.isPhone, Toast.LENGTH_SHORT).show();
                btn_reflash_statu = false;
                return;
            }
        } else {
            if (!CodeFormat.isEmail(userCell)) {
                Toast.makeText(mContext, R.string.isEmail, Toast.LENGTH_SHORT).show();
                btn_reflash_statu = false;
                return;
            }
        }

        // The countdown starts before the request is sent, so it runs whatever the server answers.
        codeTimer.start();
        // 获取验证码
        Map<String, String> params = new HashMap<>();
        params.put("login_", userCell);
        Xutils.getInstance().get("http://203.0.113.1:9050/v1/account/checkLogin", params, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                // Cleared as soon as checkLogin answers, before the resetCode request completes.
                btn_reflash_statu = false;
                Gson gson = new Gson();
                status1 loginCheck = gson.fromJson(result, status1.class);
                String data = loginCheck.getData();
                // Only an account the server does not report as NOTREGISTER gets a code request; a
                // NOTREGISTER reply shows nothing further.
                if (!data.equals("NOTREGISTER")) {
                    // Reuses the same params map, so resetCode receives the login_ value that
                    // checkLogin just accepted.
                    Xutils.getInstance().get("http://203.0.113.1:9050/v1/account/resetCode", params, new Xutils.XCallBack() {
                        @Override
                        public void onResponse(String result) {
                            Gson gson = new Gson();
                            status1 codeStatus = gson.fromJson(result, status1.class);
                            // Only status 0 produces feedback, the server's message; any other
                            // status shows nothing.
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
     * Updates count_down_forget once per interval with the whole seconds remaining and empties it
     * when time runs out.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            count_down_forget.setText("");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, e.g. 49 600 ms left shows "49s".
            count_down_forget.setText(millisUntilFinished / 1000 + "s");
        }
    }

    /**
     * A first Back press (not a key repeat) returns to UserLogin and closes this screen; every
     * other key returns false without passing through super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            startActivity(new Intent(ForgetPassword.this, UserLogin.class));
            finish();
            return true;
        }
        return false;
    }

    private class PasswordParam implements HttpParam {
        final int UserId;
        final String Pwd;

        public PasswordParam(int userId, String pwd) {
            UserId = userId;
            Pwd = pwd;
        }
    }

    /**
     * Checks that both password entries are filled and equal, then posts the account from the code
     * request with the MD5 of the new password.
     */
    private void modificationPwd() {
        if (btn_reflash_statu) {
            Toast.makeText(mContext, R.string.bein_modification_pwd, Toast.LENGTH_SHORT).show();
            return;
        }

        btn_reflash_statu = true;
        final String onePwd = install_pwd_new.getText().toString();
        String confirmPwd = install_pwd_data.getText().toString();
        if (TextUtils.isEmpty(onePwd) || TextUtils.isEmpty(confirmPwd)) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.password_unable_empty)
                    .setNegativeButton(R.string.confirm, null)
                    .show();
            btn_reflash_statu = false;
            return;
        }

        // TextUtils.equals compares contents, so "abc1" and "abc1" pass while "abc1" and "abc2"
        // show the mismatch dialog.
        if (!TextUtils.equals(onePwd, confirmPwd)) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.password_not_match)
                    .setNegativeButton(R.string.confirm, null)
                    .show();
            btn_reflash_statu = false;
            return;
        }

        Map<String, String> map = new HashMap<>();
        // userCell is the account captured by the last gainAuthcode call, which verifyCode
        // required to equal the typed account when it was set.
        map.put("login_", userCell);
        map.put("password_", MD5Util.encrypt(onePwd));

        Xutils.getInstance().post("http://203.0.113.1:9050/v1/account/resetPassword", map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Status status = gson.fromJson(result, Status.class);
                // On status 1 the reply's data object is written into "userInfo" with apply, which
                // saves asynchronously, before moving to UserLogin; the flag stays set because the
                // activity finishes.
                if (status.getStatus() == 1) {
                    SharedPreferences.Editor edit = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
                    edit.putString("userPhone", userCell);
                    // The stored password is the same MD5 value that was sent, not the typed text.
                    edit.putString("userPwd", MD5Util.encrypt(onePwd));
                    edit.putInt("UserId", status.getData().getId_());
                    edit.putString("userNickname", status.getData().getNickname_());
                    edit.putInt("userSex", status.getData().getSex_());
                    edit.putInt("userAge", status.getData().getAge_());
                    edit.putString("userUserEmail", status.getData().getEmail_());
                    edit.putString("token", status.getData().getToken_());
                    edit.apply();

                    startActivity(new Intent(mContext, UserLogin.class));      //调到登录页面

                    finish();
                } else if (status.getStatus() == 0) {
                    // Status 0 shows the server's message and re-enables the button for another
                    // attempt.
                    Toast.makeText(mContext, status.getMessage(), Toast.LENGTH_SHORT).show();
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

    /**
     * Sends the typed account and code to checkResetCode; a status 1 reply reveals the password
     * panel and relabels the shared button.
     */
    private void verifyCode() {
        if (btn_reflash_statu) {
            Toast.makeText(mContext, R.string.is_verify, Toast.LENGTH_SHORT).show();
            return;
        }

        btn_reflash_statu = true;
        String account = forget_password_name_data.getText().toString();
        String code = auth_code_forget_data.getText().toString();
        // Passes when no code has been requested in this screen (userCell null or empty) or when
        // the account still equals the one the code was sent to; a changed account fails with a
        // toast.
        if (TextUtils.isEmpty(userCell) || userCell.equals(account)) {
        } else {
            Toast.makeText(mContext, R.string.verify_failure, Toast.LENGTH_SHORT).show();
            btn_reflash_statu = false;
            return;
        }

        new begData(account, code);
        Map<String, String> map = new HashMap<>();
        map.put("login_", account);
        map.put("code_", code);
        Xutils.getInstance().get("http://203.0.113.1:9050/v1/account/checkResetCode", map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Status status = gson.fromJson(result, Status.class);
                if (status.getStatus() == 1) {
                    // Switching panels here is what makes the next button press call
                    // modificationPwd instead of verifyCode.
                    forget_pwd.setVisibility(View.GONE);
                    install_pwd.setVisibility(View.VISIBLE);
                    forget_password_button_skip.setText(R.string.save_auth_code);
                    btn_reflash_statu = false;
                } else if (status.getStatus() == 0) {

                    Toast.makeText(mContext, status.getMessage(), Toast.LENGTH_SHORT).show();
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
