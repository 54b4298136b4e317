package com.peldadex.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Static shortcuts that forward to the ReportSDK singleton. They carry the same init and enable
 * checks, and calls are silently dropped before init.
 */
public class ReportUtils {
    /**
     * 简单描述：注册事件
     *
     * @param method 注册方式
     * @param isSuccess 成功或者失败
     */
    public static void reportRegister(String method, boolean isSuccess, Map<String, Object> params) {
        ReportSDK.getInstance().onRegisterEvent(method, isSuccess, params);
    }

    /**
     * 简单描述：登录事件
     *
     * @param method 登录方式
     * @param isSuccess 成功或者失败
     */
    public static void reportLogin(String method, boolean isSuccess, Map<String, Object> params) {
        ReportSDK.getInstance().onLoginEvent(method, isSuccess, params);
    }

    /**
     * 简单描述：支付事件
     *
     * @param channelOrderNo 渠道订单号
     * @param serverOrderId 服务器订单号
     * @param productId 商品ID
     * @param productPrice 商品价格
     * @param currency 货币类型
     * @param productName 商品名称
     * @param quantity 商品数量
     * @param payType 支付类型
     */
    public static void reportPurchase(String channelOrderNo, String serverOrderId, String productId, int productPrice, String currency, String productName, int quantity, String payType, boolean isSuccess, Map<String, Object> params) {
        ReportSDK.getInstance().onPurchaseEvent(channelOrderNo, serverOrderId, productId, productPrice, currency, productName, quantity, payType, isSuccess, params);
    }

    /**
     * 简单描述：自定义事件
     *
     * @param eventName 事件名称
     * @param params json参数
     */
    public static void reportCustom(final String eventName, final JSONObject params) {
        ReportSDK.getInstance().onCustomEvent(eventName, params);
    }

    /**
     * 简单描述：自定义事件
     *
     * @param eventName 事件名称
     * @param params 参数
     */
    public static void reportCustom(final String eventName, Map<String, Object> params) {
        ReportSDK.getInstance().onCustomEvent(eventName, params);
    }

    /**
     * 简单描述：退出事件
     */
    public static void reportQuit() {
        ReportSDK.getInstance().onQuitEvent();
    }
}
