package com.peldadex.sdk;

import com.peldadex.sdk.bean.UToken;

import java.util.Map;

/**
 * Callbacks from the game SDK to the host app. What each code value means is defined by the
 * caller.
 */
public interface SDKListener {
    void onInitResult(int code, String message);

    /**
     * 登录回调
     *
     * @param code
     * @param token
     */
    void onLoginResult(int code, UToken token);

    void onTouristBindResult(int code, UToken uToken);

    void onFirstTouristLogin();

    /**
     * 登出回调
     *
     * @param code
     * @param response
     */
    void onLogout(int code, String response);

    /**
     * 支付回调
     *
     * @param code
     * @param message
     */
    void onPurchaseResult(int code, String message);

    /**
     * 商品查询回调
     *
     * @param map key值为SkuID，value为XMGameProduct
     */
    void onFetchProductsResult(int code, Map<String, PeldaDexProduct> map);

    /**
     * @param code
     * @param msg
     */
    void onResult(int code, String msg);

    /**
     * 隐私政策回调
     *
     * @param code
     * @param message
     */
    void onPrivacyResult(int code, String message);

    /**
     * 简单描述：分享回调
     *
     * @param code
     * @param statusMessage
     */
    void onShareResult(int code, String statusMessage);

    void onDestroy();
}
