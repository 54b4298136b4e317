/*
 * Holds one registered WeChat API object and turns events from the WeChat callback pages into
 * login, pay and share results. Setting either listener adds this object once to MiGameSdk's
 * externals listener list. After that, a page's create or new-intent event has the WeChat SDK
 * parse the intent, and the bundle the page then packs arrives in onExternalCallback. There it is
 * turned into a typed response, sent on according to its command type, and the page is finished.
 * Only one login listener and one pay listener are kept, and a later setter call replaces the
 * earlier one.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.mgp.sdk.IExternalsListener;
import com.xiaomi.mgp.sdk.MiGameCode;
import com.xiaomi.mgp.sdk.MiGameSdk;

import java.util.List;

/**
 * 微信开放平台工具: 持有注册好的 IWXAPI, 并把 wxapi 回调页 (WXEntryActivity / WXPayEntryActivity)
 * 收到的结果分发给微信登录/支付插件, 分享结果交给 MiGameSdk.onShareCompleted.
 * 回调页的事件经 PeldaDexSDK -> OSDKExternalCallback -> MiGameSdk.onExternal* 到达这里.
 * 微信 AppId 读取 mi_osdk_configs.properties 中的 wechat_appId.
 */
public class WXHelperUtil implements IExternalsListener {

    /**
     * Created lazily by getInstance, with a second null check inside the lock.
     */
    private static WXHelperUtil mInstance;

    private IWXAPI iwxapi;
    private WXHelperLoginListener mWxHelperLoginListener;
    private WXHelperPayListener mWxHelperPayListener;

    public static WXHelperUtil getInstance() {
        if (mInstance == null) {
            synchronized (WXHelperUtil.class) {
                if (mInstance == null) {
                    mInstance = new WXHelperUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * The first getInstance call needs MiGameSdk to already hold the application and the
     * configurations. The true argument asks the WeChat SDK to check the app signature.
     */
    private WXHelperUtil() {
        Context context = MiGameSdk.getInstance().getApplication().getApplicationContext();
        String appId = MiGameSdk.getInstance().getSdkConfigurations().getString("wechat_appId");
        iwxapi = WXAPIFactory.createWXAPI(context, appId, true);
        // The registration result is only logged. Construction goes ahead even if registration
        // fails.
        boolean registered = iwxapi.registerApp(appId);
        Log.d("MiGameSDK", "WXHelperUtil registerApp " + appId + " -->" + registered);
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }

    /**
     * Replaces any earlier login listener.
     */
    public void setmWxHelperLoginListener(WXHelperLoginListener listener) {
        this.mWxHelperLoginListener = listener;
        registerExternalsListener();
    }

    public void setmWxHelperPayListener(WXHelperPayListener listener) {
        this.mWxHelperPayListener = listener;
        registerExternalsListener();
    }

    /**
     * MiGameSdk.init 会清空监听列表, 插件每次 init 设置监听时重新登记
     */
    private void registerExternalsListener() {
        // The contains check keeps a single entry even when both setters are called. This means
        // each callback event is handled once.
        List<IExternalsListener> listeners = MiGameSdk.getInstance().getExternalsListeners();
        if (!listeners.contains(this)) {
            listeners.add(this);
        }
    }

    /**
     * Covers the first launch of a callback page.
     */
    @Override
    public void onExternalActivityCreate(Activity activity) {
        handleIntent(activity, activity.getIntent());
    }

    /**
     * Covers a callback page that is already open and receives a new intent.
     */
    @Override
    public void onExternalActivityNewIntent(Activity activity, Intent intent) {
        handleIntent(activity, intent);
    }

    /**
     * 交给微信SDK解析回调页的 intent, 结果经回调页的 onResp 打包后回到 onExternalCallback
     */
    private void handleIntent(Activity activity, Intent intent) {
        boolean handled = false;
        // Only a page that implements IWXAPIEventHandler can receive WeChat's callback. Any other
        // page is treated as unhandled and is finished.
        if (activity instanceof IWXAPIEventHandler) {
            handled = iwxapi.handleIntent(intent, (IWXAPIEventHandler) activity);
        }
        Log.d("MiGameSDK", "WXHelperUtil handleIntent -->" + handled);
        if (!handled) {
            // 不是微信的回调, 回调页不会再收到结果, 直接关闭
            activity.finish();
        }
    }

    /**
     * The keys match what the callback page packs. A missing type reads as 0 and falls to the
     * default branch, which delivers no result but still finishes the page. checkArgs is only
     * logged.
     */
    @Override
    public void onExternalCallback(Activity activity, Bundle bundle) {
        int type = bundle.getInt("WX_RESP_TYPE_BUNDLE");
        boolean checkArgs = bundle.getBoolean("WX_RESP_CHECK_ARGS_BUNDLE");
        Log.d("MiGameSDK", "WXHelperUtil onExternalCallback type:" + type + " checkArgs:" + checkArgs);
        switch (type) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp authResp = new SendAuth.Resp(bundle);
                // With no login listener set, the response is dropped.
                if (mWxHelperLoginListener != null) {
                    mWxHelperLoginListener.onWXLoginCompleted(authResp);
                }
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                PayResp payResp = new PayResp(bundle);
                // With no pay listener set, the response is dropped.
                if (mWxHelperPayListener != null) {
                    mWxHelperPayListener.onWXPayCompleted(payResp);
                }
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                // 分享结果: 0 成功, -2 用户取消, 其余失败
                SendMessageToWX.Resp shareResp = new SendMessageToWX.Resp(bundle);
                // Share results always reach MiGameSdk, mapped to MiGameCode success, cancel or
                // failure.
                if (shareResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    MiGameSdk.getInstance().onShareCompleted(MiGameCode.CODE_SHARE_SUCCESS, "wechat share success");
                } else if (shareResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    MiGameSdk.getInstance().onShareCompleted(MiGameCode.CODE_SHARE_CANCEL, "wechat share cancel");
                } else {
                    MiGameSdk.getInstance().onShareCompleted(MiGameCode.CODE_SHARE_FAILED, "wechat share failed");
                }
                break;
            default:
                break;
        }
        // 回调页本身不关闭, 结果处理完后关闭
        activity.finish();
    }
}
