package com.melmera.speed.management.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melmera.speed.management.R;
import com.melmera.speed.management.http.HttpUrlFormat;

/**
 * The web page screen of the FAQ rows; it takes no extras, shows the server's web site, and its
 * back row closes it.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        findViewById(R.id.rollback_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_share).setVisibility(View.GONE);
        WebView web = (WebView) findViewById(R.id.baseweb_webview);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(HttpUrlFormat.HTTP_URL);
    }
}
