package com.xiaomi.mgp.sdk.plugins.listener;

/**
 * 实名认证说明弹框的用户操作回调
 */
public interface OnApplyRealnameCallback {

    /**
     * 同意实名认证说明
     */
    void onApplyRealnameAccepted();

    /**
     * 再次提示后仍拒绝实名认证
     */
    void onApplyRealnameDeclined();
}
