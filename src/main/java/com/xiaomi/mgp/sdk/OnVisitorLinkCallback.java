/*
 * One call gives the link outcome and the game's user id.
 */
package com.xiaomi.mgp.sdk;

/**
 * 游客关联账号后, 游戏告知SDK关联是否成功以及游戏侧的用户id
 */
public interface OnVisitorLinkCallback {

    void onVisitorLinkFinished(boolean isSuccessful, String cpUserId);
}
