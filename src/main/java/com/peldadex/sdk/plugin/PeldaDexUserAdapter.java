/*
 * Gives every listed IUser operation an empty body, so a user plugin can extend this class and
 * override only the calls it handles. isSupportMethod gets no body here and is left to subclasses.
 */
package com.peldadex.sdk.plugin;

import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.protocol.IUser;

public abstract class PeldaDexUserAdapter implements IUser {

    @Override
    public void generateVisitor() {

    }

    @Override
    public void linkUser() {

    }

    @Override
    public void acquireAccountMessage(IAcquireAccountListener listener) {

    }

    @Override
    public void exit() {

    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void loginCustom(String customParams) {

    }

    @Override
    public void signInUser(UserExtraData extraData, boolean logoutOnCreateRole) {

    }

    @Override
    public void submitExtraData(UserExtraData extraData) {

    }

    @Override
    public void switchLogin() {

    }

    @Override
    public void openUserCenter() {

    }

    /**
     * This is the only default with a result: it returns false, the same value
     * PeldaDexUser.showAccountCenter gives when no plugin is set.
     */
    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void queryProducts() {

    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void postGiftCode(String giftCode) {

    }

    @Override
    public void realNameRegister() {

    }

}
