/*
 * Shows one travel record in a web view and lets the user share a link to it. initViews, an
 * overridden BaseActivity hook, reads the record id from the launching intent, picks a language
 * code from the device locale (1 for Chinese, 2 otherwise) and loads a record page with both
 * values in its query string. The id and language are kept in fields so that share can later build
 * a matching link, which means share depends on initViews having run first. The back control
 * finishes, and gainData and initData do nothing here.
 */
package com.melmera.speed.management;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.melmera.speed.management.view.ProgressWebView;

import java.util.Locale;

public class TravelDetailsActivity extends BaseActivity {
    private ImageView iv_left;
    private String id;
    private int language;

    /**
     * Reads the locale of the current configuration and returns true when its language code ends
     * with "zh", as it does for a Chinese locale.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }


    /**
     * Builds the link from the same id and language as the loaded page, with the language also
     * used as a path segment; for example, id "7" with language 1 gives
     * ".../1/#/shareRecord?id_=7&language_=1".
     */
    private void share() {
        String shareUrl = "http://203.0.113.10:9050" + "/" + language + "/#/shareRecord?id_=" + id + "&language_=" + language;

        // Sent as a plain ACTION_SEND of text with no chooser wrapping; the link goes into the
        // text, the subject and a "Kdescription" extra.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        intent.putExtra("Kdescription", shareUrl);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareUrl);
        startActivity(intent);
    }
    @Override
    protected void bindEvents() {
        findViewById(R.id.rollback_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.webview_activity;
    }

    @Override
    protected void gainData(String info) {

    }

    @Override
    protected void initData() {

    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {
        ProgressWebView webView = (ProgressWebView) findViewById(R.id.baseweb_webview);
        id = getIntent().getStringExtra("id");
        // The code is 1 for a Chinese locale and 2 otherwise; the same value is used in both the
        // page URL and the share link.
        language = 0;
        if (isZh()) {
            language = 1;
        } else {
            language = 2;
        }
        String url = "http://203.0.113.11:9050//#/record?id_=" + id + "&language_=" + language;
        // No cache, so each opening fetches the page again; JavaScript and DOM storage are on, and
        // the wide viewport with overview mode fits the page to the screen width.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // setMixedContentMode exists only from Lollipop onward, hence the version check.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            // Loads every followed link inside this same web view and returns true, so no other
            // app is launched for it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Loads the record page built above, after the client is set so that link handling applies
        // from the first page.
        webView.loadUrl(url);
    }


}
