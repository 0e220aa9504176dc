/*
 * Shows one information page chosen by the "name" extra: phone, issue, wechat or website.
 * initEvent takes the headline from the extra stored under that same key and toggles the phone
 * panel, the wechat panel and the WebView to match; the website case also loads a fixed page.
 * Every way out, the two back controls and the hardware back key, starts ServeCentreActivity and
 * finishes this one.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OfficialInformationActivity extends Activity implements View.OnClickListener {
    private Context mContext;
    private LinearLayout linear_rollback;
    private LinearLayout linear_phone;
    private LinearLayout linear_wechat;
    private Button rollback;
    private TextView headline;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.official_information_activity);
        mContext = this;
        initWidget();
        initEvent();
    }

    private void initWidget(){
        linear_rollback=(LinearLayout)findViewById(R.id.linear_rollback);
        linear_phone=(LinearLayout)findViewById(R.id.linear_phone);
        linear_wechat=(LinearLayout)findViewById(R.id.linear_wechat);
        rollback=(Button)findViewById(R.id.rollback);
        headline=(TextView)findViewById(R.id.headline);
        webView=(WebView)findViewById(R.id.webView);
    }

    /**
     * Clears the headline first, so a name matching no case shows an empty title with the layout's
     * default visibility. For example name "wechat" shows the wechat extra as the title, hides the
     * phone panel and the WebView, and shows the wechat panel.
     */
    private void initEvent(){
        linear_rollback.setOnClickListener(this);
        rollback.setOnClickListener(this);
        Intent intent=getIntent();
        headline.setText("");
        String name=intent.getStringExtra("name");
        if (name.equals("phone")){
            String title=intent.getStringExtra("phone");
            headline.setText(title);
            linear_wechat.setVisibility(View.GONE);
            linear_phone.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }else if (name.equals("issue")){
            // The issue page hides all three panels and leaves only the headline.
            String title=intent.getStringExtra("issue");
            headline.setText(title);
            linear_wechat.setVisibility(View.GONE);
            linear_phone.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        }else if (name.equals("wechat")){
            String title=intent.getStringExtra("wechat");
            headline.setText(title);
            linear_phone.setVisibility(View.GONE);
            linear_wechat.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }else if (name.equals("website")) {
            String title = intent.getStringExtra("website");
            headline.setText(title);
            linear_phone.setVisibility(View.GONE);
            webView.loadUrl("http://baidu.com");
            // keep link navigation inside this WebView
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    // Returning true after loading the url in the same view marks the navigation
                    // as handled, so the WebView does not load it a second time.
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.linear_rollback:
                startActivity(new Intent(mContext,ServeCentreActivity.class));
                finish();
                break;
            case R.id.rollback:
                startActivity(new Intent(mContext,ServeCentreActivity.class));
                finish();
                break;
        }
    }
    /**
     * Consumes every back key event. Only the first event of a press (repeat count 0) navigates;
     * repeats produced while the key is held are swallowed, so ServeCentreActivity is not started
     * several times. Other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            startActivity(new Intent(mContext,ServeCentreActivity.class));
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
