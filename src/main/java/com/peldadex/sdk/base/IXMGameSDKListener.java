/*
 * Callback set driven with integer result codes; recharge, single-pay and product callbacks carry
 * order or product objects, while login, auth and tourist-binding results arrive through separate
 * calls.
 */
package com.peldadex.sdk.base;

import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.bean.UToken;

import java.util.Map;

/**
 * PeldaDexSDK 内部结果回调，由 PeldaDexPlatform 注册并转换为游戏的 PeldaDexInitListener 回调。
 */
public interface IXMGameSDKListener {

    void onResult(int code, String msg);

    void onShareCallback(int code, String msg);

    void onPrivacyCallback(int code, String msg);

    void onRechargeCallback(int code, PeldaDexOrder order);

    void onFetchProductCallback(int code, Map<String, PeldaDexProduct> products);

    void onLogout(int code, String msg);

    /**
     * This overload carries no data; the String overload below passes the new login result.
     */
    void onSwitchAccount();

    /**
     * 渠道登录成功，result 为渠道登录信息，认证结果随后由 onAuthResult 回调
     */
    void onLoginResult(String result);

    void onSwitchAccount(String result);

    void onAuthResult(UToken authResult);

    void onSinglePayResult(int code, PeldaDexOrder order);

    void onCustomInitResult(String msg);

    void onFirstTouristLogin();

    void onTouristBindCompleted(UToken authResult);
}
