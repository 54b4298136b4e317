/*
 * QQ login uses the Tencent SDK. init creates the client from the "tencentQQ_appId" setting and
 * registers the QQ route. login checks that QQ is installed and starts a login asking for
 * "get_user_info". The SDK reports back through uiListener, and onActivityResult hands activity
 * results to it. The listener maps each outcome onto the stored callback and then clears it, so
 * each login reports at most once. login needs init to have run, and no onDestroy since, because
 * it uses mTencent directly.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentQQLogin implements IUser {

    private Tencent mTencent;

    private Activity context;

    /**
     * This is the callback of the login in progress. login sets it, and each listener method
     * clears it after reporting.
     */
    private OnLoginUserCallback onLoginUserCallback;

    @Override
    public void init(Activity activity, SDKConfigurations configurations) {
        mTencent = Tencent.createInstance(configurations.getString("tencentQQ_appId"), activity);
        Log.d("MiGameSDK", "tencent call init success");

        CnUserRouter.getInstance().setupRouter(Constants.USER_TENCENTQQ);
    }

    @Override
    public void login(Activity activity, OnLoginUserCallback loginUserCallback) {
        Log.d("MiGameSDK", "tencent call login success");
        context = activity;
        this.onLoginUserCallback = loginUserCallback;
        boolean isInstall = mTencent.isQQInstalled(activity);
        // A missing QQ app is reported as a cancel with the UNSUPPORT code, and no login is
        // started.
        if (!isInstall) {
            // QQ not installed
            this.onLoginUserCallback.onLoginUserCancel(Constants.USER_TENCENTQQ, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_UNSUPPORT);
            return;
        }
        mTencent.login(activity, "get_user_info", uiListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "tencent call onActivityResult success");
        // The SDK's static handler reads the activity result and calls back into uiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }

    @Override
    public void onDestroy() {
        Log.d("MiGameSDK", "tencent call onDestroy success");
        if (mTencent != null) {
            mTencent = null;
        }
    }

    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object arg) {
            Log.d("MiGameSDK", "tencent call onComplete");
            JSONObject result = new JSONObject();
            try {
                // The openid becomes uid and the access_token becomes session. optString yields ""
                // when a field is absent. The cast expects the SDK to deliver a JSONObject.
                result.put("uid", ((JSONObject) arg).optString("openid"));
                result.put("session", ((JSONObject) arg).optString("access_token"));
                result.put("extension", new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (onLoginUserCallback != null) {

                onLoginUserCallback.onLoginUserSuccess(Constants.USER_TENCENTQQ, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS, result);
                // Clearing the callback turns any later listener event for this login into a
                // no-op.
                onLoginUserCallback = null;
            }
        }

        @Override
        public void onError(UiError uiError) {
            Log.d("MiGameSDK", "tencent call onError--->" + uiError.errorMessage);
            if (onLoginUserCallback != null) {

                onLoginUserCallback.onLoginUserFailed(Constants.USER_TENCENTQQ, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED);
                onLoginUserCallback = null;
            }
        }

        @Override
        public void onCancel() {
            Log.d("MiGameSDK", "tencent call onCancel");
            if (onLoginUserCallback != null) {

                onLoginUserCallback.onLoginUserCancel(Constants.USER_TENCENTQQ, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_CANCEL);
                // A cancel also clears the callback, so one login never reports twice.
                onLoginUserCallback = null;
            }
        }
    };
}
