/*
 * Builds the SDK's server URLs from one base address held by a lazily created singleton. init
 * takes the base from the SDK parameters and lets a non-empty debug target from EnvConstants
 * replace it. It then rejects an empty result and trims trailing slashes, after which each getter
 * appends a fixed controller path. The page getters and the global config URL come straight from
 * EnvConstants and do not depend on the base. isV3NoDataUrl classifies request URLs against the
 * paths held in a shared list.
 */
package com.peldadex.sdk.constants;

import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.SDKParams;
import com.peldadex.sdk.PeldaDexSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * XM_Game Url(controller) constants.
 */
public class PathConstants {
    //url controller
    private static final String URL_PATH_PAY_COMPLETE = "/pay/complete";
    private static final String URL_PATH_ADD_GAME_ROLE_INFO = "/user/addServerDistrictRole";
    private static final String URL_PATH_OPEN_V2 = "/sdk/open_v2";
    private static final String URL_PATH_CAN_TOURIST_LOGIN = "/user/canTouristLogin";
    //v3接口
    private static final String URL_PATH_GET_TOKEN_V3 = "/user/getToken_v3";
    private static final String URL_PATH_PAY_GET_ORDERID_V3 = "/pay/getOrderID_v3";
    private static final String URL_PATH_TOURIST_LOGIN_V3 = "/user/touristLogin_v3";
    private static final String URL_PATH_TOURIST_BIND_V3 = "/user/touristBind_v3";
    private static final String URL_PATH_EXCHANGEGIFTCODE_V3 = "/user/exchangeGiftCode_v3";
    private static final String URL_PATH_STOREGAMEARCHIVE_V3 = "/user/storeGameArchive_v3";
    private static final String URL_PATH_LOADLATESTGAMEARCHIVE_V3 = "/user/loadLatestGameArchive_v3";
    private static final String URL_PATH_NEW_HAD_STOREGAMEARCHIVE_V3 = "/user/hadStoreGameArchive_v3";
    private static final String URL_PATH_NEW_LOAD_STOREGAMEARCHIVE_V3 = "/user/getLoadLatestGameArchiveUrl_v3";
    private static final String URL_PATH_NEW_GET_STOREGAMEARCHIVE_V3 = "/user/getStoreGameArchiveUrl_v3";
    private static final String URL_PATH_KRV_CONFIG_V3 = "/game/promoProductList";
    private static final String URL_PATH_PRIVATE_GRANT = "/user/privateGrant_v2";
    private static final String URL_GAME_PRODUCTLIST = "/game/productList_v1";
    /**
     * Created on the first getInstance call, but init is a separate step, so the base stays null
     * until init or setBaseUrl runs.
     */
    private static PathConstants mInstance = null;
    private String baseUrl;
    /**
     * Public and mutable; isV3NoDataUrl matches against whatever the list holds, starting with the
     * two archive paths added below.
     */
    public static List<String> mV3NoDataUrlMap = new ArrayList<String>();

    static {
        mV3NoDataUrlMap.add(URL_PATH_STOREGAMEARCHIVE_V3);
        mV3NoDataUrlMap.add(URL_PATH_NEW_HAD_STOREGAMEARCHIVE_V3);
    }

    /**
     * The lock makes concurrent first calls share one instance.
     */
    public static PathConstants getInstance() {
        synchronized (PathConstants.class) {
            if (mInstance == null) {
                synchronized (PathConstants.class) {
                    mInstance = new PathConstants();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must run before the URL getters; until then baseUrl is null, and string concatenation yields
     * text starting with "null". Throws IllegalArgumentException when neither source gives a
     * non-empty address, so a missing server configuration fails here rather than at the first
     * request.
     */
    public void init() {
        //渠道接入SDK的server地址
        SDKParams params = PeldaDexSDK.getInstance().getSDKParams();
        if (params != null) {
            // With no SDKParams, the previous value is kept (null on the first run), and it may
            // then fail the empty check below.
            baseUrl = params.getString("PeldaDexSERVER_URL");
        }
        Log.e("PeldaDexSDK", "PRE SERVER FROM CONFIG: " + baseUrl);
        //测试环境用的server地址
        if (EnvConstants.IS_DEBUG && !TextUtils.isEmpty(EnvConstants.PeldaDex_HOST_BASE)) {
            baseUrl = EnvConstants.PeldaDex_HOST_BASE;
            Log.e("PeldaDexSDK", "DEBUG SERVER TAKE EFFECT: " + baseUrl);
        }
        //没有server地址时直接抛异常
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("SERVER ERROR FOR baseUrl is null !!!");
        }
        // Strips every trailing slash, so "host/u8//" becomes "host/u8" and each path's leading
        // slash gives a single separator.
        while (baseUrl.endsWith("/")) {
            //去掉末尾的斜杠
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
    }
    //设置后台地址
    public void setBaseUrl(String baseUrl){
        // Stores the value as given, without the trimming or empty check that init applies, so
        // "host/" would produce "host//pay/complete".
        this.baseUrl = baseUrl;
    }
    //获取当前后台地址
    public String getBaseUrl(){
        return this.baseUrl;
    }
    //获取是否可游客登陆的地址
    public String getCanTouristLoginUrl() {
        return this.baseUrl + URL_PATH_CAN_TOURIST_LOGIN;
    }
    //获取sdk配置地址
    public String getReporterConfigsUrl() {
        return this.baseUrl + URL_PATH_OPEN_V2;
    }
    //获取当前游客登陆地址
    public String getTouristLoginUrl() {
        return this.baseUrl + URL_PATH_TOURIST_LOGIN_V3;
    }
    //获取当前绑定游客接口
    public String getTouristBindUrl() {
        return this.baseUrl + URL_PATH_TOURIST_BIND_V3;
    }
    //获取用户详细信息的地址
    public String getUserDetailsUrl() {
        return this.baseUrl + URL_PATH_QUERY_USER_DETAILS;
    }
    //获取token的地址
    public String getAuthUrl() {
        return this.baseUrl + URL_PATH_GET_TOKEN_V3;
    }
    //创建订单地址
    public String getOrderCreatedUrl() {
        return this.baseUrl + URL_PATH_PAY_GET_ORDERID_V3;
    }
    //完成订单地址
    public String getOrderCompletedUrl() {
        return this.baseUrl + URL_PATH_PAY_COMPLETE;
    }
    //添加游戏角色信息的地址
    public String getAddGameRoleInfoUrl() {
        return this.baseUrl + URL_PATH_ADD_GAME_ROLE_INFO;
    }

    private static final String URL_PATH_QUERY_USER_DETAILS = "/user/queryUserDetailMsg";

    public String openPageContactUs() {
        // The page getters return addresses fixed in EnvConstants at class load, possibly taken
        // from the debug file. They ignore baseUrl and work before init.
        return EnvConstants.PAGE_SDK_CONTACT_US;
    }

    public String openPageFAQ() {
        return EnvConstants.PAGE_SDK_FAQ;
    }

    public String openPageFeedback() {
        return EnvConstants.PAGE_SDK_FEEDBACK;
    }

    public String openPageIMService() {
        return EnvConstants.PAGE_SDK_IM_SERVICE;
    }

    public String openPagePrivacy() {
        return EnvConstants.PAGE_SDK_PRIVACY;
    }
    //兑换码
    public String getGiftCodeUrl() {
        return this.baseUrl + URL_PATH_EXCHANGEGIFTCODE_V3;
    }
    //存档地址
    public String getStoreGameArchiveUrl() {
        return this.baseUrl + URL_PATH_STOREGAMEARCHIVE_V3;
    }
    //获取最新存档地址
    public String getLoadLatestGameArchiveUrl() {
        return this.baseUrl + URL_PATH_LOADLATESTGAMEARCHIVE_V3;
    }
    //v3版本存档上传地址
    public String getNewGetStoreGameArchiveUrlV3() {
        return this.baseUrl + URL_PATH_NEW_GET_STOREGAMEARCHIVE_V3;
    }
    //v3版本判断是否有存档的地址
    public String getNewhadStoreGameArchiveV3() {
        return this.baseUrl + URL_PATH_NEW_HAD_STOREGAMEARCHIVE_V3;
    }
    //v3版本存档下载地址拿到存档存储的url
    public String getNewLoadLatestGameArchiveUrlV3() {
        return this.baseUrl + URL_PATH_NEW_LOAD_STOREGAMEARCHIVE_V3;
    }
    //隐私授权地址
    public String getPrivateGrantUrl() {
        return this.baseUrl + URL_PATH_PRIVATE_GRANT;
    }
    //促销商品列表地址
    public String getKrvConfigUrl() {
        return this.baseUrl + URL_PATH_KRV_CONFIG_V3;
    }
    //商品列表地址
    public String getProductList() {
        return this.baseUrl + URL_GAME_PRODUCTLIST;
    }
    //判断url是否为无data的v3接口
    public static boolean isV3NoDataUrl(String url) {
        // Uses a substring match, so any host or query string is allowed:
        // "x/user/hadStoreGameArchive_v3?a=1" matches. The getNewGetStoreGameArchiveUrlV3 result
        // does not match, because "/user/getStoreGameArchiveUrl_v3" does not contain
        // "/user/storeGameArchive_v3". A null or empty url gives false.
        for (String itemValue : mV3NoDataUrlMap) {
            if (!TextUtils.isEmpty(url) && url.contains(itemValue)) {
                return true;
            }
        }
        return false;
    }
    //获取全局配置config
    public String getGlobalConfigsUrl() {
        // Uses the fixed global base rather than baseUrl, so it works before init.
        return EnvConstants.PeldaDex_GLOBAL_BASE + URL_PATH_OPEN_V2;
    }
    //提交隐私协议地址
    public String getSubmitPrivacyUrl() {
        // No base is prefixed, because the address is already absolute.
        return EnvConstants.URL_SUBMIT_PRIVACY;
    }

}
