package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;

/**
 * 关联账号界面的Presenter
 */
public interface IUserAcquirePresenter {
    // 加载可关联的渠道列表
    void onFetchUserAcquireConfigs();

    // 关闭关联界面
    void onAcquireCancel();

    // 关联指定渠道的账号
    void onAcquireUser(Activity context, int channelId, boolean isVisitor);
}
