package com.peldadex.sdk.platform;

import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.bean.UPurchase;
import com.peldadex.sdk.bean.UToken;

import java.util.Map;

/**
 * Callback contract between the SDK and the game. Result codes follow one pattern across methods:
 * 0 means success, 1 failure, 2 user cancel where listed, and any other value is channel-defined,
 * so handlers should not treat every non-zero code as plain failure.
 */
public interface PeldaDexInitListener {

    /*
     * 初始化SDK结果回调
     * @param code 返回码，0:初始化成功；1:初始化失败；其他:自定义
     * @param msg 返回描述
     */
    void onInitResult(int code, String msg);

    /**
     * 登录回调
     * @param code 返回码，0:登录成功；1:登录失败；2.用户取消登录；其他:自定义
     * @param token token信息
     */
    void onLoginResult(int code, UToken token);

    /**
     * 游客首次登录回调
     */
    void onFirstTouristLogin();

    /**
     * 游客账号绑定回调
     * @param code 返回码，0:绑定手机号成功；1:绑定手机号失败；2.用户取消；其他:自定义
     * @param token token信息
     */
    void onTouristBindResult(int code, UToken token);

    /*
     * 渠道切换账号回调
     * 在此接口中，必须重置旧游戏账号的登录状态，禁止玩家继续在该账号状态下游戏。重置完毕后再重新调用[登录]流程。
     * @param token token信息
     */
    void onSwitchAccount(UToken token);

    /*
     * 支付结果
     * @param code 返回码，0:支付成功；1:支付失败；2.用户取消；其他:自定义
     * @param msg 返回描述
     */
    void onPayResult(int code, String msg);

    /*
     * 充值回调，用于支付接口的回调，一般用于接入人民币支付成功的充值
     * 回调通过order中的productId商品Id找到本地配置的商品信息，进行游戏内的充值操作
     * @param code 返回码，0:充值成功；1:充值失败；其他:自定义
     * @param order 订单信息
     */
    void onRechargeResult(int code, PeldaDexOrder order);

    /**
     * 查询商品列表回调，返回的商品信息通过productId与本地商品匹配，记录渠道的商品价格等信息。
     * @param code 返回码，0:查询成功；1:查询失败；其他:自定义
     * @param products 查询商品列表结果 key:productId、 value:商品信息；一般建议以productId作为key进行匹配。
     */
    void onFetchProductsResult(int code, Map<String, PeldaDexProduct> products);

    /*
     * 登出回调
     * @param code 返回码，0:登出成功；1:登出失败；2.不支持登出；其他:自定义
     * @param msg 返回描述
     */
    void onLogout(int code, String msg);

    /*
     * 销毁回调
     */
    void onDestroy();

    /**
     * 收到隐私协议回调
     * @param code 返回码，0:用户同意隐私协议；1:用户不同意隐私协议；其他:自定义
     * @param msg 返回描述
     */
    void onPrivacyResult(int code, String msg);

    /*
     * 透传回调，部分渠道会有一些自定义的回调，上层可根据业务需求进行回调处理。
     * @param msg 返回描述
     */
    void onCustomInitResult(String msg);

    /*
     * 分享结果回调
     * @param code 返回码，0:分享成功；1:分享失败；其他:自定义
     * @param msg 返回描述
     */
    void onShareResult(int code, String msg);

    /*
     * 单机支付结果回调，用于支付接口的回调，一般用于无需上报服务器的支付
     * 回调通过order中的productId商品Id找到本地配置的商品信息，进行游戏内的充值操作
     * @param code 返回码，0:充值成功；1:充值失败；其他:自定义
     * @param order 订单信息
     */
    void onSinglePayResult(int code, PeldaDexOrder order);

    /**
     * Purchase result carrying a UPurchase alongside the code and message; unlike the other
     * callbacks it has no documented code table, so callers should check code before reading
     * pMessage.
     */
    void onPurchaseResult(int code, String msg, UPurchase pMessage);

    /*
     * 自定义回调
     * @param code 返回码，0:充值成功；1:充值失败；其他:自定义
     * @param msg 返回描述
     */
    void onResult(int code, String msg);
}
