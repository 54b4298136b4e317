package com.xiaomi.mgp.sdk.plugins.protection;

/**
 * 实名认证结果回调
 */
public interface OnRealnameCallback {

    /**
     * 实名制失败
     *
     * @param goGame true 继续游戏 否则 false
     */
    void onRealnameFailed(boolean goGame);

    /**
     * 实名制成功
     */
    void onRealnameSuccess();

}
