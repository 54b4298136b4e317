/*
 * Contract for the login screen: show a message, or redraw its login options.
 */
package com.xiaomi.mgp.sdk.view;

import com.xiaomi.mgp.sdk.model.UserLoginModel;

import java.util.List;

/**
 * 登录界面
 */
public interface IUserLoginView {
    void showToast(String msg);

    void refresh(List<UserLoginModel> userLoginModels);
}
