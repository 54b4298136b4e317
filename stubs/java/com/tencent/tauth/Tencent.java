// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent): a plain sign-in service with
// no QQ app behind it. login() answers the listener at once: with a success JSON
// {"openid":..., "access_token":...} when a launcher or test has set an account through
// setStandInAccount, otherwise with onCancel() (the user backed out of QQ).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static final String TAG = "TencentStandIn";

    private static String sOpenId;
    private static String sAccessToken;

    private final String mAppId;

    private Tencent(String appId) {
        this.mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        Log.d(TAG, "createInstance appId=" + appId);
        return new Tencent(appId);
    }

    /**
     * The account the stand-in signs in with; null openid means every login is cancelled.
     */
    public static void setStandInAccount(String openId, String accessToken) {
        sOpenId = openId;
        sAccessToken = accessToken;
    }

    /**
     * Always true in this stub; the real SDK checks whether the QQ app is installed.
     */
    public boolean isQQInstalled(Context context) {
        return true;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Log.d(TAG, "login appId=" + mAppId + " scope=" + scope + " account=" + sOpenId);
        if (sOpenId == null) {
            listener.onCancel();
            return 0;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", sOpenId);
            response.put("access_token", sAccessToken == null ? "" : sAccessToken);
            response.put("pay_token", "");
            response.put("expires_in", 7776000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onComplete(response);
        return 0;
    }

    /**
     * The stand-in answers in login() itself, so no activity result belongs to it.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
