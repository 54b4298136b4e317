package com.xiaomi.mgp.sdk.plugins.listener;

/**
 * 未成年人监护人说明弹框的用户操作回调
 */
public interface OnApplyMinorCallback {

    /**
     * 同意监护人说明
     */
    void onApplyMinorAccepted();

    /**
     * 再次提示后仍不同意
     */
    void onApplyMinorDeclined();
}
