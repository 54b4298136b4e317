package com.peldadex.sdk.platform;

/**
 * 退出游戏回调：渠道没有退出界面时直接回调 onGameExit
 */
public interface PeldaDexExitListener {

    /**
     * Called when the game should exit. It is called directly when the channel has no exit screen.
     */
    void onGameExit();
}
