package com.xiaomi.mgp.sdk.presenter;

/**
 * 用户登录认证的Presenter
 */

public interface IUserLoginPresenter {
    // 通知用户登录成功，加载后续的登录逻辑
    void onUserLogin(int channelId, boolean showLoading);

    // 登录取消时的上报
    void onUserCancel();
}
