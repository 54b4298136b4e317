/*
 * Result callbacks from a channel payment plugin: success carries a JSON result, while cancel and
 * failure carry an integer code.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import org.json.JSONObject;

/**
 * 渠道支付插件的结果回调
 */
public interface OnPurchasePayCallback {

    void onPaymentSuccess(int channelId, JSONObject result, String msg);

    void onPaymentCancel(int channelId, int code, String msg);

    void onPaymentFailed(int channelId, int code, String msg);
}
