/*
 * One call gives the register outcome and the game's user id.
 */
package com.xiaomi.mgp.sdk;

/**
 * 游客生成后, 游戏告知SDK注册是否成功以及游戏侧的用户id
 */
public interface OnVisitorRegisterCallback {

    void OnVisitorRegisterFinished(boolean isSuccessful, String cpUserId);
}
