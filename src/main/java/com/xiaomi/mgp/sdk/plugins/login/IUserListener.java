/*
 * Routes user events from MiGameSdk: the privacy request, init, visitor and channel login, account
 * linking, and clicks on center modules. Each login and linking flow is split into a start call
 * and a finished call that carries a code, a result and the MiGameUser.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.mgp.sdk.listener.OnRequestPrivacyCallback;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.presenter.UserProxy;

/**
 * 用户模块路由, 由 MiGameSdk 分发用户相关的事件
 */
public interface IUserListener {

    void onRequestPrivacy(Context context, OnRequestPrivacyCallback callback);

    void onInit();

    void onLoginVisitor(Activity activity, int channelId, String extra);

    void onLoginUserStart(Activity activity, int channelId, UserProxy.OnUserLoginListener listener);

    void onLoginUserFinished(int code, int result, MiGameUser user);

    void onAcquireUserStart(Activity activity);

    void onAcquireUserFinished(int code, int result, MiGameUser user);

    void onCenterModuleClicked(Activity activity, CenterModel model);

    void onDestory();
}
