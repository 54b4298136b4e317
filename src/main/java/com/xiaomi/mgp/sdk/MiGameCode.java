/*
 * Defines the integer result codes the SDK reports for each flow: login, guest-to-account binding,
 * account binding, payment and product query, initialization, sharing, logout and real-name
 * checks. Most flows have separate success, failure and cancel constants. Callers compare a
 * reported code against these values to tell the outcome apart.
 */
package com.xiaomi.mgp.sdk;

/**
 * Holds only static int constants and has no state or behaviour of its own.
 */
public class MiGameCode {

    // ------- 登录相关code -------
    //登录失败码
    public static final int CODE_LOGIN_FAILED = 51002;
    //登录成功码
    public static final int CODE_LOGIN_SUCCESS = 51001;
    //登录取消码
    public static final int CODE_LOGIN_CANCEL = 51003;

    // ------- 游客绑定相关code -------
    //游客转正式账号失败
    public static final int CODE_VISITOR_BIND_LOGIN_FAILED = 50002;
    //游客转正式账号成功
    public static final int CODE_VISITOR_BIND_LOGIN_SUCCESS = 50001;
    //游客转正式账号取消
    public static final int CODE_VISITOR_BIND_LOGIN_CANCEL = 50003;

    //用户账号绑定取消码
    public static final int CODE_USER_BIND_CANCEL = 50004;

    //用户账号绑定失败码
    public static final int CODE_USER_BIND_FAILED = 50005;

    //用户账号绑定成功码
    public static final int CODE_USER_BIND_SUCCESS = 50006;

    // ------- 支付相关code -------
    //支付成功码
    public static final int CODE_PAY_SUCCESS = 52001;

    //支付失败码
    public static final int CODE_PAY_FAILED = 52002;

    //支付取消码
    public static final int CODE_PAY_CANCEL = 52003;

    //不支持支付码
    public static final int CODE_PAY_UNSUPPORT = 52004;

    //查询商品失败码
    public static final int CODE_QUERY_PRODUCTS_FAILED = 520012;

    //查询商品成功码
    public static final int CODE_QUERY_PRODUCTS_SUCCESS = 52011;

    // ------- 初始化相关code -------
    //初始化成功码
    public static final int CODE_INIT_SUCCESS = 51810;

    //初始化失败码
    public static final int CODE_INIT_FAILED = 51811;

    //初始化隐私弹框码
    public static final int CODE_INIT_PRIVACY_FAILED = 51812;

    // ------- 分享相关code -------
    //分享成功码
    public static final int CODE_SHARE_SUCCESS = 58001;
    //分享失败码
    public static final int CODE_SHARE_FAILED = 58002;
    //分享取消码
    public static final int CODE_SHARE_CANCEL = 58003;

    // ------- 退出相关code -------
    public static final int CODE_LOGOUT_OK = 51011;
    /**
     * Logout reports 51011 when it completes and 51012 when it is cancelled. These values sit
     * beside the login codes 51001 to 51003 without overlapping them.
     */
    public static final int CODE_LOGOUT_CANCEL = 51012;

    // ------- 防沉迷相关code -------
    public static final int CODE_REALNAME_FAILED = 51013;


}
