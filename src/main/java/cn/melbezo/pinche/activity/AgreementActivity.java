/*
 * Displays a remote page, such as an agreement text, in a WebView. The caller passes the address
 * and the title in the launch bundle under "agreement" and "title". onCreate reads both,
 * configures the WebView through initSettings and then loads the address. The WebViewClient keeps
 * links inside the view and sends tel links to the dialer, and the back key walks back through the
 * page history before it leaves the activity.
 */
package cn.melbezo.pinche.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;

public class AgreementActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both default to empty strings, so a launch without a bundle shows no title and loads an
        // empty address.
        String title = "";
        String adress = "";
        setView(R.layout.activity_agreement);

        Bundle bundle = getBundle();
        if (bundle != null) {
            adress = bundle.getString("agreement");
            title = bundle.getString("title");
        }

        getTextTitle().setText(title);

        mWebView = (WebView) findViewById(R.id.webview);// 加载视图
        mWebView.requestFocus();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        // An initial scale of 100 starts the page at 100 percent; the wide viewport and overview
        // settings below also affect how the page is scaled.
        mWebView.setInitialScale(100);
        // The settings are applied before loadUrl so that the first load already uses them.
        initSettings();
        // 加载需要显示的网页
        mWebView.loadUrl(adress);
    }

    private void initSettings() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 设置可用javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // The application cache lives in the private "cache" directory and is capped below at 1024
        // * 1024 * 10 = 10,485,760 bytes.
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(this.getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath());
        // 设置WebView的缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 1.使用LOAD_CACHE_ONLY不使用网络,只有缓存
        // 2.LOAD_CACHE_ELSE_NETWORK只要缓存在,即使过期也使用,无缓存才使用网.
        // 3.LOAD_NO_CACHE不使用缓存,只有网络数据
        // 4.LOAD_DEFAULT,默认的case,根据的cache—control决定是否从网络当取数据
        // 设置最大缓存
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath());

    }

    // 设置覆盖的
    private WebViewClient mWebViewClient = new WebViewClient() {
        // Returning true keeps every navigation inside this WebView. "tel" links are handed to
        // ACTION_DIAL instead of being loaded, so the user confirms the call in the dialer.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("tel")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        // Cancelling the handler stops the load, so a page whose certificate fails validation is
        // not displayed.
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            handler.cancel();
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int newProgress) {
        }

    };

    /**
     * Back navigates inside the WebView while it has history and returns true to consume the key.
     * When the history is empty, or for any other key, the default handling runs, and for back
     * that closes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
