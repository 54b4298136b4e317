package com.peldadex.sdk.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a small JS <-> Java message bridge.
 *
 * Page to Java: the page calls
 *     WebViewJavascriptBridge.callHandler(handlerName, data, callbackId)
 * (all strings; callbackId may be empty when no answer is wanted). The registered handler of that
 * name, or the default handler, runs on the UI thread. Its answer calls
 *     window.onWebViewJavascriptBridgeCallback(callbackId, responseData)
 * on the page.
 *
 * Java to page: send(data) calls
 *     window.onWebViewJavascriptBridgeMessage(data)
 * when the page defines it.
 */
public class BridgeWebView extends WebView {

    public static final String BRIDGE_NAME = "WebViewJavascriptBridge";
    private static final String JS_CALLBACK = "window.onWebViewJavascriptBridgeCallback";
    private static final String JS_MESSAGE = "window.onWebViewJavascriptBridgeMessage";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    /**
     * Set this to null to make unknown names be logged and get no answer at all.
     */
    private BridgeHandler mDefaultHandler = new DefaultHandler();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        mDefaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored instead of clearing the name. Registering a name again
        // replaces the earlier handler.
        if (handler != null) {
            mHandlers.put(handlerName, handler);
        }
    }

    /**
     * Posts data to the page's message function.
     */
    public void send(String data) {
        // quote() turns the text into a JS string literal, so quotes and newlines arrive intact.
        // For example, a"b becomes "a\"b".
        callJs(JS_MESSAGE, JSONObject.quote(data == null ? "" : data));
    }

    private void dispatch(String handlerName, String data, final String callbackId) {
        BridgeHandler handler = mHandlers.get(handlerName);
        if (handler == null) {
            handler = mDefaultHandler;
        }
        if (handler == null) {
            Log.d("PeldaDexSDK", "bridge: no handler for " + handlerName);
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String responseData) {
                // No callbackId means the page wants no answer, so the handler's reply is dropped.
                if (TextUtils.isEmpty(callbackId)) {
                    return;
                }
                // Two quoted arguments are passed. For example, id 7 and answer ok become
                // ("7","ok").
                callJs(JS_CALLBACK, JSONObject.quote(callbackId) + ","
                        + JSONObject.quote(responseData == null ? "" : responseData));
            }
        });
    }

    private void callJs(String function, String arguments) {
        // The typeof guard skips the call when the page has not defined the function, instead of
        // raising a script error.
        final String script = "if (typeof " + function + " === 'function') { " + function + "(" + arguments + "); }";
        // Posted to the main looper because WebView calls must run on the UI thread, and answers
        // may come from any thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript exists from API 19. Older versions run the same script
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(script, null);
                } else {
                    loadUrl("javascript:" + script);
                }
            }
        });
    }

    /**
     * The object the page sees as WebViewJavascriptBridge. Its calls arrive on a WebView binder
     * thread and are moved to the UI thread before any handler runs.
     */
    private class JsBridge {

        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            // The page's call returns at once with no value. Handlers then run on the UI thread in
            // the order they were posted.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }
    }
}
