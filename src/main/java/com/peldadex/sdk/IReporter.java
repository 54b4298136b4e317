package com.peldadex.sdk;

import android.content.Context;

import com.peldadex.sdk.bean.MonitorBean;

import java.util.Map;

import org.json.JSONObject;

/**
 * 数据上报插件接口，插件在 assets/report_plugins.json 中配置，由 ReportSDK 加载（需要无参构造函数）。
 */
public interface IReporter {

    /**
     * currChannel and subChannel arrive as strings, even though PeldaDexSDK holds them as ints.
     */
    void init(Context context, String currChannel, String subChannel, String channelConfigDesc);

    void reportActivate(String uID, Map<String, Object> extra);

    void reportRegister(String uID, boolean isSuc, Map<String, Object> extra);

    void reportLogin(String uID, boolean isSuc, Map<String, Object> extra);

    /**
     * @param channelOrderNo 渠道订单号
     * @param serverOrderId 服务器订单号
     * @param productId 商品ID
     * @param productPrice 商品价格（分）
     * @param currency 货币类型
     * @param productName 商品名称
     * @param quantity 商品数量
     * @param payType 支付类型
     */
    void reportPurchase(String channelOrderNo, String serverOrderId, String productId, int productPrice, String currency, String productName, int quantity, String payType, boolean isSuc, Map<String, Object> extra);

    /**
     * There are two overloads of reportCustom. Passing a bare null literal is ambiguous at compile
     * time, so cast it to JSONObject or Map.
     */
    void reportCustom(String eventID, JSONObject extra);

    /**
     * EventUtils.onCustomEvent reaches this Map overload.
     */
    void reportCustom(String eventID, Map<String, Object> extra);

    void reportQuit();

    void reportMonitor(boolean success, MonitorBean result);
}
