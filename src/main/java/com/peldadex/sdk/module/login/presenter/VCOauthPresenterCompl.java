/*
 * Presenter for verification-code login: sendRequest asks the host, via MobileAgent, to send a
 * code to a phone number and shows a toast for the result. startOauth submits the number and
 * entered code for checking and passes the outcome to the view through setOauthState. Both read
 * their inputs from the extra map and default to empty strings when it is null or empty.
 * closeOauth reports a cancel to MobileAgent.
 */
package com.peldadex.sdk.module.login.presenter;

import com.peldadex.sdk.module.login.constants.LoginType;
import com.peldadex.sdk.module.login.listener.OnRequestListener;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.view.IOauthMobileView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VCOauthPresenterCompl implements IOauthPresenter {

    private IOauthMobileView mView;

    public VCOauthPresenterCompl(IOauthMobileView view) {
        this.mView = view;
    }

    @Override
    public void startOauth(HashMap<String, Object> extra) {
        String mobile = "", verifyCode = "";
        // Missing keys still yield null even when the map is non-empty.
        if(extra != null && !extra.isEmpty()) {
            mobile = (String) extra.get("mobile");
            verifyCode = (String) extra.get("verifyCode");
        }

        MobileAgent.getInstance().onRequestCheckPhone(mobile, verifyCode, new OnRequestListener() {
            @Override
            public void onVerifyCodeFinished(int code, JSONObject data, String msg) {

            }

            /**
             * code 1:验证成功 2005:验证过期 2006:验证码不匹配
             */
            @Override
            public void onCheckPhoneFinished(int code, JSONObject data, String msg) {

                // Expired (2005) and mismatched (2006) codes each get their own toast and a failed
                // state with no payload.
                if (code == 2005) {
                    mView.setOauthState(false, null);
                    mView.showToast("验证码已过期,请重新获取");
                    return;
                }

                if (code == 2006) {
                    mView.setOauthState(false, null);
                    mView.showToast("验证码不匹配,请输入正确的验证码或手机号");
                    return;
                }

                // The mobile comes from the server data, not from the input; it stays empty when
                // data is null.
                String mobile = "";
                if (data != null) {
                    mobile = data.optString("mobile");
                }

                JSONObject obj = new JSONObject();
                try {
                    obj.put("mobile", mobile);
                    obj.put("extra", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only code 1 counts as success; any other code, such as 7001, gives false but
                // still passes the mobile and extra object.
                mView.setOauthState(code == 1, obj);
            }

            @Override
            public void onBrowseWebFinished(int code, String msg) {

            }
        });
    }

    @Override
    public void sendRequest(int loginType, HashMap<String, Object> extra) {
        String mobile = "", areaCode = "";
        if(extra != null && !extra.isEmpty()){
            mobile = (String) extra.get("mobile");
            areaCode = (String) extra.get("areaCode");
        }

        MobileAgent.getInstance().onRequestVerifyCode(mobile, areaCode, new OnRequestListener() {
            @Override
            public void onVerifyCodeFinished(int code, JSONObject data, String msg) {
                // The codes are checked independently: 7001 means a wrong number, 7003 the daily
                // request limit, 1 a sent code; any other code shows no toast.
                if (code == 7001) {
                    mView.showToast("手机号输入错误");
                }

                if (code == 7003) {
                    mView.showToast("验证码获取次数超限，请明天再尝试");
                }

                if (code == 1) {
                    mView.showToast("验证码发送成功");
                }
            }

            @Override
            public void onCheckPhoneFinished(int code, JSONObject data, String msg) {

            }

            @Override
            public void onBrowseWebFinished(int code, String msg) {

            }
        });
    }

    @Override
    public void closeOauth() {
        // The cancel is reported under LoginType.verifyCode, which MobileAgent tracks and forwards
        // as onLoginCancel.
        MobileAgent.getInstance().onMobileAuthCancel(LoginType.verifyCode, "verifyCode close");
    }

    @Override
    public void setLoadingVisibility(int visibility){
    }
}
