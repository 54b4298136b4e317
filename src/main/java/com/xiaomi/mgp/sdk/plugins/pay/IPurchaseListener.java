/*
 * Callbacks that bracket a purchase: preparation receives the host activity, channel and order,
 * and completion receives the result code and both order ids.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;

/**
 * 支付模块路由, 由 MiGameSdk 分发支付的开始和结束
 */
public interface IPurchaseListener {

    void onPurchasePreparing(Activity activity, int payChannelId, MiGameOrder order);

    void onPurchaseCompleted(int channelId, int code, int orderId, String channelOrderId);
}
