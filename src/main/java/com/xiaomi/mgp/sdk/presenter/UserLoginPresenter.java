/*
 * Presenter for the login screen: onUserLogin logs a click event, with one event id for visitor
 * channels and another for all other channels, then starts the channel login through UserProxy
 * with the SDK context. onUserCancel logs a cancel click and reports CODE_LOGIN_CANCEL to
 * MiGameSdk with a new MiGameUser(100, 0).
 */
package com.xiaomi.mgp.sdk.presenter;

import com.xiaomi.mgp.sdk.MiGameCode;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.view.IUserLoginView;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

public class UserLoginPresenter extends BasePresenter<IUserLoginView> implements IUserLoginPresenter {

    public UserLoginPresenter(IUserLoginView view) {
        super(view);
    }

    @Override
    public void onUserLogin(int channelId, boolean showLoading) {
        // 统计打点
        Log.d("MiGameSDK","UserLoginPresenter onUserLogin-->"+channelId);
        if (Constants.isVisitor(channelId)) { // 游客登录
            Analytics.track(BeanFactory.createClick("165.54.3.1.2514",""+channelId));
        } else { // 普通登录 模式
            Analytics.track(BeanFactory.createClick("165.54.1.1.2512",""+channelId));
        }
        // The login runs with MiGameSdk's stored context rather than an activity passed in by the
        // view.
        UserProxy.getInstance().loginChannelUser(MiGameSdk.getInstance().getContext(), channelId);
    }

    @Override
    public void onUserCancel() {
        Analytics.track(BeanFactory.createClick("165.54.0.1.2511"));
        MiGameSdk.getInstance().onLoginCompleted(MiGameCode.CODE_LOGIN_CANCEL, new MiGameUser(100, 0));
    }
}
