/*
 * Service centre screen: onCreate sets the layout, initWidget finds the views and attaches two
 * inline handlers, and initEvent routes the remaining clickable areas to onClick. The phone,
 * WeChat and website rows each open OfficialInformationActivity with the matching text view's
 * current text under its own key plus a "name" extra holding that same key, then close this
 * screen. The common-issue row and the official__issue view both open WebViewActivity, and the
 * guide row opens GuideActivity, and in these cases this screen stays open. Both back controls
 * only finish.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.speed.management.view.WebViewActivity;

/**
 * 服务中心的Activity
 */
public class ServeCentreActivity extends Activity implements View.OnClickListener {

    private Button serve_centre_rollback;//返回上一页

    private LinearLayout phone_customer_service, official_wechat, official_website, rollback_layout, official_common_issue;//热备电话，微信，官网

    /**
     * The text currently shown in phone, wechat and website is what onClick forwards to
     * OfficialInformationActivity.
     */
    private TextView  phone, wechat,website,common_issue;

    /**
     * Uses fields set in initWidget, so it must be called after it.
     */
    private void initEvent() {
        serve_centre_rollback.setOnClickListener(this);
        phone_customer_service.setOnClickListener(this);
        official_wechat.setOnClickListener(this);
        official_website.setOnClickListener(this);
        rollback_layout.setOnClickListener(this);
        official_common_issue.setOnClickListener(this);

    }

    private void initWidget() {

        official_common_issue = (LinearLayout) findViewById(R.id.official_common_issue);
        serve_centre_rollback = (Button) findViewById(R.id.serve_centre_rollback);
        phone_customer_service = (LinearLayout) findViewById(R.id.phone_customer_service);
        official_wechat = (LinearLayout) findViewById(R.id.official_wechat);
        official_website = (LinearLayout) findViewById(R.id.official_website);
        rollback_layout = (LinearLayout) findViewById(R.id.rollback_layout);
        phone = (TextView) findViewById(R.id.phone);
        wechat = (TextView) findViewById(R.id.wechat);
        website = (TextView) findViewById(R.id.website);

        common_issue = (TextView) findViewById(R.id.common_issue);
        // These two views get their own listeners here instead of going through onClick, and they
        // are not kept as fields.
        findViewById(R.id.ll_new_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ServeCentreActivity.this,GuideActivity.class));
            }
        });

        findViewById(R.id.official__issue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ServeCentreActivity.this,WebViewActivity.class));
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rollback_layout:
                finish();
                break;
            case R.id.serve_centre_rollback://返回上一页
                finish();
                break;
            // Sends two extras, the phone text under "phone" and "name" set to "phone"; the wechat
            // and website cases follow the same pattern with their own key.
            case R.id.phone_customer_service://跳转至我的手机电话
                intent = new Intent();
                intent.setClass(this,OfficialInformationActivity.class);
                intent.putExtra("phone",phone.getText().toString());
                intent.putExtra("name","phone");
                startActivity(intent);
                // Finishing after startActivity removes this screen from the back stack, so going
                // back from the info screen does not return here.
                finish();
                break;
            case R.id.official_wechat://跳至官网的微信
                intent = new Intent();
                intent.setClass(this,OfficialInformationActivity.class);
                intent.putExtra("wechat",wechat.getText().toString());
                intent.putExtra("name","wechat");
                startActivity(intent);
                finish();
                break;
            case R.id.official_website://跳转至官网
                intent = new Intent();
                intent.setClass(this,OfficialInformationActivity.class);
                intent.putExtra("website",website.getText().toString());
                intent.putExtra("name","website");
                startActivity(intent);
                finish();
                break;
            // Unlike the three cases above, this one does not finish, so going back returns to
            // this screen.
            case R.id.official_common_issue://跳转至常见问题
                startActivity(new Intent(this,WebViewActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The layout must be set before initWidget, since findViewById searches it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.servecentre_activity_layout);
        initWidget();
        initEvent();
    }
}
