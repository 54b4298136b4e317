package org.cocos2dx.javascript;

/**
 * Build switches read by PolarGame.
 */
public class Config {
    /**
     * true: store-review build, the player must pass the channel (real-name) login before the game
     * starts. false: PolarGame reports login success to JS at once and skips the channel login.
     */
    public static boolean NEED_NAME_AUTH = true;
}
