/*
 * User plugin that initialises OSDK when constructed and forwards every account action, from login
 * and logout to visitor creation, linking and the user center, to the shared OSDK instance.
 * isSupportMethod answers from the fixed list of names below.
 */
package com.peldadex.sdk;

import android.app.Activity;

import com.peldadex.sdk.plugin.PeldaDexUserAdapter;
import com.peldadex.sdk.utils.Arrays;

public class OSDKUser extends PeldaDexUserAdapter {

    private String[] supportedMethods = {
            "generateVisitor",
            "linkUser",
            "login",
            "logout",
            "loginCustom",
            "signInUser",
            "switchLogin",
            "openUserCenter",
    };

    /**
     * Constructing the plugin runs OSDK.initSDK, so the platform listener and the activity
     * callbacks are registered as soon as it exists.
     */
    public OSDKUser(Activity mActivity) {
        OSDK.getInstance().initSDK(mActivity);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return Arrays.contain(supportedMethods, method);
    }

    @Override
    public void generateVisitor() {
        OSDK.getInstance().generateVisitor();
    }

    @Override
    public void linkUser() {
        OSDK.getInstance().linkUser();
    }

    @Override
    public void login() {
        OSDK.getInstance().login();
    }

    @Override
    public void logout() {
        OSDK.getInstance().logout();
    }

    @Override
    public void loginCustom(String channelId) {
        // channelId must be a decimal integer string; anything else makes Integer.parseInt throw
        // NumberFormatException.
        OSDK.getInstance().loginCustom(Integer.parseInt(channelId));
    }


    @Override
    public void signInUser(UserExtraData userExtraData, boolean isSuc) {
        OSDK.getInstance().signInUser(userExtraData, isSuc);
    }


    /**
     * 切换帐号
     */
    @Override
    public void switchLogin() {
        OSDK.getInstance().switchLogin();
    }

    @Override
    public void openUserCenter() {
        OSDK.getInstance().openUserCenter();
    }
}
