/*
 * Static helpers that turn SDK events into ReportUtils calls, each with a fresh, empty extra map.
 * Register and login take the user id from the token, purchase converts the price before
 * reporting, logout maps to reportQuit and custom events pass straight through. Init, pause and
 * resume only write a debug log.
 */
package com.peldadex.sdk;

import android.util.Log;

import com.peldadex.sdk.bean.UToken;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * PeldaDexPoints 的统计事件同时通过 ReportUtils 发给 ReportSDK 的上报插件。
 */
public class EventUtils {

    private static final String TAG = "PeldaDexSDK";

    public static void onInitEvent() {
        Log.d(TAG, "EventUtils onInitEvent");
    }

    public static void onRegisterEvent(UToken token, boolean isSuccess) {
        ReportUtils.reportRegister(getUserId(token), isSuccess, new HashMap<String, Object>());
    }

    public static void onLoginEvent(UToken token, boolean isSuccess) {
        ReportUtils.reportLogin(getUserId(token), isSuccess, new HashMap<String, Object>());
    }

    public static void onPurchaseEvent(PayParams params, boolean isSuccess) {
        // A null params object is dropped without any report.
        if (params == null) {
            return;
        }
        // 元转分
        int price = new BigDecimal(Double.toString(params.getPrice()))
                .multiply(new BigDecimal(Integer.toString(100))).intValue();
        // The price goes through Double.toString into BigDecimal, so 6.99 becomes exactly 699
        // rather than a binary rounding error; intValue then drops any fraction below one cent, so
        // 0.005 reports 0. The pay type is always sent as an empty string.
        ReportUtils.reportPurchase(params.getChannelOrderID(), params.getOrderID(), params.getProductId(), price,
                params.getCurrencyType(), params.getProductName(), params.getBuyNum(), "", isSuccess,
                new HashMap<String, Object>());
    }

    public static void onLogoutEvent() {
        ReportUtils.reportQuit();
    }

    public static void onCustomEvent(String eventName, HashMap<String, Object> params) {
        ReportUtils.reportCustom(eventName, params);
    }

    public static void onPause() {
        Log.d(TAG, "EventUtils onPause");
    }

    public static void onResume() {
        Log.d(TAG, "EventUtils onResume");
    }

    private static String getUserId(UToken token) {
        // A null token and a null user id both give an empty string, so the report calls above
        // never receive null as the user id.
        return token == null || token.getUserID() == null ? "" : token.getUserID();
    }
}
