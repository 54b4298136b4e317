/*
 * Callback surface the register presenter uses for the account check and the registration result.
 */
package com.xiaomi.mgp.sdk.platformsdk.view;

/**
 * 平台账号注册界面
 */
public interface IRegisterView {
    // 账号是否可以注册
    void onCheckUserAccountCompleted(boolean isSuccess, String msg);

    void onRegisterSuccess(String account, String password, String uid);

    void onRegisterFailed(String error_msg);
}
