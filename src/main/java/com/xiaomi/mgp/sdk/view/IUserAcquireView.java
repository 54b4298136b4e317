/*
 * Contract for the account-linking screen: redraw its option list, receive a link outcome with the
 * user, and show messages.
 */
package com.xiaomi.mgp.sdk.view;

import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;

import java.util.List;

/**
 * 关联账号界面
 */
public interface IUserAcquireView {
    void refresh(List<UserAcquireModel> models);

    // 关联结果: code 为 50001-50006, extra 为提示文字
    void onAcquireUserResult(int code, MiGameUser user, String extra);

    void showToast(String text);
}
