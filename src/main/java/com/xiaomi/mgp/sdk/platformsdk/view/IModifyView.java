/*
 * Callback surface the modify presenter uses to report a result.
 */
package com.xiaomi.mgp.sdk.platformsdk.view;

/**
 * 平台账号修改密码界面
 */
public interface IModifyView {
    void onModifySuccess(String msg, String newPwd, String uid);

    void onModifyFailed(String error_msg);
}
