/*
 * Presenter for the one-key login channel: startOauth shows the view's loading indicator and asks
 * OneKeyLoginManager for a login token, then reports success with the token JSON, or failure, to
 * MobileAgent. closeOauth reports a cancel, and sendRequest forwards a web-page target through
 * MobileAgent to the host.
 */
package com.peldadex.sdk.module.login.presenter;

import android.util.Log;
import android.view.View;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;
import com.peldadex.sdk.module.login.constants.LoginType;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.view.IOauthMobileView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SYOauthPresenterCompl implements IOauthPresenter {

    /**
     * Result code from the token callback that counts as success; any other code is treated as
     * failure.
     */
    public static final int RES_CODE_SUC = 1000;

    private IOauthMobileView mView;

    public SYOauthPresenterCompl(IOauthMobileView view) {
        this.mView = view;
    }

    @Override
    public void closeOauth() {
        MobileAgent.getInstance().onMobileAuthCancel(LoginType.shanyanAuth, "shanyan close");
    }

    @Override
    public void setLoadingVisibility(int visibility){
    }

    @Override
    public void startOauth(HashMap<String, Object> extra) {
        mView.setLoadingVisibility(View.VISIBLE);
        OneKeyLoginManager.getInstance().loginAuth(new LoginAuthListener() {
            @Override
            public void getLoginTokenStatus(int code, String result) {
                Log.d("MiGameSDK", "oauth callback code-->" + code);
                Log.d("MiGameSDK", "oauth callback result-->" + result);

                if (code != RES_CODE_SUC) {
                    // Reporting failure makes MobileAgent fall back to verification-code login.
                    MobileAgent.getInstance().onMobileAuthFailed(LoginType.shanyanAuth, "shanyan login auth failed", "");
                } else {
                    JSONObject obj = null;
                    // Tags the token JSON with loginType flashMobile and blank phone fields; if
                    // result is not valid JSON, obj stays null and success is still reported with
                    // null.
                    try {
                        obj = new JSONObject(result);
                        obj.put("loginType", "flashMobile");
                        obj.put("accessToken", "");
                        obj.put("mobile", "");
                        obj.put("verifyCode", "");
                        obj.put("areaCode", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MobileAgent.getInstance().onMobileAuthSuccess(LoginType.shanyanAuth, obj, "shanyan success");
                }

            }
        });
    }

    @Override
    public void sendRequest(int loginType, HashMap<String, Object> extra) {
        // A null or empty extra sends nothing; a missing target key passes null on to the host.
        if(extra == null || extra.isEmpty()) return;

        String target = (String) extra.get("target");

        MobileAgent.getInstance().onRequestBrowseWeb(target, loginType);
    }
}
