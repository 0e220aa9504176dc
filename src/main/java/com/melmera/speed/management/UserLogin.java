/*
 * Shows the login screen, checks that the phone and password fields are filled, and posts them to
 * the account login endpoint. On a reply status of 1 it stores the returned profile in the
 * "userInfo" preferences and opens DeviceDiscoverActivity. onCreate must run initWidget before
 * initEvent, because initEvent attaches listeners and the password filter to the views that
 * initWidget looks up. A "HaveLogin" flag, kept in the separate "vehicleMessage" preferences, lets
 * a later launch go straight to device discovery. The register and forgotten-password buttons
 * replace this screen with their own activities.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmera.speed.management.model.Status;
import com.melmera.speed.management.sccss.ui.discover.DeviceDiscoverActivity;
import com.melmera.speed.management.utils.CodeFormat;
import com.melmera.speed.management.utils.Filtration;
import com.melmera.speed.management.utils.MD5Util;
import com.melmera.speed.management.utils.Xutils;
import com.melmera.speed.management.view.ControlPasswordEditText;

import java.util.HashMap;
import java.util.Map;

public class UserLogin extends Activity implements View.OnClickListener {
    private EditText user_name_data;
    private ControlPasswordEditText login_password_data;
    private Button login_button_skip;
    private Button deactivation_font;
    private Button forget_the_password_font;
    private SharedPreferences sharedPreferencess;
    /**
     * The only message code mhandler acts on; any other what value falls to the empty default
     * branch.
     */
    public static final int SPECIFIC_SYMBOL = 100;
    private final String TAG = UserLogin.class.getSimpleName();
    /**
     * Set in onCreate to the current instance. It is static, so the handler, the input filter and
     * the network callbacks all reach it, and it always holds the UserLogin created most recently.
     */
    private static Context mContext;
    /**
     * A Handler built with no arguments binds to the constructing thread's looper, which for an
     * activity field is the main thread, so the toast is shown there.
     */
    private final Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SPECIFIC_SYMBOL:
                    Toast.makeText(mContext, R.string.could_not_input_specific_symbol, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    private CodeFormat codeFormat = null;
    /**
     * Set true when a login attempt starts, and back to false on each early return, on a status-0
     * reply and on a network error.
     */
    private boolean btn_reflash_statu = false;
    private boolean mIsShow = false;
    private void initEvent() {
        // CodeFormat receives mhandler, so mContext must already be set by onCreate when this
        // runs.
        codeFormat = new CodeFormat(mContext, mhandler);
        login_button_skip.setOnClickListener(this);
        deactivation_font.setOnClickListener(this);
        forget_the_password_font.setOnClickListener(this);
        //monitoring login_password password format, check the input format
        login_password_data.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String formatres = CodeFormat.stringFilter(source.toString(), 1);
                if (source.toString().equals(formatres) != true) {
                    source = formatres;
                }
                //judgment input the entered content whether is chinese error
                if (Filtration.isCN(source.toString()) == true) {
                    Toast.makeText(mContext, R.string.could_not_input_chinese, Toast.LENGTH_LONG).show();
                    return "";
                } else {
                    return source;
                }
            }
        }});
    }

    private void initWidget() {
        user_name_data = (EditText) findViewById(R.id.user_name_data);
        login_password_data = (ControlPasswordEditText) findViewById(R.id.login_password_data);
        login_button_skip = (Button) findViewById(R.id.login_button_skip);
        deactivation_font = (Button) findViewById(R.id.deactivation_font);
        forget_the_password_font = (Button) findViewById(R.id.forget_the_password_font);
    }

    /**
     * Reads both fields and stops at the first empty one, checking the phone before the password.
     * Otherwise it sends the request; the outcome is handled only in the callback, after this
     * method has returned.
     */
    private void loginUser() {
        btn_reflash_statu = true;
        final String userPhone = user_name_data.getText().toString();
        final String userpwd = login_password_data.getText().toString();

        if (TextUtils.isEmpty(userPhone)) {
            new AlertDialog.Builder(mContext).setTitle(R.string.reminder).setMessage(R.string.number_unable_empty)
                    .setNegativeButton(R.string.confirm, null).show();
            btn_reflash_statu = false;
            return;
        }
        if (TextUtils.isEmpty(userpwd)) {
            new AlertDialog.Builder(mContext).setTitle(R.string.reminder).setMessage(R.string.password_unable_empty)
                    .setNegativeButton(R.string.confirm, null).show();
            btn_reflash_statu = false;
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("login_", userPhone);
        // The server receives the password only in the form returned by MD5Util.encrypt, never as
        // typed.
        params.put("password_", MD5Util.encrypt(userpwd));
        Xutils.getInstance().post("http://203.0.113.10:9050/v1/account/login", params, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                // A status of 1 is success and 0 shows the server's message. Any other status
                // leaves the screen unchanged, with no message and the flag still true.
                Status status = (new Gson()).fromJson(result, Status.class);
                if (status.getStatus() == 1) {
                    // Profile values are copied field by field from the reply's data object; the
                    // stored userPwd is the encrypted form, matching what was sent.
                    SharedPreferences.Editor editor = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
                    editor.putString("userPhone", userPhone);
                    editor.putString("userPwd", MD5Util.encrypt(userpwd));
                    editor.putInt("UserId", status.getData().getId_());
                    editor.putString("userNickname", status.getData().getNickname_());
                    editor.putInt("userSex", status.getData().getSex_());
                    editor.putInt("userAge", status.getData().getAge_());
                    editor.putString("userUserEmail", status.getData().getEmail_());
                    editor.putString("token", status.getData().getToken_());
                    editor.putString("userIconUrl", status.getData().getHeader_img_());
                    editor.putString("CreateTime", status.getData().getCreate_time_());
                    // HaveLogin goes to "vehicleMessage", the file onCreate reads, not to
                    // "userInfo". Both writes are applied asynchronously.
                    sharedPreferencess.edit().putBoolean("HaveLogin", true).apply();
                    editor.apply();
                    startActivity(new Intent(mContext, DeviceDiscoverActivity.class));
                    // Finishing removes the login screen, so Back from device discovery does not
                    // return here.
                    finish();
                } else if (status.getStatus() == 0) {
                    Toast.makeText(UserLogin.mContext, status.getMessage(), Toast.LENGTH_SHORT).show();
                    btn_reflash_statu = false;
                }
            }

            @Override
            public void onError(Throwable ex) {
                // A transport failure shows a generic failure toast rather than a server message.
                Toast.makeText(UserLogin.mContext, R.string.logon_failed, Toast.LENGTH_SHORT).show();
                btn_reflash_statu = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; each of the three was registered in initEvent.
        switch (v.getId()) {
            case R.id.login_button_skip:
                loginUser();
                break;

            case R.id.deactivation_font:
                // The login screen is finished, so it is not left beneath the registration screen.
                startActivity(new Intent(mContext, registerUser.class));
                finish();
                break;
            case R.id.forget_the_password_font:
                startActivity(new Intent(mContext, ForgetPassword.class));
                finish();
                break;

            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlogin_activity_layout);
        // The "vehicleMessage" file holds the HaveLogin flag, which the check at the end of
        // onCreate reads.
        sharedPreferencess = getSharedPreferences("vehicleMessage", MODE_PRIVATE);
        // Assigned before initEvent, because CodeFormat and the filter's toasts use mContext.
        mContext = UserLogin.this;
        initWidget();
        initEvent();
        // The layout and listeners are already set up when this check runs, so a remembered login
        // still inflates the screen before leaving.
        if (sharedPreferencess.getBoolean("HaveLogin", false)) {
            startActivity(new Intent(this, DeviceDiscoverActivity.class));
            finish();
        }
    }

}
