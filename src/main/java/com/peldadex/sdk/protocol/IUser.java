package com.peldadex.sdk.protocol;

import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.base.IAcquireAccountListener;

/**
 * This is the user plugin contract. PLUGIN_TYPE is the number passed to the plugin factory to pick
 * this plugin.
 */
public interface IUser extends IPlugin {

    /**
     * Plugin type 1 identifies the user plugin.
     */
    int PLUGIN_TYPE = 1;

    void generateVisitor();

    void linkUser();

    void acquireAccountMessage(IAcquireAccountListener listener);

    void exit();

    void login();

    void logout();

    void loginCustom(String customParams);

    void signInUser(UserExtraData extraData, boolean logoutOnCreateRole);

    void submitExtraData(UserExtraData extraData);

    void switchLogin();

    void openUserCenter();

    boolean showAccountCenter();

    void queryProducts();

    void queryAntiAddiction();

    void postGiftCode(String giftCode);

    void realNameRegister();
}
