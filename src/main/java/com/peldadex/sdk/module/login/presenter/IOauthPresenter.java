/*
 * Contract a login screen uses to start, close and send requests for one login method.
 */
package com.peldadex.sdk.module.login.presenter;

import java.util.HashMap;

public interface IOauthPresenter {

    public void startOauth(HashMap<String, Object> extra);

    public void sendRequest(int loginType, HashMap<String, Object> extra);

    public void closeOauth();

    public void setLoadingVisibility(int visibility);
}
