package com.xiaomi.mgp.sdk;

import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;

import java.util.Map;

/**
 * 回调
 * 监听SDK的必接回调
 */

public interface SDKListener {

    /**
     * sdk初始化结果
     *
     * @param code
     * @param msg
     */
    void onInitResult(int code, String msg);

    /**
     * 登录结果
     *
     * @param status
     * @param user
     */
    void onLoginResult(int status, MiGameUser user);

    /**
     * 登出结果
     *
     * @param code
     * @param msg
     */
    void onLogoutResult(int code, String msg);

    /**
     * 支付结果
     *
     * @param code
     * @param payType
     * @param msg
     */
    void onPayResult(int code, int payType, String msg);


    /**
     * MiGameSdk passes the query result code as the first argument.
     */
    void onQueryProductsResult(int code, Map<String, MiGameProduct> result);

    /**
     * 分享结果
     *
     * @param code
     * @param msg
     */
    void onShareResult(int code, String msg);

    /**
     * 创建游客账号结果
     *
     * @param autoLogin
     * @param user
     */
    void onGenerateVisitorResult(boolean autoLogin, OnVisitorRegisterCallback user);

    /**
     * 绑定游客账号结果
     *
     * @param code
     * @param user
     * @param linkCallback
     */
    void onLinkVisitorResult(int code, MiGameUser user, OnVisitorLinkCallback linkCallback);
}
