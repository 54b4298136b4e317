/*
 * Declares tracking plugin type 8. It receives start and result callbacks for login, register,
 * purchase and link-user, plus onPause, onResume, onDestory, logout and init, and custom events
 * carried as a String or a JSONObject.
 */
package com.peldadex.sdk.protocol;

import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.bean.UToken;

import org.json.JSONObject;

/**
 * 埋点接口的插件
 */
public interface IPoint extends IPlugin {

    int PLUGIN_TYPE = 8;

    void onLoginStart();

    void onPurchaseStart();

    void onRegister(UToken uToken, boolean isSuccess);

    void onLoginFinished(UToken uToken, boolean isSuccess);

    void onPurchaseFinished(PayParams params, boolean isSuccess);

    void onDestory();

    void onPause();

    void onResume();

    void onLogout();

    void onInit();

    void onLinkUser(String before);

    void onLinkUserFinished(UToken after, boolean success);

    void reportCustom(String eventName, String info);

    void reportCustom(String eventName, JSONObject info);
}
