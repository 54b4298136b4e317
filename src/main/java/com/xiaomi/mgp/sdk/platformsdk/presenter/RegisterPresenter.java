/*
 * Talks to the account check and register endpoints through PFHttpHelper and reports both outcomes
 * to an IRegisterView. The two methods share no state, so the caller has to order them, and
 * nothing here stops a register call made without a check.
 */
package com.xiaomi.mgp.sdk.platformsdk.presenter;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.mgp.sdk.platformsdk.utils.PFHttpHelper;
import com.xiaomi.mgp.sdk.platformsdk.view.IRegisterView;

import org.json.JSONObject;

/**
 * 平台账号注册: 先 POST /pf/checkAccount {name} 检查账号可用, 再 POST /pf/register {name, pwd(md5)}, 返回 {uid}
 */
public class RegisterPresenter {

    private static final String URL_CHECK_ACCOUNT = "/pf/checkAccount";
    private static final String URL_REGISTER = "/pf/register";

    private Activity mActivity;
    private IRegisterView mView;

    public RegisterPresenter(Activity activity, IRegisterView view) {
        this.mActivity = activity;
        this.mView = view;
    }

    /**
     * Only success or failure matters here; nothing in the success reply is read.
     */
    public void checkUserAccount(JSONObject params) {
        PFHttpHelper.synPost(URL_CHECK_ACCOUNT, params, new PFHttpHelper.IHttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                // The message is "" on success, and on failure it is the error text.
                mView.onCheckUserAccountCompleted(true, "");
            }

            @Override
            public void onFailed(int code, String result) {
                Log.d("PlatformSDK", "check account failed-->" + code);
                mView.onCheckUserAccountCompleted(false, result);
            }
        });
    }

    /**
     * @param password 明文密码, 注册成功后带回登录界面
     */
    public void submitRegisterData(final JSONObject params, final String password) {
        PFHttpHelper.synPost(URL_REGISTER, params, new PFHttpHelper.IHttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                Log.d("PlatformSDK", "register success-->" + result.optString("uid"));
                // The account name is taken from the request params, not the reply. Only the uid
                // comes from the server, and it becomes "" if the reply lacks it.
                mView.onRegisterSuccess(params.optString("name"), password, result.optString("uid"));
            }

            @Override
            public void onFailed(int code, String result) {
                Log.d("PlatformSDK", "register failed-->" + code);
                // PlatformSdk is not notified here.
                mView.onRegisterFailed(result);
            }
        });
    }
}
