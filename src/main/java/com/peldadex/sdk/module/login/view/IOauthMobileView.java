/*
 * View side of the mobile OAuth flow: a presenter reports the authentication outcome with its JSON
 * data and asks the view to show or hide loading.
 */
package com.peldadex.sdk.module.login.view;

import com.peldadex.sdk.module.login.listener.IBaseView;

import org.json.JSONObject;

public interface IOauthMobileView extends IBaseView{
    public void setOauthState(boolean result, JSONObject data);
    public void setLoadingVisibility(int visibility);
}
