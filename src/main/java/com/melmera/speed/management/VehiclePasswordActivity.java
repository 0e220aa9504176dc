/*
 * Changes the vehicle password in one of two modes, picked by which layout section is visible.
 * While affirm_account is shown, the save button sends the phone number and verification code to
 * the reset-code endpoint, and success swaps in the affirm_pwd section. In the other mode it
 * checks that the old, new and repeated passwords are filled and match. It then asks the server to
 * confirm the old password, and only after that posts the new one. The phone number, token and
 * serial_number come from the "userInfo" preferences, opened in initEvent, so initEvent must run
 * before any click. Both back controls simply close the screen.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

public class VehiclePasswordActivity extends Activity implements View.OnClickListener {

    private Button save_button_skip;
    private LinearLayout password_rollback;
    private Button changepassword_rollback;
    private EditText mobile_numbere_data;
    private EditText auth_code_data;
    private EditText cell_old_password_data;
    private EditText register_password_data;
    private EditText new_password;
    private EditText account_info;
    private LinearLayout affirm_account;
    private LinearLayout cell_phone_number;
    private LinearLayout affirm_pwd;
    private final String TAG = VehiclePasswordActivity.class.getSimpleName();
    /**
     * The "userInfo" store. amendVehiclePwd reads serial_number and token from it, and initEvent
     * reads the saved phone.
     */
    private SharedPreferences preferences;
    private Context mContext;
    /**
     * The phone number saved at login, or an empty string if none was stored; initEvent uses it to
     * prefill the mobile field.
     */
    private String phone;
    /**
     * Set true when a request starts, and back to false on validation failures and on most failed
     * replies.
     */
    private boolean btn_reflash_statu = false;
    private CodeFormat codeFormat = null;
    /**
     * Bound to the main thread's looper because it is built as an activity field; it only toasts
     * for Constants.SPECIFIC_SYMBOLS.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehiclepassword_activity);
        mContext = VehiclePasswordActivity.this;
        initWidget();
        initEvent();
    }

    private void initWidget() {
        mobile_numbere_data = (EditText) findViewById(R.id.mobile_numbere_data);
        auth_code_data = (EditText) findViewById(R.id.auth_code_data);
        password_rollback = (LinearLayout) findViewById(R.id.password_rollback);
        changepassword_rollback = (Button) findViewById(R.id.changepassword_rollback);
        save_button_skip = (Button) findViewById(R.id.save_button_skip);
        cell_old_password_data = (EditText) findViewById(R.id.cell_old_password_data);
        new_password = (EditText) findViewById(R.id.new_password);
        // Both new-password fields get the default typeface and a PasswordTransformationMethod, so
        // their characters show masked whatever the layout declares.
        new_password.setTypeface(Typeface.DEFAULT);
        new_password.setTransformationMethod(new PasswordTransformationMethod());
        register_password_data = (EditText) findViewById(R.id.register_password_data);
        register_password_data.setTypeface(Typeface.DEFAULT);
        register_password_data.setTransformationMethod(new PasswordTransformationMethod());
        affirm_account = (LinearLayout) findViewById(R.id.affirm_account);
        account_info = (EditText) findViewById(R.id.account_info);
        cell_phone_number = (LinearLayout) findViewById(R.id.cell_phone_number);
        affirm_pwd = (LinearLayout) findViewById(R.id.affirm_pwd);

    }

    private void initEvent() {
        // CodeFormat receives mhandler, and mContext must already be set, which onCreate does
        // before calling this.
        codeFormat = new CodeFormat(mContext, mhandler);
        password_rollback.setOnClickListener(this);
        changepassword_rollback.setOnClickListener(this);
        save_button_skip.setOnClickListener(this);
        preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // If no phone was saved, the field starts empty, and the save branch then reports the
        // missing number.
        phone = preferences.getString("userPhone", "");
        mobile_numbere_data.setText(phone);
        new_password.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Works like the login screen's filter but uses stringFilter mode 2. Changed text
                // is replaced, and text flagged as Chinese is dropped with a toast.
                String formatres = CodeFormat.stringFilter(source.toString(), 2);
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
        register_password_data.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Same filter as for new_password, so the repeat field accepts exactly the
                // characters the first field does.
                String formatres = CodeFormat.stringFilter(source.toString(), 2);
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

    private class begDatas implements HttpParam {
        final int DeviceId;
        final String DevicePwd;

        public begDatas(int deviceId, String devicePwd) {
            this.DeviceId = deviceId;
            this.DevicePwd = devicePwd;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_button_skip:
                // The visible section decides the step: the code check while affirm_account is
                // visible, otherwise the password change.
                if (affirm_account.getVisibility() == View.VISIBLE) {
                    String userUserEmail = preferences.getString("userUserEmail", "");
                    String account = account_info.getText().toString();
                    //judgment verification code for blank
                    if (TextUtils.isEmpty(auth_code_data.getText().toString()) | TextUtils.isEmpty(mobile_numbere_data.getText().toString())) {
                        if (TextUtils.isEmpty(mobile_numbere_data.getText().toString())) {
                            Toast.makeText(mContext, R.string.number_unable_empty, Toast.LENGTH_SHORT).show();
                            return;
                        } else if (TextUtils.isEmpty(auth_code_data.getText().toString())) {
                            new AlertDialog.Builder(mContext).setTitle(R.string.reminder).setMessage(R.string.auth_code_vacancy).setNegativeButton(R.string.confirm, null).show();
                            return;
                        }
                    } else {
                        //verify verification code
                        verifyCode();
                    }
                } else {
                    amendVehiclePwd();
                }
                break;
            case R.id.password_rollback:
                finish();
                break;
            case R.id.changepassword_rollback:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the three password fields locally. It then chains two requests: a token-carrying
     * check of the old password, and, only if that passes, the update carrying the new one.
     */
    private void amendVehiclePwd() {
        btn_reflash_statu = true;
        String cell_password = cell_old_password_data.getText().toString();
        String new_passwordstr = new_password.getText().toString();
        String register_password_new = register_password_data.getText().toString();
        // Here too | evaluates all three checks; any empty field gives the same single dialog.
        if (TextUtils.isEmpty(cell_password) | TextUtils.isEmpty(new_passwordstr) | TextUtils.isEmpty(register_password_new)) {
            new AlertDialog.Builder(mContext).setTitle(R.string.reminder)
                    .setMessage(R.string.password_unable_empty)
                    .setNegativeButton(R.string.confirm, null).show();
            btn_reflash_statu = false;
            return;
        }
        final SharedPreferences share = this.getSharedPreferences("vehicleMessage", MODE_PRIVATE);
        String olderPwd = share.getString("DevicePwd", "");
        // Compared as plain text, so "abc" against "abc " counts as a mismatch and stops here.
        if (!TextUtils.equals(new_passwordstr, register_password_new)) {
            new AlertDialog.Builder(mContext).setTitle(R.string.reminder)
                    .setMessage(R.string.password_not_match)
                    .setNegativeButton(R.string.confirm, null).show();
            btn_reflash_statu = false;
            return;
        }
        // This early return shows the user no dialog or toast.
        if (TextUtils.isEmpty(preferences.getString("serial_number", ""))) {//device does not exist
            btn_reflash_statu = false;
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("cart_id_", preferences.getString("serial_number", "null"));
        params.put("password_", MD5Util.encrypt(new_passwordstr));
        // The check map is a copy of params with the password swapped for the old one. For
        // example, params carries {cart_id_: serial, password_: enc(new)} while check carries
        // {cart_id_: serial, password_: enc(old)}.
        Map<String, String> check = new HashMap<>(params);
        check.put("password_", MD5Util.encrypt(cell_password));
        // The new password is set only once the server confirms the vehicle's current one.
        Xutils.getInstance().postToken("http://203.0.113.10:9050/v1/user/checkCartPassword", check, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                // The check fails either when the status is not 1 or when data equals "fail"; both
                // cases show the same toast as a network error.
                status1 checked = (new Gson()).fromJson(result, status1.class);
                if (checked.getStatus() != 1 || TextUtils.equals(checked.getData(), "fail")) {
                    Toast.makeText(mContext, R.string.amend_password_failure, Toast.LENGTH_SHORT).show();
                    btn_reflash_statu = false;
                    return;
                }
                Xutils.getInstance().post("http://203.0.113.10:9050/v1/user/updateCartPassword", params, new Xutils.XCallBack() {
                    @Override
                    public void onResponse(String result) {
                        // Status 1 closes the screen and 0 shows a failure toast. Any other value
                        // shows nothing and leaves the flag set.
                        Status status = (new Gson()).fromJson(result, Status.class);
                        if (status.getStatus() == 1) {
                            Toast.makeText(mContext, R.string.amend_password_succeed, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (status.getStatus() == 0) {
                            Toast.makeText(mContext, R.string.amend_password_failure, Toast.LENGTH_SHORT).show();
                            btn_reflash_statu = false;
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        Toast.makeText(mContext, R.string.amend_password_failure, Toast.LENGTH_SHORT).show();
                        btn_reflash_statu = false;
                    }
                });
            }

            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, R.string.amend_password_failure, Toast.LENGTH_SHORT).show();
                btn_reflash_statu = false;
            }
        }, preferences.getString("token", ""), mContext);
    }

    /**
     * Sends the typed phone and code as login_ and code_. Success moves the screen into password
     * mode, so the next save press reaches amendVehiclePwd.
     */
    private void verifyCode() {
        btn_reflash_statu = true;
        String mobileNumber = mobile_numbere_data.getText().toString();
        String code = auth_code_data.getText().toString();
        if (!TextUtils.isEmpty(mobileNumber) && !TextUtils.equals(mobileNumber, mobileNumber)) {
            btn_reflash_statu = true;
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("login_", mobileNumber);
        params.put("code_", code);
        Xutils.getInstance().post("http://203.0.113.10:9050/v1/account/resetCartCode", params, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Status status = (new Gson()).fromJson(result, Status.class);
                if (status.getStatus() == 1) {
                    // Hiding affirm_account is what switches onClick's branch, since that branch
                    // tests this section's visibility.
                    affirm_account.setVisibility(View.GONE);
                    affirm_pwd.setVisibility(View.VISIBLE);
                } else if (status.getStatus() == 0) {
                    // A status-0 reply shows the server's own message and stays in code mode for
                    // another try.
                    Toast.makeText(mContext, status.getMessage(), Toast.LENGTH_SHORT).show();
                    btn_reflash_statu = false;
                }
            }

            @Override
            public void onError(Throwable ex) {
            }
        });
    }

}
