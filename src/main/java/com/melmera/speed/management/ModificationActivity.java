/*
 * Edits one field of the signed-in user's profile, picked by the "name" extra of the launching
 * intent: nickname, age, gender or a device name. initEvent reads that extra and fills in the
 * headline and text box, or for gender swaps the text box for two choice rows. onClick then routes
 * the save tap or a gender row to alterPetName, alterAge or alterSex. Each of these posts the user
 * id and one changed field with the stored token through Xutils. On a success status it copies the
 * returned profile into the "userInfo" preferences and goes back to PersonageSettingsActivity. The
 * btn_reflash_statu flag, shared by all three, stops a second update from starting while one is
 * pending.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmera.speed.management.model.Status;
import com.melmera.speed.management.utils.Xutils;
import com.melmera.speed.management.utils.begData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ModificationActivity extends Activity implements View.OnClickListener {
    private Context mContext;
    /**
     * Launching intent; its "name" extra decides the mode both when the screen is filled in and
     * when save is tapped.
     */
    private Intent acquisitionData;
    private Button save_return;
    private Button modification_rollback;
    private LinearLayout gender_choice_man;
    private LinearLayout gender_choice_woman;
    private LinearLayout linear_rollback;
    private LinearLayout linear_save;
    private LinearLayout modification_gone;
    private String nickname;
    private String age;
    private TextView modification_headline;
    private EditText modification;
    /**
     * Handle on the "userInfo" store, read for UserId and token; each success callback opens its
     * own editor on the same store.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private final String TAG=ModificationActivity.class.getSimpleName();
    /**
     * True from the moment an update starts until the input proves empty, the request errors, or
     * the server answers status 0; while true, any further update attempt only shows the is_amend
     * toast. A successful update leaves it set because the activity finishes.
     */
    private boolean btn_reflash_statu=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modification_activity);
        mContext = this;
        // initWidget must run first, since initEvent sets listeners and text on the views it looks
        // up.
        initWidget();
        initEvent();
    }

    private void initWidget(){
        modification=(EditText)findViewById(R.id.modification);
        save_return=(Button)findViewById(R.id.save_return);
        modification_rollback=(Button)findViewById(R.id.modification_rollback);
        modification_headline=(TextView)findViewById(R.id.modification_headline);
        linear_rollback=(LinearLayout)findViewById(R.id.linear_rollback);
        gender_choice_man=(LinearLayout)findViewById(R.id.gender_choice_man);
        gender_choice_woman=(LinearLayout)findViewById(R.id.gender_choice_woman);
        modification_gone=(LinearLayout)findViewById(R.id.modification_gone);
        TextView man=(TextView)findViewById(R.id.man);
        TextView woman=(TextView)findViewById(R.id.woman);
    }

    /**
     * Wires the clickable views to onClick and fills the screen from the launching intent's
     * extras. Text box and headline are cleared first, so a name matching none of the four modes
     * leaves both blank. For example name "age" shows age_font as the heading and age_data in the
     * box.
     */
    private void initEvent(){
        // Same store the success callbacks write to, so a later read of UserId or token sees what
        // the last successful update saved.
        preferences=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor=preferences.edit();
        save_return.setOnClickListener(this);
        linear_rollback.setOnClickListener(this);
        gender_choice_man.setOnClickListener(this);
        gender_choice_woman.setOnClickListener(this);
        modification_rollback.setOnClickListener(this);
        acquisitionData=getIntent();
        modification.setText("");
        modification_headline.setText("");
        String name= acquisitionData.getStringExtra("name");
        if (name.equals("pet_name")){
            String pet_name_font= acquisitionData.getStringExtra("pet_name_font");
            String pet_name= acquisitionData.getStringExtra("pet_name");
            modification_headline.setText(pet_name_font);
            modification.setText(pet_name);
        }else if (name.equals("age")){
            String age_font= acquisitionData.getStringExtra("age_font");
            String age_data= acquisitionData.getStringExtra("age_data");
            modification_headline.setText(age_font);
            modification.setText(age_data);
        }else if (name.equals("gender")){
            // Gender is picked by tapping a row, not typed, so the text box and the save button
            // are hidden; alterSex is reached only through the two rows.
            modification_gone.setVisibility(View.GONE);
            save_return.setVisibility(View.GONE);
            gender_choice_man.setVisibility(View.VISIBLE);
            gender_choice_woman.setVisibility(View.VISIBLE);
            String gender_font= acquisitionData.getStringExtra("gender_font");
            modification_headline.setText(gender_font);
        }else if (name.equals("otherEquipment")){
            // Device mode: on save the edited name goes back to the caller as an activity result,
            // not to the server.
            String facility= acquisitionData.getStringExtra("facility");
            String facilityname= acquisitionData.getStringExtra("facilityname");
            modification_headline.setText(facility);
            modification.setText(facilityname);
        }
    }

    /**
     * Sends the typed nickname as nickname_ together with id_ to the update endpoint. Empty text
     * opens a reminder dialog and resets the guard so the user can retry.
     */
    private void alterPetName() {
        if (btn_reflash_statu) {
            Toast.makeText(mContext, R.string.is_amend, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before validation, so a second tap arriving during the check is already refused.
        btn_reflash_statu=true;
        nickname = modification.getText().toString();
        if(TextUtils.isEmpty(nickname)) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.nickname_unable_empty)
                    .setNegativeButton(R.string.confirm, null)
                    .show();
            btn_reflash_statu=false;
            return;
        }
        // A missing UserId falls back to 0 here, so id_ is sent as "0".
        int userId = preferences.getInt("UserId",0);
        begData beg = new begData(userId, nickname);
        try {
            beg.Nickname=URLEncoder.encode(nickname,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String,String> map = new HashMap<>();
        map.put("id_",String.valueOf(userId));
        map.put("nickname_",nickname);
        // The callback decides the outcome; the last two arguments are the saved token (null when
        // none is stored) and this activity.
        Xutils.getInstance().postToken("http://203.0.113.10:9050/v1/user/updateByUser" , map, new Xutils.XCallBack() {
            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, R.string.amend_nickname_failure, Toast.LENGTH_SHORT).show();
                btn_reflash_statu=false;
            }

            @Override
            public void onResponse(String result) {
                // The reply is parsed as Status; status 1 means success and 0 failure, and no
                // other value is acted on.
                Status stu = new Gson().fromJson(result, Status.class);
                if (stu.getStatus() == 1) {
                    // Overwrites all six cached profile fields with what the server returned, not
                    // only the edited one, so the local copy follows the server after any single
                    // edit.
                    SharedPreferences.Editor editor = getSharedPreferences("userInfo",Context.MODE_PRIVATE).edit();
                    editor.putInt("UserId", stu.getData().getId_());
                    editor.putString("userNickname", stu.getData().getNickname_());
                    editor.putInt("userSex", stu.getData().getSex_());
                    editor.putInt("userAge",stu.getData().getAge_());
                    editor.putString("userUserEmail", stu.getData().getEmail_());
                    editor.putString("userIconUrl", stu.getData().getHeader_img_());
                    editor.apply();
                    // Opens a fresh settings screen and closes this one; the guard stays set since
                    // the activity is going away.
                    startActivity(new Intent(mContext, PersonageSettingsActivity.class));
                    Toast.makeText(mContext, R.string.amend_nickname_succeed, Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    if (stu.getStatus() == 0) {
                        Toast.makeText(mContext, R.string.amend_nickname_failure, Toast.LENGTH_SHORT).show();
                        btn_reflash_statu=false;
                    }
                }
            }
        }, preferences.getString("token",null),this);
    }

    /**
     * Same flow as alterPetName, but the field is age_ and a missing UserId falls back to -1,
     * giving id_ "-1". The text is sent as typed; only emptiness is checked here.
     */
    private void alterAge() {
        if (btn_reflash_statu) {
            Toast.makeText(mContext, R.string.is_amend, Toast.LENGTH_SHORT).show();
            return;
        }
        btn_reflash_statu=true;
        age = modification.getText().toString();
        if(TextUtils.isEmpty(age)) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.age_unable_empty)
                    .setNegativeButton(R.string.confirm, null)
                    .show();
            btn_reflash_statu=false;
            return;
        }
        int userId = preferences.getInt("UserId",-1);
        Map<String,String> map = new HashMap<>();
        map.put("id_",String.valueOf(userId));
        map.put("age_",age);
        Xutils.getInstance().postToken("http://203.0.113.10:9050/v1/user/updateByUser" , map, new Xutils.XCallBack() {
            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, R.string.amend_age_failure, Toast.LENGTH_SHORT).show();
                btn_reflash_statu=false;
            }

            @Override
            public void onResponse(String result) {
                Status stu = new Gson().fromJson(result, Status.class);
                if (stu.getStatus() == 1) {
                    SharedPreferences.Editor editor = getSharedPreferences("userInfo",Context.MODE_PRIVATE).edit();
                    editor.putInt("UserId", stu.getData().getId_());
                    editor.putString("userNickname", stu.getData().getNickname_());
                    editor.putInt("userSex", stu.getData().getSex_());
                    editor.putInt("userAge",stu.getData().getAge_());
                    editor.putString("userUserEmail", stu.getData().getEmail_());
                    editor.putString("userIconUrl", stu.getData().getHeader_img_());
                    editor.apply();
                    startActivity(new Intent(mContext, PersonageSettingsActivity.class));
                    Toast.makeText(mContext, R.string.amend_age_succeed, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    if (stu.getStatus()==0){
                        Toast.makeText(mContext, R.string.amend_age_failure, Toast.LENGTH_SHORT).show();
                        btn_reflash_statu=false;
                    }
                }
            }
        }, preferences.getString("token",null),this);
    }

    /**
     * Posts sex_ as "1" when sex is true and "0" otherwise; the man row passes true and the woman
     * row false, so choosing man sends "1". No text is read, so there is no empty check.
     */
    private void alterSex(boolean sex){
        if (btn_reflash_statu) {
            Toast.makeText(mContext, R.string.is_amend, Toast.LENGTH_SHORT).show();
            return;
        }
        btn_reflash_statu=true;
        String sexStr ;
        if (sex) {
            sexStr = "1";
        }else {
            sexStr = "0";
        }
        int userId = preferences.getInt("UserId",-1);
        Map<String,String> map = new HashMap<>();
        map.put("id_",String.valueOf(userId));
        map.put("sex_",sexStr);
        Xutils.getInstance().postToken("http://203.0.113.10:9050/v1/user/updateByUser" , map, new Xutils.XCallBack() {
            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, R.string.amend_gender_failure, Toast.LENGTH_SHORT).show();
                btn_reflash_statu=false;
            }

            @Override
            public void onResponse(String result) {
                // Same success and failure handling as the other two updates, with gender-specific
                // toasts.
                Status stu = new Gson().fromJson(result, Status.class);
                if (stu.getStatus() == 1) {
                    SharedPreferences.Editor editor = getSharedPreferences("userInfo",Context.MODE_PRIVATE).edit();
                    editor.putInt("UserId", stu.getData().getId_());
                    editor.putString("userNickname", stu.getData().getNickname_());
                    editor.putInt("userSex", stu.getData().getSex_());
                    editor.putInt("userAge",stu.getData().getAge_());
                    editor.putString("userUserEmail", stu.getData().getEmail_());
                    editor.putString("userIconUrl", stu.getData().getHeader_img_());
                    editor.apply();
                    startActivity(new Intent(mContext, PersonageSettingsActivity.class));
                    Toast.makeText(mContext, R.string.amend_gender_succeed, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    if (stu.getStatus()==0) {
                        Toast.makeText(mContext, R.string.amend_gender_failure, Toast.LENGTH_SHORT).show();
                        btn_reflash_statu=false;
                    }
                }
            }
        }, preferences.getString("token",null),this);
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by id; both back controls return to PersonageSettingsActivity by
        // starting it anew rather than by popping the stack.
        switch (view.getId()){
            case R.id.linear_rollback:
                startActivity(new Intent(mContext,PersonageSettingsActivity.class));
                finish();
                break;
            case R.id.save_return:
                //将数据传出去
                Intent intent=new Intent();
                intent.setClass(ModificationActivity.this,PersonageSettingsActivity.class);
                intent.putExtra("modification",modification.getText().toString());
                // The mode is read again from the launching intent, so save does what initEvent
                // set the screen up for.
                acquisitionData=getIntent();
                String name= acquisitionData.getStringExtra("name");
                if (name.equals("pet_name")){
                    alterPetName();
                }else if (name.equals("age")){
                    alterAge();
                }else if (name.equals("otherEquipment")){
                    Intent intent_=new Intent();
                    intent_.setClass(ModificationActivity.this,OtherEquipmentActivity.class);
                    intent_.putExtra("modification",modification.getText().toString());
                    // Hands result code 3 and the "modification" text back to whichever activity
                    // awaits this result, then closes without any server call.
                    setResult(3,intent);
                    finish();
                }
                break;
            case R.id.modification_rollback:
                startActivity(new Intent(mContext,PersonageSettingsActivity.class));
                finish();
                break;
            // Each gender row triggers an immediate update; there is no separate confirm step.
            case R.id.gender_choice_man:
                alterSex(true);
                break;
            case R.id.gender_choice_woman:
                alterSex(false);
                break;
        }
    }
}
