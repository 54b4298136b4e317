/*
 * Callback surface the login presenter uses to report a result.
 */
package com.xiaomi.mgp.sdk.platformsdk.view;

/**
 * 平台账号登录界面
 */
public interface ILoginView {
    void onLoginSuccess(String sToken, String pToken, String uid, String hint);

    void onLoginFailed(String error_msg);
}
