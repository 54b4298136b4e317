// Stand-in for the ByteDance AppLog SDK: the auto-track hooks that apps call from their click,
// focus, web-page and touch handlers. The stand-in tracks none of them.
package com.bytedance.applog.tracker;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

public class Tracker {

    public static void onClick(View view) {
    }

    public static void onFocusChange(View view, boolean hasFocus) {
    }

    public static void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onPageStarted(Object client, WebView webView, String url, Bitmap favicon) {
    }

    public static void onPageFinished(Object client, WebView webView, String url) {
    }

    public static void dispatchTouchEvent(MotionEvent event) {
    }
}
