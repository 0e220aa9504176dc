/*
 * Settings menu that opens the password change, service centre and other-equipment screens, and
 * signs the user out. Each of those rows starts its target and finishes this screen, so coming
 * back from the target skips this menu; the two back controls only finish it.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MySettingActivity extends Activity implements View.OnClickListener{
    private Context mContext;
    private Button mysetting_rollback;
    private LinearLayout change_password;
    private LinearLayout serve_centre;
    private LinearLayout other_equipment;
    private LinearLayout write_off;
    private LinearLayout rollback_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysetting_activity);
        mContext = this;
        initWidget();
        initEvent();
    }

    private void initWidget(){
        mysetting_rollback=(Button)findViewById(R.id.mysetting_rollback);
        change_password=(LinearLayout)findViewById(R.id.change_password);
        serve_centre=(LinearLayout)findViewById(R.id.serve_centre);
        other_equipment=(LinearLayout)findViewById(R.id.other_equipment);
        write_off=(LinearLayout)findViewById(R.id.write_off);
        rollback_layout=(LinearLayout)findViewById(R.id.rollback_layout);
    }

    /**
     * Routes all six controls to onClick, where rows and buttons alike are told apart by id.
     */
    private void initEvent(){
        mysetting_rollback.setOnClickListener(this);
        change_password.setOnClickListener(this);
        serve_centre.setOnClickListener(this);
        other_equipment.setOnClickListener(this);
        write_off.setOnClickListener(this);
        rollback_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.mysetting_rollback:
                finish();
                break;
            case R.id.rollback_layout:
                finish();
                break;
            case R.id.change_password:
                startActivity(new Intent(mContext, ChangePasswordActivity.class));
                finish();
                break;
            case R.id.serve_centre:
                startActivity(new Intent(mContext,ServeCentreActivity.class));
                finish();
                break;
            case R.id.other_equipment:
                startActivity(new Intent(mContext, OtherEquipmentActivity.class));
                finish();
                break;
            case R.id.write_off:
                // HaveLogin in "vehicleMessage" is cleared before the login screen starts, so
                // whatever reads that flag next sees the user as signed out.
                getSharedPreferences("vehicleMessage", MODE_PRIVATE).edit().putBoolean("HaveLogin", false).apply();
                Intent intent= new Intent(mContext, UserLogin.class);
                // NEW_TASK with CLEAR_TASK removes every activity of the current task, so back
                // from the login screen cannot return into the signed-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

}
