/*
 * Hook that lets a pay plugin retry a single locally cached, unfinished order.
 */
package com.peldadex.sdk;

/**
 * 单机支付插件的补单接口：PeldaDexPay.checkFailedOrders 用它处理本地缓存的未完成订单。
 */
public interface IAdditionalPay {

    void checkFailedOrder(PayParams params);
}
