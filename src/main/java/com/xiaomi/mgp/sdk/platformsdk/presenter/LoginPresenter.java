/*
 * Sends a platform login request through PFHttpHelper and hands the outcome to an ILoginView. On
 * success it reads the sToken, pToken, uid and hint fields from the reply. On failure it passes
 * the message on. This presenter reports only to the view.
 */
package com.xiaomi.mgp.sdk.platformsdk.presenter;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.mgp.sdk.platformsdk.utils.PFHttpHelper;
import com.xiaomi.mgp.sdk.platformsdk.view.ILoginView;

import org.json.JSONObject;

/**
 * 平台账号登录: POST /pf/login {name, pwd(md5), isSaveSt}, 返回 {sToken, pToken, uid, hint}
 */
public class LoginPresenter {

    private static final String URL_LOGIN = "/pf/login";

    private Activity mActivity;
    private ILoginView mView;

    public LoginPresenter(Activity activity, ILoginView view) {
        this.mActivity = activity;
        this.mView = view;
    }

    public void submitLoginData(JSONObject params) {
        PFHttpHelper.synPost(URL_LOGIN, params, new PFHttpHelper.IHttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                // optString turns any missing field into "", so the view can receive an empty
                // token or uid instead of null.
                Log.d("PlatformSDK", "login success-->" + result.optString("uid"));
                mView.onLoginSuccess(result.optString("sToken"), result.optString("pToken"),
                        result.optString("uid"), result.optString("hint"));
            }

            @Override
            public void onFailed(int code, String result) {
                Log.d("PlatformSDK", "login failed-->" + code);
                // Only the message reaches the view, and the code is logged.
                mView.onLoginFailed(result);
            }
        });
    }
}
