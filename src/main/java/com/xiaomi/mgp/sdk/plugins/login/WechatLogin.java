/*
 * WeChat login uses the WeChat OpenSDK through the shared WXHelperUtil. init registers this object
 * as the helper's login listener and sets up the WeChat route. login checks that WeChat is
 * installed and sends an auth request with a fixed scope and state. WeChat's reply reaches
 * onWXLoginCompleted through the helper, which maps the error code onto the stored callback.
 * onActivityResult and onDestroy only log, because results arrive through the listener and not as
 * activity results.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperLoginListener;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatLogin implements IUser, WXHelperLoginListener {

    /**
     * login sets this and it is never cleared. A response that comes later goes to whichever
     * caller logged in last.
     */
    private OnLoginUserCallback onLoginUserCallback;

    @Override
    public void init(Activity activity, SDKConfigurations configurations) {
        Log.d("MiGameSDK", "wechatLogin call init success");
        WXHelperUtil.getInstance().setmWxHelperLoginListener(this);
        CnUserRouter.getInstance().setupRouter(Constants.USER_WECHAT);
    }

    @Override
    public void login(Activity activity, OnLoginUserCallback onLoginUserCallback) {
        // A null callback stops the login before any request is sent, so there is always someone
        // to report to.
        if (onLoginUserCallback == null) {
            Log.e("MiGameSDK", "make sure OnLoginUserCallback not be null before call pay");
            return;
        }
        this.onLoginUserCallback = onLoginUserCallback;
        IWXAPI iwxapi = WXHelperUtil.getInstance().getIwxapi();
        boolean isInstalled = iwxapi.isWXAppInstalled();

        if(!isInstalled) {
            // WeChat not installed
            this.onLoginUserCallback.onLoginUserCancel(Constants.USER_WECHAT,Constants.LoginUserCode.CODE_LOGIN_CHANNEL_UNSUPPORT);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state string is sent as a fixed value. onWXLoginCompleted does not compare it with
        // the response.
        req.state = "migame_official_sdk_login";

        iwxapi.sendReq(req);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "wechatLogin call onActivityResult success");
    }

    @Override
    public void onDestroy() {
        Log.d("MiGameSDK", "wechatLogin call onDestroy success");
    }

    @Override
    public void onWXLoginCompleted(SendAuth.Resp resp) {
        Log.d("MiGameSDK", "onWXLoginCompleted" + resp.toString());
        // 0: ok, -2: user cancelled, -4: auth denied
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                JSONObject result = new JSONObject();
                try {
                    // The authorization code is passed on as uid, with no session field, unlike
                    // the QQ result.
                    result.put("uid", resp.code);
                    result.put("extension", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (onLoginUserCallback != null) {
                    onLoginUserCallback.onLoginUserSuccess(Constants.USER_WECHAT, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS, result);
                }
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (onLoginUserCallback != null) {
                    onLoginUserCallback.onLoginUserCancel(Constants.USER_WECHAT, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_CANCEL);
                }
                break;

            // Auth denied is reported as a failure. Any errCode not listed here reports nothing,
            // and the callback is left waiting.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (onLoginUserCallback != null) {
                    onLoginUserCallback.onLoginUserFailed(Constants.USER_WECHAT, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED);
                }
                break;
        }
    }
}
