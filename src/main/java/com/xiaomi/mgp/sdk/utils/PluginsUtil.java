/*
 * Maps numeric login-channel, user-center module and payment ids to the resource ids the SDK
 * screens show, and adds the login and purchase routers to MiGameSdk's listener lists. Every
 * lookup is a plain switch with a default branch, so an unknown id never throws; it gets a shared
 * default name or icon instead.
 */
package com.xiaomi.mgp.sdk.utils;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.Constants.CenterModuleCode;
import android.app.Activity;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.plugins.helper.CnPurchaseRouter;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;

/**
 * 插件路由注册, 以及渠道/模块/支付方式的名称与图标资源
 */
public class PluginsUtil {

    /**
     * 注册登录与支付路由 (MiGameSdk.init 清空监听列表后调用)
     */
    public static void init(Activity activity) {
        // Each router goes into its own list: login routing into the login listeners, purchase
        // routing into the purchase listeners.
        MiGameSdk.getInstance().getLoginListeners().add(CnUserRouter.getInstance());
        MiGameSdk.getInstance().getPurchaseListeners().add(CnPurchaseRouter.getInstance());
        Log.d("MiGameSDK", "PluginsUtil init routers success");
    }

    /**
     * 登录渠道名称 (string资源id)
     */
    public static int getName(int channelId) {
        // Ten channel constants each have their own name, and any other id falls to the default
        // name. Adding a channel therefore means adding a case here and in getIcon, or it shows
        // the default.
        switch (channelId) {
            case Constants.USER_GOOGLE:
                return R.string.migame_channel_google;
            case Constants.USER_WECHAT:
                return R.string.migame_channel_wechat;
            case Constants.USER_TENCENTQQ:
                return R.string.migame_channel_qq;
            case Constants.USER_FACEBOOK:
                return R.string.migame_channel_facebook;
            case Constants.USER_XIAOMI:
                return R.string.migame_channel_xiaomi;
            case Constants.USER_PLATFORM:
                return R.string.migame_channel_platform;
            case Constants.USER_SIGN_IN_CUSTOM:
                return R.string.migame_channel_custom;
            case Constants.USER_SIGN_IN_PHONE:
                return R.string.migame_channel_phone;
            case Constants.USER_VISITOR:
                return R.string.migame_channel_visitor;
            case Constants.USER_DEVICE_VISITOR:
                return R.string.migame_channel_device_visitor;
            default:
                return R.string.migame_channel_default;
        }
    }

    /**
     * 登录渠道图标 (drawable资源id)
     */
    public static int getIcon(int channelId) {
        // Covers the same ten channel constants as getName and also falls back to a default, so a
        // channel's name and icon stay paired only while the two switches list the same cases.
        switch (channelId) {
            case Constants.USER_GOOGLE:
                return R.drawable.migame_icon_channel_google;
            case Constants.USER_WECHAT:
                return R.drawable.migame_icon_channel_wechat;
            case Constants.USER_TENCENTQQ:
                return R.drawable.migame_icon_channel_qq;
            case Constants.USER_FACEBOOK:
                return R.drawable.migame_icon_channel_facebook;
            case Constants.USER_XIAOMI:
                return R.drawable.migame_icon_channel_xiaomi;
            case Constants.USER_PLATFORM:
                return R.drawable.migame_icon_channel_platform;
            case Constants.USER_SIGN_IN_CUSTOM:
                return R.drawable.migame_icon_channel_custom;
            case Constants.USER_SIGN_IN_PHONE:
                return R.drawable.migame_icon_channel_phone;
            case Constants.USER_VISITOR:
                return R.drawable.migame_icon_channel_visitor;
            case Constants.USER_DEVICE_VISITOR:
                return R.drawable.migame_icon_channel_device_visitor;
            default:
                return R.drawable.migame_icon_channel_default;
        }
    }

    /**
     * 用户中心头部的渠道小图标, 与登录渠道图标相同
     */
    public static int getSmallIcon(int channelId) {
        // Delegates so the user-center header and the login list always show the same image for a
        // channel; give it its own switch only if the header must differ.
        return getIcon(channelId);
    }

    /**
     * 用户中心模块图标
     */
    public static int getModuleIcon(int moduleId) {
        // Four module codes have their own icon. Any other code borrows the default channel icon,
        // so a missing case shows that icon rather than failing.
        switch (moduleId) {
            case CenterModuleCode.CENTER_MODULE_BIND:
                return R.drawable.migame_icon_module_bind;
            case CenterModuleCode.CENTER_MODULE_MODIFY:
                return R.drawable.migame_icon_module_modify;
            case CenterModuleCode.CENTER_MODULE_REALNAME:
                return R.drawable.migame_icon_module_realname;
            case CenterModuleCode.CENTER_MODULE_LINK:
                return R.drawable.migame_icon_module_link;
            default:
                return R.drawable.migame_icon_channel_default;
        }
    }

    /**
     * 用户中心模块名称
     */
    public static int getModuleName(int moduleId) {
        // Unknown module codes fall back to the default channel string, the same fallback the
        // channel and payment name lookups use.
        switch (moduleId) {
            case CenterModuleCode.CENTER_MODULE_BIND:
                return R.string.migame_module_bind;
            case CenterModuleCode.CENTER_MODULE_MODIFY:
                return R.string.migame_module_modify;
            case CenterModuleCode.CENTER_MODULE_REALNAME:
                return R.string.migame_module_realname;
            case CenterModuleCode.CENTER_MODULE_LINK:
                return R.string.migame_module_link;
            default:
                return R.string.migame_channel_default;
        }
    }

    /**
     * 支付方式名称
     */
    public static int getPayName(int payId) {
        // Only three payment constants are named here; any other pay id reads as the default
        // channel string.
        switch (payId) {
            case Constants.PAY_GOOGLEPAY:
                return R.string.migame_pay_google;
            case Constants.PAY_WEPAY:
                return R.string.migame_pay_wechat;
            case Constants.PAY_ALIPAY:
                return R.string.migame_pay_alipay;
            default:
                return R.string.migame_channel_default;
        }
    }

    /**
     * 支付方式图标
     */
    public static int getPayIcon(int payId) {
        // Two payment methods reuse login-channel drawables and only the third has a pay-specific
        // icon; unknown ids get the default channel icon.
        switch (payId) {
            case Constants.PAY_GOOGLEPAY:
                return R.drawable.migame_icon_channel_google;
            case Constants.PAY_WEPAY:
                return R.drawable.migame_icon_channel_wechat;
            case Constants.PAY_ALIPAY:
                return R.drawable.migame_icon_pay_alipay;
            default:
                return R.drawable.migame_icon_channel_default;
        }
    }
}
