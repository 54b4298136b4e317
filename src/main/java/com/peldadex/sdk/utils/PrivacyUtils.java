package com.peldadex.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.PathConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 隐私授权状态同步：登录认证后把用户的隐私协议同意状态提交到服务器（/user/privateGrant_v2）。
 */
public class PrivacyUtils {

    public static void privacyUpdate() {
        UToken uToken = PeldaDexSDK.getInstance().getUToken();
        // A successful login is required, because the request carries that user's id and token.
        if (uToken == null || !uToken.isSuc()) {
            Log.e("PeldaDexSDK", "privacyUpdate the user not logined.");
            return;
        }

        // The params and the grant state are built on the calling thread, so the pool thread sends
        // the state as it was at call time.
        final Map<String, String> params = new HashMap<>();
        params.put("appID", "" + PeldaDexSDK.getInstance().getAppID());
        params.put("channelID", "" + PeldaDexSDK.getInstance().getCurrChannel());
        params.put("subChannelID", "" + PeldaDexSDK.getInstance().getSubChannel());
        params.put("userID", "" + uToken.getUserID());
        params.put("token", "" + uToken.getToken());
        // 1: 已同意隐私协议；0: 未同意
        params.put("grantState", PeldaDexSDK.getInstance().isCustomPrivacyPolicyAccepted() ? "1" : "0");

        final String url = PathConstants.getInstance().getPrivateGrantUrl();
        PeldaDexUtils.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String result = PeldaDexHttpUtils.httpGet(url, params, true);
                // state stays -1 when the body is empty or not JSON. Only state 1 counts as
                // success, and the outcome is only logged, never retried or returned.
                int state = -1;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        state = json.optInt("state");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.i("PeldaDexSDK", "privacyUpdate -> [" + (state == 1 ? "SUCCESS" : "FAILED") + "]");
            }
        });
    }
}
