/*
 * Contract for the user-center screen: take a new module list, show a message, and receive
 * activity results forwarded to it.
 */
package com.xiaomi.mgp.sdk.view;

import android.content.Intent;

import com.xiaomi.mgp.sdk.model.CenterModel;

import java.util.List;

/**
 * 用户中心界面
 */
public interface ICenterView {
    void refresh(List<CenterModel> models);

    void showToast(String text);

    // 宿主Activity收到的结果 (绑定手机号 9003)
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
