/*
 * Runs a two-step password change screen. The first press of the save button compares the typed
 * account against the "userPhone" value in the "userInfo" preferences; on a match it swaps the
 * account panel for the password panel and relabels the button. The next press calls
 * changePassword, which checks the three password fields, compares the MD5 of the old password
 * with the stored "userPwd" hash and posts the login and new hash to a reset endpoint. A status of
 * 1 in the reply stores the new hash and closes the screen. Input filters on the three password
 * fields reshape typed text and reject text containing Chinese characters.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.litesuits.http.request.param.HttpParam;
import com.melmera.speed.management.model.Status;
import com.melmera.speed.management.utils.CodeFormat;
import com.melmera.speed.management.utils.Constants;
import com.melmera.speed.management.utils.Filtration;
import com.melmera.speed.management.utils.MD5Util;
import com.melmera.speed.management.utils.Xutils;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends Activity implements
		View.OnClickListener {
	private final String TAG = "ChangePasswordActivity";
	private EditText cell_old_password_data;
	private EditText new_password;
	private EditText register_password_data;
	private EditText account_info;
	private LinearLayout rollback_layout;
	private Button save_button_skip;
	private Button changepassword_rollback;
	private LinearLayout affirm_account;
	private LinearLayout affirm_pwd;
	private SharedPreferences preferences;
	/**
	 * Static so the handler and the anonymous filters and callbacks can reach it; it is set in
	 * onCreate before initEvent builds anything that reads it.
	 */
	private static Context mContext;
	/**
	 * Filled from "userPhone" during the first step and sent as "login_" by changePassword.
	 */
	private String email;


		/**
		 * Handed to CodeFormat in initEvent; only Constants.SPECIFIC_SYMBOLS produces a toast, and
		 * other message codes are ignored.
		 */
		private final Handler mhandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case Constants.SPECIFIC_SYMBOLS:
						Toast.makeText(mContext, R.string.could_not_input_specific_symbol, Toast.LENGTH_LONG).show();
						break;
				}
			}

		};
		private CodeFormat codeFormat = null;

	private void initEvent() {
		codeFormat = new CodeFormat(mContext, mhandler);
		changepassword_rollback.setOnClickListener(this);
		rollback_layout.setOnClickListener(this);
		save_button_skip.setOnClickListener(this);
		// Read here rather than in onCreate, so initEvent must run before any click, because
		// onClick and changePassword both use preferences.
		preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		cell_old_password_data
				.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
											   int end, Spanned dest, int dstart, int dend) {
						// The inserted text goes through CodeFormat.stringFilter with mode 2; if
						// that changes it, the changed text replaces what the user typed or
						// pasted.
						String s = CodeFormat.stringFilter(source.toString(), 2);
						if (!source.toString().equals(s)) {
							source = s;
						}
						if (Filtration.isCN(source.toString())) {
							Toast.makeText(mContext, R.string.could_not_input_chinese, Toast.LENGTH_LONG).show();
							// Returning "" drops the whole insertion, so a paste that contains any
							// Chinese text inserts nothing at all.
							return "";
						} else {
							return source;
						}
					}
				} });
		// Same filter as the old-password field.
		new_password.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				String s = CodeFormat.stringFilter(source.toString(), 2);
				if (!source.toString().equals(s)) {
					source = s;
				}
				if (Filtration.isCN(source.toString())) {
					Toast.makeText(mContext, R.string.could_not_input_chinese, Toast.LENGTH_LONG).show();
					return "";
				} else {
					return source;
				}
			}
		} });
		// Same filter again, for the confirmation field.
		register_password_data
				.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
											   int end, Spanned dest, int dstart, int dend) {
						String s = CodeFormat.stringFilter(source.toString(), 2);
						if (!source.toString().equals(s)) {
							source = s;
						}
						if (Filtration.isCN(source.toString())) {
							Toast.makeText(mContext, R.string.could_not_input_chinese, Toast.LENGTH_LONG).show();
							return "";
						} else {
							return source;
						}
					}
				} });
	}
    /**
     * Set true when a submission starts and reset to false on each rejected path and on a network
     * error.
     */
    private boolean btn_reflash_statu = false;
    private String newPwd;

    private void changePassword() {
		btn_reflash_statu = true;
		String oldPwd = cell_old_password_data.getText().toString();
		newPwd = new_password.getText().toString();
		String affirm = register_password_data.getText().toString();
		// The non-short-circuit | evaluates all three checks, and any empty field shows the
		// dialog.
		if (TextUtils.isEmpty(oldPwd) | TextUtils.isEmpty(newPwd)
			| TextUtils.isEmpty(affirm))
		{
			new AlertDialog.Builder(mContext).setTitle(R.string.reminder)
							.setMessage(R.string.password_unable_empty)
							.setNegativeButton(R.string.confirm, null).show();
			btn_reflash_statu = false;
		} else if (!TextUtils.equals(MD5Util.encrypt(oldPwd), preferences.getString("userPwd", ""))) {
			Toast.makeText(mContext, R.string.account_number_mistake, Toast.LENGTH_SHORT).show();
			btn_reflash_statu = false;
		} else {
			if(TextUtils.equals(newPwd, affirm)) {
				Map<String, String> parmsMap = new HashMap<>();
				parmsMap.put("login_", email);
				// The same MD5 form is written to preferences on success, so the next change
				// compares against the new password.
				parmsMap.put("password_", MD5Util.encrypt(newPwd));
				Xutils.getInstance().post("http://203.0.113.10:9050/v1/account/resetPassword"
						, parmsMap, new Xutils.XCallBack() {
					@Override
					public void onError(Throwable ex) {
						Toast.makeText(mContext, R.string.logon_failed, Toast.LENGTH_SHORT).show();
						btn_reflash_statu = false;
					}
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						Status status = gson.fromJson(response, Status.class);
						// A status of 1 saves the hash and finishes, and 0 shows the server
						// message. Other values leave the screen and the flag unchanged.
						if (status.getStatus() == 1) {
							preferences.edit().putString("userPwd", MD5Util.encrypt(newPwd)).apply();
							finish();

						} else if (status.getStatus() == 0) {
							Toast.makeText(mContext, status.getMessage(), Toast.LENGTH_SHORT).show();
							btn_reflash_statu = false;
						}
					}
				});

			} else {
				new AlertDialog.Builder(mContext).setTitle(R.string.reminder)
								.setMessage(R.string.password_not_match)
								.setNegativeButton(R.string.confirm, null)
								.show();
				btn_reflash_statu = false;
				return;
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword_activity_layout);
		// Must come before initEvent, whose CodeFormat, filters and dialogs all use mContext.
		mContext = this;
		initWidget();
		initEvent();
	}

	private void initWidget() {
		changepassword_rollback = (Button) findViewById(R.id.changepassword_rollback);
		save_button_skip = (Button) findViewById(R.id.save_button_skip);
		rollback_layout = (LinearLayout) findViewById(R.id.rollback_layout);
		cell_old_password_data = (EditText) findViewById(R.id.cell_old_password_data);
		new_password = (EditText) findViewById(R.id.new_password);
		register_password_data = (EditText) findViewById(R.id.register_password_data);
		affirm_account = (LinearLayout) findViewById(R.id.affirm_account);
		account_info = (EditText) findViewById(R.id.account_info);
		affirm_pwd = (LinearLayout) findViewById(R.id.affirm_pwd);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rollback_layout:
			finish();
			break;

		case R.id.changepassword_rollback:
			finish();


			break;
		case R.id.save_button_skip:
			// Panel visibility records the step: a visible account panel means the account has not
			// been confirmed yet.
			if (affirm_account.getVisibility() == View.VISIBLE) {
				String info = preferences.getString("userPhone", "");
				email = preferences.getString("userPhone", "");
				String phone_number = account_info.getText().toString();
				// info and email both come from "userPhone", so both blocks see the same value.
				// When it is empty, neither runs and the press does nothing.
				if(!TextUtils.isEmpty(info)) {
					if (!TextUtils.isEmpty(phone_number)
							&& TextUtils.equals(phone_number, info)) {
						affirm_account.setVisibility(View.GONE);
						affirm_pwd.setVisibility(View.VISIBLE);
						save_button_skip.setText(mContext.getText(R.string.save_auth_code));
					} else {
						Toast.makeText(mContext, R.string.account_number_mistake, Toast.LENGTH_SHORT).show();
					}
				}
				if(!TextUtils.isEmpty(email))
				{
					if (!TextUtils.isEmpty(phone_number)
							&& TextUtils.equals(phone_number, email)) {
						affirm_account.setVisibility(View.GONE);
						affirm_pwd.setVisibility(View.VISIBLE);
						save_button_skip.setText(mContext.getText(R.string.save_auth_code));
					} else {
						Toast.makeText(mContext, R.string.account_number_mistake, Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				changePassword();
			}
			break;

		}
	}

	/**
	 * Holds a user id and password as final fields, for use as an HttpParam request body.
	 */
	private class begData implements HttpParam{
		final int UserId;
		final String Pwd;
		public begData(int userId,String pwd){
			this.UserId=userId;
			this.Pwd=pwd;
		}
	}
}
