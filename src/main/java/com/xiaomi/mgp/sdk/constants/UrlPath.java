/*
 * Builds full request URLs by appending EnvConstants path constants to a base URL held on a lazily
 * created shared instance. Page and heartbeat addresses are returned from EnvConstants unchanged.
 * Two static lists classify a URL by substring match, telling callers whether it is a V3 request
 * and whether it needs token verification.
 */
package com.xiaomi.mgp.sdk.constants;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UrlPath {

    /**
     * Created on the first getInstance call and reused afterwards, so the base URL set on it
     * applies to every caller of getInstance.
     */
    private static UrlPath mInstance;

    /**
     * Null until setBaseUrl runs. Path methods concatenate onto it directly, so an unset base
     * gives a result starting with the text null, for example nulluser/v3/login.
     */
    private String baseurl;


    /**
     * Entries are matched with contains, so their order does not change any result.
     */
    public static List<String> mV3UrlPaths = new ArrayList<>();
    static {
        mV3UrlPaths.add(EnvConstants.URL_PATH_USER_V3);
        mV3UrlPaths.add(EnvConstants.URL_PATH_REFRESH_TOKEN_V3);
        mV3UrlPaths.add(EnvConstants.URL_PATH_PURCHASE_LIMITS_V3);
        mV3UrlPaths.add(EnvConstants.URL_PATH_ORDER_CREATE_V3);
        mV3UrlPaths.add(EnvConstants.URL_PATH_PLATFORM_ACCOUNT_BIND_V3);
        mV3UrlPaths.add(EnvConstants.URL_PATH_VERIFY_CODE_V3);
        mV3UrlPaths.add(EnvConstants.URL_PATH_VERIFY_BINDINFO_V3);
        mV3UrlPaths.add(EnvConstants.URL_PATH_MODIFY_BIND_INFO_V3);
        mV3UrlPaths.add(EnvConstants.URL_PATH_QUERY_ACCOUNT_BIND_V3);
        mV3UrlPaths.add(EnvConstants.URL_PATH_PROTECTION_UPDATE_V3);
        mV3UrlPaths.add(EnvConstants.URL_USER_REALNAME_QUERY_V3);
        mV3UrlPaths.add(EnvConstants.URL_REALNAME_VERIFY_V3);
        mV3UrlPaths.add(EnvConstants.URL_REALNAME_AUTH_V3);
        mV3UrlPaths.add(EnvConstants.URL_PATH_PAY_CALLBACK_GOOGLE);
    }

    /**
     * A subset of the V3 list that leaves out login, token refresh and the minor-state update, so
     * needVerifyToken returns false for those three.
     */
    public static List<String> mVerifyTokenUrlPaths = new ArrayList<>();

    static  {
        mVerifyTokenUrlPaths.add(EnvConstants.URL_PATH_PURCHASE_LIMITS_V3);
        mVerifyTokenUrlPaths.add(EnvConstants.URL_PATH_ORDER_CREATE_V3);
        mVerifyTokenUrlPaths.add(EnvConstants.URL_PATH_PLATFORM_ACCOUNT_BIND_V3);
        mVerifyTokenUrlPaths.add(EnvConstants.URL_PATH_VERIFY_CODE_V3);
        mVerifyTokenUrlPaths.add(EnvConstants.URL_PATH_VERIFY_BINDINFO_V3);
        mVerifyTokenUrlPaths.add(EnvConstants.URL_PATH_MODIFY_BIND_INFO_V3);
        mVerifyTokenUrlPaths.add(EnvConstants.URL_PATH_QUERY_ACCOUNT_BIND_V3);
        mVerifyTokenUrlPaths.add(EnvConstants.URL_USER_REALNAME_QUERY_V3);
        mVerifyTokenUrlPaths.add(EnvConstants.URL_REALNAME_VERIFY_V3);
        mVerifyTokenUrlPaths.add(EnvConstants.URL_REALNAME_AUTH_V3);
        mVerifyTokenUrlPaths.add(EnvConstants.URL_PATH_PAY_CALLBACK_GOOGLE);
    }
    public UrlPath() {
        super();
    };

    public  static  UrlPath getInstance() {
        if (mInstance == null) {
            mInstance = new UrlPath();
        }

        return mInstance;
    }

    public String getRealnameCollectionPage() {
        // The path constants are literals that the compiler inlines, but this value is not.
        // Reading it therefore initialises EnvConstants and, with it, EnvHelper's debug-file
        // check.
        return EnvConstants.PAGE_REALNAME_COLLECT;
    }

    public String getRealnameManagementPage() {
        return EnvConstants.PAGE_REALNAME_INFO;
    }

    public String getAntiHeartbeatUrl() {
        return EnvConstants.URL_ANTI_HEARTBEAT;
    }
    public String updateMinorStateUrl() {
        // With a base B/ this yields B/fatigue/v3/updateUserStatus. The base must already end with
        // a slash.
        return baseurl + EnvConstants.URL_PATH_PROTECTION_UPDATE_V3;
    }

    public String queryUserRealnameUrl() {
        return baseurl + EnvConstants.URL_USER_REALNAME_QUERY_V3;
    }

    public String verifyRealnameUrl() {
        return baseurl + EnvConstants.URL_REALNAME_VERIFY_V3;
    }

    public String realnameAuthUrl() {
        return baseurl + EnvConstants.URL_REALNAME_AUTH_V3;
    }
    // 购买限额查询
    public String queryPurchaseLimitsUrl() {
        return baseurl + EnvConstants.URL_PATH_PURCHASE_LIMITS_V3;
    }

    public String getBaseurl() {
        return baseurl;
    }

    public void setBaseUrl(String baseurl) {
        this.baseurl = baseurl;
    }

    public String getVerifyCode() {
        // Reads the base URL of the shared instance rather than this object's field. The two
        // differ only for an object built with the public constructor.
        return  getInstance().getBaseurl()+EnvConstants.URL_PATH_MOBILE_VERIFY_CODE;
    }

    public String fetchConfigs() {
        return baseurl + EnvConstants.URL_PATH_QUERY_SDK_CONFIGS;
    }

    public String reportPrivacyUrl() {
        return baseurl + EnvConstants.URL_PATH_PRIVATE_GRANT;
    }

    public String fetchRealnameStratgy() {
        return baseurl + EnvConstants.URL_PATH_QUERY_REALNAME_STRATEGE_CONFIG;
    }

    public String queryAccountBind() {
        // This older path matches none of the V3 entries, so isV3RequestUrl returns false for it,
        // while queryAccountBindV3 appears in both lists.
        return baseurl + EnvConstants.URL_PATH_QUERY_ACCOUNT_BIND;
    }

    public String queryAccountBindV3() {
        return baseurl + EnvConstants.URL_PATH_QUERY_ACCOUNT_BIND_V3;
    }

    public String queryOrder() {
        return baseurl + EnvConstants.URL_PATH_QUERY_ORDER;
    }

    public String validateReceipt() {
        return baseurl + EnvConstants.URL_PATH_PAY_CALLBACK_GOOGLE;
    }

    /*  V3  start   */

    public String login() {
        return baseurl + EnvConstants.URL_PATH_USER_V3;
    }

    public String refreshToken() {
        return baseurl + EnvConstants.URL_PATH_REFRESH_TOKEN_V3;
    }

    public String createOrder() {
        return baseurl + EnvConstants.URL_PATH_ORDER_CREATE_V3;
    }

    public String platformAccountBind() {
        return baseurl + EnvConstants.URL_PATH_PLATFORM_ACCOUNT_BIND_V3;
    }

    public String getVerifyCodeV3() {
        return baseurl + EnvConstants.URL_PATH_VERIFY_CODE_V3;
    }

    public String verifyBindInfoV3() {
        return baseurl + EnvConstants.URL_PATH_VERIFY_BINDINFO_V3;
    }

    public String modifyBindInfoV3() {
        return baseurl + EnvConstants.URL_PATH_MODIFY_BIND_INFO_V3;
    }

    public static boolean isV3RequestUrl(String urlPath) {
        for (String url:mV3UrlPaths) {
            // Matching is by substring, so a full URL such as a base followed by
            // order/v3/createOrder?x=1 matches. A null or empty argument fails the test on every
            // pass and returns false.
            if (!TextUtils.isEmpty(urlPath) && urlPath.contains(url)) {
                return true;
            }
        }
        return false;
    }

    public static boolean needVerifyToken(String urlPath) {
        for (String url:mVerifyTokenUrlPaths) {
            // Follows the same rule as isV3RequestUrl. For example, a URL ending in
            // user/v3/refreshToken counts as V3 but returns false here.
            if (!TextUtils.isEmpty(urlPath) && urlPath.contains(url)) {
                return true;
            }
        }
        return false;
    }

    public String getPrivacyDetailsPage() {
        return EnvConstants.PAGE_PRIVACY_DETAILS;
    }

    public String getRealnameGuardPage() {
        return EnvConstants.PAGE_REALNAME_GUARD;
    }

    public String getRealnameNoticePage() {
        return EnvConstants.PAGE_REALNAME_NOTICE;
    }
}
