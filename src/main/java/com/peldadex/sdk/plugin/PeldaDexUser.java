/*
 * Routes user-account calls to one IUser plugin, held by a singleton that is created lazily.
 * init() must run first: it asks PluginFactory for the plugin of IUser.PLUGIN_TYPE and falls back
 * to SimpleDefaultUser when it gets null. Until init runs, every method returns at once, and
 * showAccountCenter and isSupport return false. login and submitExtraData add work of their own
 * around the forwarded call.
 */
package com.peldadex.sdk.plugin;

import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.base.PluginFactory;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.protocol.IUser;

/**
 *  中间代理
 */
public class PeldaDexUser {
    /**
     * Set by getInstance on its first call and returned unchanged after that.
     */
    private static PeldaDexUser instance;
    /**
     * Null until init runs, and init never leaves it null because of the fallback, so the null
     * guards below only matter before init.
     */
    private IUser userPlugin;

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static PeldaDexUser getInstance() {
        if (instance == null) {
            instance = new PeldaDexUser();
        }
        return instance;
    }

    public void init() {
        userPlugin = (IUser) PluginFactory.getInstance().initPlugin(IUser.PLUGIN_TYPE);
        // A null result means the factory produced no user plugin, so the default object keeps
        // later calls going to a real IUser.
        if (userPlugin == null) {
            userPlugin = new SimpleDefaultUser();
        }
    }

    public void generateVisitor() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.generateVisitor();
    }

    public void linkUser() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.linkUser();
    }

    public void acquireAccountMessage(IAcquireAccountListener listener) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.acquireAccountMessage(listener);
    }

    public void exit() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.exit();
    }

    public void login() {
        if (userPlugin == null) {
            return ;
        }
        userPlugin.login();
        // The analytics login event is recorded only after the plugin's login call returns, and
        // only when a plugin is set. The argument is a fixed string.
        Analytics.track(BeanFactory.createLogin("165.63.2.1.2482"));
    }

    public void logout() {
        if (userPlugin == null) {
            return ;
        }
        userPlugin.logout();
    }

    public void loginCustom(String customParams) {
        if (userPlugin == null) {
            return ;
        }
        userPlugin.loginCustom(customParams);
    }

    public void signInUser(UserExtraData extraData, boolean isCreateRole) {
        if (userPlugin == null) {
            return ;
        }
        userPlugin.signInUser(extraData, isCreateRole);
    }

    public void switchLogin() {
        if (userPlugin == null) {
            return ;
        }
        userPlugin.switchLogin();
    }

    public void openUserCenter() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.openUserCenter();
    }

    /**
     * Returns false before init, and otherwise whatever the plugin returns.
     */
    public boolean showAccountCenter() {
        if (userPlugin == null) {
            return false;
        }
        return userPlugin.showAccountCenter();
    }

    public void queryProducts() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.queryProducts();
    }

    public void queryAntiAddiction() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.queryAntiAddiction();
    }

    public void postGiftCode(String giftCode) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.postGiftCode(giftCode);
    }

    public void realNameRegister() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.realNameRegister();
    }

    public void submitExtraData(UserExtraData extraData) {
        if (userPlugin == null) {
            return;
        }
        // Failed orders are checked only in single-game mode with data type 3, before the plugin
        // sees the data. Because of the short-circuit, extraData is read here only when
        // isSingleGame is true.
        if (PeldaDexSDK.getInstance().isSingleGame() && extraData.getDataType() == 3) {
            PeldaDexPay.getInstance().checkFailedOrders();
        }
        userPlugin.submitExtraData(extraData);
    }

    /**
     * Before init this gives false for every name. After init it gives the plugin's own answer.
     */
    public boolean isSupport(String methodName) {
        if (userPlugin == null) {
            return false;
        }
        return userPlugin.isSupportMethod(methodName);
    }
}
