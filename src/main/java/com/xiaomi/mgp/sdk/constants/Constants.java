/*
 * Holds the SDK's shared constants as nested groups: configuration property keys, request codes,
 * numeric result codes for payment and login outcomes, center module codes, and the integer ids of
 * login channels and payment methods. The one method, isVisitor, lets a caller test a channel id
 * against both visitor ids in a single call.
 */
package com.xiaomi.mgp.sdk.constants;

public class Constants {
    public static final float DIMAMOUNT = 0.6f;
    /** 配置属性键 */
    public static class Properties {

        public static final String LOGIN_TYPES = "LOGIN_TYPES";

        public static final String SHARE_TYPES = "SHARE_TYPES";

        public static final String PAY_TYPES = "PAY_TYPES";
    }

    /** 请求码 */
    public static class RequestCode {

        /**
         * The request codes in this group are all distinct, so a result handler switching on them
         * cannot confuse two requests. Each value also fits in 16 bits, at most 0xFFFF.
         */
        public static final int ACQUIRE_USER_REQUEST = 0xCA5C;

        public static final int SHARE_CHANNEL_FACEBOOK = 0xEE51;

        public static final int LOGIN_USER_REQUEST = 0xCA5A;

        public static final int LOGIN_CHANNEL_FACEBOOK = 0xFACE;

        public static final int LOGIN_CHANNEL_GOOGLE = 0x2328;

        public static final int PAY_CHANNEL_GOOGLE = 0x2329;

        public static final int PAY_ORDER_REQUEST = 0xCA5E;

        public static final int PermissionsRequestCode = 0xCA60;
        
        public static final int USER_RN_REGISTRATION_REQUEST = 0x1FA4;

        public static final int PAY_RN_REGISTRATION_REQUEST = 0x2008;
        
        public static final int NONE_RN_REGISTRATION_REQUEST = 0x206C;

        public static final int MODULE_RN_MANAGEMENT_REQUEST = 0x20D0;
        
        public static final int USER_RN_MANAGEMENT_REQUEST = 0x2134;

    }

    /** 结果码 */
    public static class PurchaseCode {
        //支付渠道返回结果码
        //支付成功
        public static final int CODE_PAY_CHANNEL_SUCCESS = 510051;
        //支付失败
        public static final int CODE_PAY_CHANNEL_FAILED = 510052;
        //支付取消
        public static final int CODE_PAY_CHANNEL_CANCEL = 510053;
        //手机不支持当前支付方式
        public static final int CODE_PAY_CHANNEL_UNSUPPORT = 510050;
        //SDK创建订单返回结果码
        //创建订单成功
        public static final int CODE_PAY_ORDER_CREATE_SUCCESS = 510049;
        //创建订单失败
        public static final int CODE_PAY_ORDER_CREATE_FAILED = 510048;
        //SDK查询订单返回结果码
        //查询订单成功
        public static final int CODE_PAY_ORDER_QUERY_SUCCESS = 510054;
        //查询订单失败
        public static final int CODE_PAY_ORDER_QUERY_FAILED = 510055;
        //查询订单成功,订单状态未知
        public static final int CODE_PAY_ORDER_QUERY_UNKNOWN = 510056;
        // SDK订单验证返回码
        //订单验证成功
        public static final int CODE_PAY_ORDER_VALIDATE_SUCCESS = 510057;
        //订单验证失败
        public static final int CODE_PAY_ORDER_VALIDATE_FAILED = 510058;

        /**
         * The payment result codes fill 510048 to 510060 with no gaps, and these two token-expiry
         * codes take the last two values. A new payment code therefore needs a value outside that
         * range.
         */
        public static final int CODE_PAY_REFRESHTOKEN_EXPIRED = 510059;

        public static final int CODE_PAY_TOKEN_EXPIRED = 510060;
    }


    /** 用户登录返回结果码 */
    public static class LoginUserCode {
        //登录成功
        public static final int CODE_LOGIN_CHANNEL_SUCCESS = 510011;
        //登录失败
        public static final int CODE_LOGIN_CHANNEL_FAILED = 510012;
        //登录取消
        public static final int CODE_LOGIN_CHANNEL_CANCEL = 510013;
        //系统不支持当前渠道登录
        public static final int CODE_LOGIN_CHANNEL_UNSUPPORT = 510010;
        //Oauth 登陆成功
        public static final int CODE_LOGIN_OAUTH_SUCCESS = 510014;
        //Oauth 登陆失败
        public static final int CODE_LOGIN_OAUTH_FAILED = 510015;
        //Oauth 登陆过期
        public static final int CODE_LOGIN_OAUTH_EXPIRED = 510016;
        //Oauth RefreshToken 过期
        public static final int CODE_LOGIN_REFRESHTOKEN_EXPIRED = 510017;
    }

    /**
     * Four consecutive codes from 7001 to 7004, well apart from the 5100xx result codes.
     */
    public static class CenterModuleCode {
        public static final int CENTER_MODULE_BIND = 7001;
        public static final int CENTER_MODULE_MODIFY = 7002;
        public static final int CENTER_MODULE_REALNAME = 7003;
        public static final int CENTER_MODULE_LINK = 7004;
    }

    /** 登录渠道 */
    public static final int USER_GOOGLE = 1;

    /**
     * Channel ids are sparse (1, 4, 5, 9, 10, 13, 22, 23), so they have to be compared by value
     * and cannot serve as array indexes. The visitor ids below start at 100.
     */
    public static final int USER_WECHAT = 4;

    public static final int USER_TENCENTQQ = 5;

    public static final int USER_FACEBOOK = 9;

    public static final int USER_XIAOMI = 10;

    public static final int USER_PLATFORM = 13;

    public static final int USER_SIGN_IN_CUSTOM = 22;

    public static final int USER_SIGN_IN_PHONE = 23;

    /** 游客渠道 */
    public static final int USER_VISITOR = 100;
    public static final int USER_DEVICE_VISITOR = 101;

    /**
     * Returns true for exactly 100 and 101. Any other id, for example 13 or 23, gives false.
     */
    public static boolean isVisitor(int channel) {
        return channel == USER_VISITOR || channel == USER_DEVICE_VISITOR;
    }

    /** 支付方式  */
    public static final int PAY_GOOGLEPAY = 1;

    /**
     * Payment ids reuse values of login channel ids: 1 and 4 appear in both groups. A bare int
     * therefore has to be read in the context of the group it came from.
     */
    public static final int PAY_WEPAY = 4;

    public static final int PAY_ALIPAY = 11;

}
