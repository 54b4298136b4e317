/*
 * Shows a full-screen bridged web view for the URL in the launching intent, and can first set
 * cookies for that URL from a serialized map extra. onCreate builds the view, then registers named
 * handlers that page scripts call to open the FAQ, close the activity, report recharge results to
 * the SDK, or pass on analytics data. The pause, resume and destroy callbacks send their event
 * names into the page, and the pause callback also flushes cookies to storage. onDestroy blanks,
 * detaches and destroys the view, and the back key moves through web history before leaving the
 * activity.
 */
package com.peldadex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;

import com.bytedance.applog.tracker.Tracker;
import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexPrivacy;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.utils.AndroidBug5497Workaround;
import com.peldadex.sdk.webview.BridgeHandler;
import com.peldadex.sdk.webview.BridgeWebView;
import com.peldadex.sdk.webview.CallBackFunction;
import com.peldadex.sdk.webview.DefaultHandler;

import java.util.HashMap;
import java.util.Map;

public class CommonWebActivity extends android.app.Activity {
    /**
     * Created in initWebView and set to null in onDestroy; the lifecycle methods check for null
     * before sending to it.
     */
    BridgeWebView mWebView;

    /**
     * Intent extra keys: the URL to load, a toolbar flag, and a HashMap<String, String> of
     * cookies.
     */
    public static final String WEB_FORWARD_TRAGET = "url";
    public static final String WEB_TOOL_ENABLE = "toolbar";
    public static final String WEB_ATTACH_DATA = "cookie";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view must exist before handlers can be registered on it.
        initWebView();
        registerBridgeHandler();
    }

    /*
    * init webview
    * */
    private void initWebView() {
        boolean showToolbar = getIntent().getBooleanExtra(WEB_TOOL_ENABLE, false);

        Context context = new MutableContextWrapper(this);
        mWebView = new BridgeWebView(context);
        mWebView.setDefaultHandler(new DefaultHandler());

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams webViewParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(mWebView, webViewParam);
        setContentView(container);

        AndroidBug5497Workaround.assistActivity(this);

        // Cookies are set before loadUrl, so the first request to the URL already carries them;
        // the cast expects the extra to have been put as a HashMap.
        setCookie(getIntent().getStringExtra(WEB_FORWARD_TRAGET), (HashMap<String, String>) getIntent().getSerializableExtra(WEB_ATTACH_DATA));

        mWebView.loadUrl(getIntent().getStringExtra(WEB_FORWARD_TRAGET));
    }

    /**
     * 设置Cookie
     */
    private void setCookie(String url, Map<String, String> cookies) {
        if (cookies == null) {
            return;
        }
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            String value = entry.getKey() + "=" + entry.getValue();
            cookieManager.setCookie(url, value);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * 清除Cookie
     */
    private void removeCookie() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * 获取Cookie
     */
    private String getCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    /**
     * The page calls each handler by name; data is the page's payload and function sends a reply
     * back to the page.
     */
    private void registerBridgeHandler() {
        mWebView.registerHandler("goFAQ", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                PeldaDexPrivacy.getInstance().openFAQ(CommonWebActivity.this);
            }

        });
        mWebView.registerHandler("close", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The reply is sent before finish, while the view still exists.
                function.onCallBack("close already");
                finish();
            }

        });

        // Both recharge handlers pass an order to the SDK with a result code: 1 when finished, -1
        // when cancelled.
        mWebView.registerHandler("rechargeCallback", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                PeldaDexOrder order = new PeldaDexOrder();
                order.setOrderID("test");
                order.setProductID("ttt");
                order.setProductName("ddd");
                order.setExtension("finished");
                PeldaDexSDK.getInstance().onRechargeResult(
                        1, order);

            }

        });

        mWebView.registerHandler("rechargeCancel", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                PeldaDexOrder order = new PeldaDexOrder();
                order.setOrderID("test");
                order.setProductID("ttt");
                order.setProductName("ddd");
                order.setExtension("cancelled");
                PeldaDexSDK.getInstance().onRechargeResult(
                        -1, order);
            }

        });

        // h5给原生上报数据
        mWebView.registerHandler("h5_analytics", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The page's payload goes unchanged to Analytics.track.
                Log.e("MiGameSDK", "WebviewActivity h5_analytics callback data-->" + data);
                // 接收h5发给native的数据,上报数据
                Analytics.track(data);
            }

        });
    }

    @Override
    public void onPause() {
        // Each lifecycle event is sent to the page by name before the superclass call.
        if (mWebView != null) {
            mWebView.send("onPause");
        }
        // Flushing on pause stores cookies set during the visit before the app may be stopped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this).sync();
        } else {
            CookieManager.getInstance().flush();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mWebView != null) {
            mWebView.send("onResume");
        }
        CookieSyncManager.createInstance(this).stopSync();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.send("onDestroy");
        }

        // The view gets an empty page and cleared history before it is removed from its parent and
        // destroyed; the field is then nulled so later callbacks skip it.
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web view's history first; only when there is none left does the
        // activity handle the key normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to Tracker before normal dispatch, and the dispatch result is returned
        // unchanged.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
