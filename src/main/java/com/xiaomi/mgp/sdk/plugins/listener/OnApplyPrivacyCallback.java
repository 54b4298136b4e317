package com.xiaomi.mgp.sdk.plugins.listener;

/**
 * 隐私协议弹框的用户操作回调
 */
public interface OnApplyPrivacyCallback {

    /**
     * 同意隐私协议
     */
    void onApplyPrivacyAccepted();

    /**
     * 拒绝隐私协议
     */
    void onApplyPrivacyDeclined();

    /**
     * 点击《游戏服务隐私政策》查看详情, 弹框不关闭
     */
    void onApplyBrowsePrivacyDetails();
}
