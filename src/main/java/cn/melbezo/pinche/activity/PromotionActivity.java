/*
 * Shows a promotion page in a WebView, from either a "url" extra or an inline HTML "content"
 * extra, with an optional "title". Links are handled in the page's own view, except "tel" links,
 * which open the dialer. Pages with SSL errors are not loaded. The right title-bar button closes
 * the screen.
 */
package cn.melbezo.pinche.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;

public class PromotionActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = null;
        String content = null;
        // This title stays when the intent has no "title" extra.
        String title = "活动";
        Intent oIntent = getIntent();
        if (null != oIntent) {
            url = oIntent.getStringExtra("url");
            content = oIntent.getStringExtra("content");
            // Without a "title" extra the default title stays.
            if (oIntent.getStringExtra("title") != null) title = oIntent.getStringExtra("title");
        }
        setView(R.layout.layout_driver_manual);

        getTextTitle().setText(title);
        mWebView = (WebView) this.findViewById(R.id.webview);// 获取webView布局

        mWebView.requestFocus();
        mWebView.setWebViewClient(mWebViewClient);// 防止自动在默认游览器中打开网页
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setInitialScale(100);// 初始缩放100%
        // Settings are applied before the first load so that the first page already uses them.
        this.initSettings();

        // Non-empty content takes priority over url. It is loaded as UTF-8 HTML with no base URL.
        if (TextUtils.isEmpty(content))
            mWebView.loadUrl(url);
        else
            mWebView.loadDataWithBaseURL(null, content, "text/html",
                    "UTF-8", null);

        getBtnRight().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // "tel" links open ACTION_DIAL, where the user confirms the call. All other links load
            // in this WebView, and returning true stops the WebView from handling them itself.
            if (url.startsWith("tel")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Cancelling stops the load, so a page with a certificate error stays blank instead of
            // being shown.
            handler.cancel();
        }
    };
    /**
     * Progress updates are received but not used.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }
    };

    /**
     * Turns on JavaScript, zoom controls, wide viewport with overview mode, DOM storage and a
     * database. It also enables the app cache, limited to 10 MB in the app's private "cache"
     * directory. File access is turned off. The database path is the private "database" directory.
     */
    private void initSettings() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDomStorageEnabled(true);// 启用DOM存储
        webSettings.setAppCacheEnabled(true);
        String appCacheDir = this.getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);// 设置缓冲大小,10m
        webSettings.setAllowFileAccess(false);
        webSettings.setDatabaseEnabled(true);
        String databaseDir = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();

        webSettings.setDatabasePath(databaseDir);// 设置数据库缓存路径

    }
}
