/*
 * Loads the page named by the intent in a full-window WebView with JavaScript and DOM storage
 * enabled, writes any given cookies for that address first, and destroys the WebView with the
 * activity. An empty or missing address closes the activity before any WebView is made.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK内的网页(隐私协议, 实名信息等): extra "url" 为页面地址, "cookie" (HashMap<String,String>) 写入该地址的cookie
 */
public class WebviewActivity extends Activity {

    private static final String WEB_FORWARD_TRAGET = "url";
    private static final String WEB_ATTACH_DATA = "cookie";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra(WEB_FORWARD_TRAGET);
        Log.d("MiGameSDK", "WebviewActivity load url-->" + url);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // Built only after the url check, so an early finish leaves mWebView null.
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 页面内的跳转留在本页面中打开
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);

        // The extra must have been put as a HashMap for this cast; when it is absent the value is
        // null and setCookie returns without touching the cookie store, which happens before
        // loadUrl so the first request already carries the cookies.
        setCookie(url, (HashMap<String, String>) getIntent().getSerializableExtra(WEB_ATTACH_DATA));
        mWebView.loadUrl(url);
    }

    /**
     * 设置Cookie, 按url的域名保存
     */
    private void setCookie(String url, Map<String, String> cookies) {
        if (cookies == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            // Each entry becomes one "name=value" cookie for the url, e.g. {"sid": "abc"} sets
            // "sid=abc".
            cookieManager.setCookie(url, entry.getKey() + "=" + entry.getValue());
        }
        // flush writes the cookie store to disk right away instead of waiting for the WebView to
        // do it.
        cookieManager.flush();
    }

    @Override
    protected void onDestroy() {
        // mWebView is null when onCreate finished early for an empty url, so only a view that was
        // built gets destroyed.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
