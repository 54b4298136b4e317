/*
 * Runs one-tap phone login through OneKeyLoginManager, split into an asynchronous preparation
 * phase and a login step. init resets two readiness flags in dataCache and starts the manager. On
 * code 1022 its callback runs prefetch, whose callback parses the phone info into dataCache. login
 * goes ahead only when both flags are true, and then ships the whole cache in a Bundle to
 * SYOauthActivity; otherwise it reports failure to MobileAgent at once.
 */
package com.peldadex.sdk.module.login.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.peldadex.sdk.analytics.AConstants;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.SetupConfig;
import com.peldadex.sdk.module.login.activity.SYOauthActivity;
import com.peldadex.sdk.module.login.constants.LoginType;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.utils.OauthUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SYOauthMobile implements IPluginMobile {

    /**
     * BUNDLE_DES names the bundle entry that holds the cache, and the DATA_ keys name the phone
     * data inside it.
     */
    public static final String BUNDLE_DES = "bundle_des";
    public static final String DATA_PRO_URL = "protocol_url";
    public static final String DATA_OPR_DES = "operator_des";
    public static final String DATA_PRO_DES = "protocol_des";
    public static final String DATA_MOB_DES = "mobile_des";

    /**
     * Both manager callbacks treat this code as success; any other code stores false in the
     * matching flag.
     */
    private static final int CODE_RES_SUC = 1022;
    private static final String P_INIT_RES = "init_result";
    private static final String P_PRE_RES = "pre_result";

    private static final String P_PRE_MOBILE = "number";
    private static final String P_PRE_OPR = "telecom";
    private static final String P_PRE_URL = "protocolUrl";

    /**
     * Shared by init, both callbacks and login, and also used as the payload, so every value
     * stored in it must stay serializable.
     */
    private HashMap<String, Object> dataCache = new HashMap<>();

    @Override
    public void init(Context context, SetupConfig config) {

        // Both flags start false, so a login before the callbacks arrive fails the guard.
        dataCache.put(P_INIT_RES, false);
        dataCache.put(P_PRE_RES, false);

        OneKeyLoginManager.getInstance().init(context, config.getOauthAppId(), new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                Log.e("MiGameSDK", "SYOauthMobile init callback code-->" + code);
                Log.e("MiGameSDK", "SYOauthMobile init callback result-->" + result);

                // For example, code 1022 stores true and goes on to prefetch, while code 1023
                // stores false and stops, so a later login fails.
                dataCache.put(P_INIT_RES, code == CODE_RES_SUC);

                if (code != CODE_RES_SUC) {
                    return;
                }
                prefetch();
            }
        });

    }

    /**
     * 闪验取号
     */
    private void prefetch() {
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                Log.d("MiGameSDK", "SYOauthMobile getPhoneInfoStatus callback code-->" + code);
                Log.d("MiGameSDK", "SYOauthMobile getPhoneInfoStatus callback result-->" + result);

                dataCache.put(P_PRE_RES, code == CODE_RES_SUC);

                if (code != CODE_RES_SUC) {
                    // A failed prefetch is tracked with S_FAIL and leaves the phone data entries
                    // unchanged.
                    Analytics.track(BeanFactory.createLogin("165.63.7.1.7844", AConstants.S_FAIL,"",MobileAgent.LOGIN_MOBILE,LoginType.shanyanAuth));
                    return;
                }

                String mobile = null;
                String operator = null;
                String protocolUrl = null;

                try {
                    // getString throws when a key is missing, so values read before it survive and
                    // later ones stay null; the exception is only printed and those nulls are
                    // still cached.
                    JSONObject json = new JSONObject(result);
                    mobile = json.getString(P_PRE_MOBILE);
                    operator = json.getString(P_PRE_OPR);
                    protocolUrl = json.getString(P_PRE_URL);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dataCache.put(DATA_MOB_DES, mobile);
                // Both the operator and protocol entries come from the same operator string
                // through OauthUtils.
                dataCache.put(DATA_OPR_DES, OauthUtils.getTelecom(operator));
                dataCache.put(DATA_PRO_DES, OauthUtils.getProtocol(operator));
                dataCache.put(DATA_PRO_URL, protocolUrl);

                Analytics.track(BeanFactory.createLogin("165.63.7.1.7844", AConstants.S_SUCCESS,"",MobileAgent.LOGIN_MOBILE,LoginType.shanyanAuth));
            }
        });
    }

    @Override
    public void login(Context context) {

        // Before init the map is empty, so login fails at once; between init and the callbacks a
        // flag is still false, with the same result.
        if (dataCache == null || dataCache.isEmpty() || !(boolean) dataCache.get(P_INIT_RES) || !(boolean) dataCache.get(P_PRE_RES)) {
            MobileAgent.getInstance().onMobileAuthFailed(LoginType.shanyanAuth,"SYOauthMobile prepare failed","");
            return;
        }

        Bundle bundle = new Bundle();
        // The HashMap itself goes into the bundle, so the activity gets the flags and the phone
        // data together under input_data.
        bundle.putSerializable(BUNDLE_DES, dataCache);

        Analytics.track(BeanFactory.createView("165.65.0.1.4400"));

        Intent intent = new Intent(context, SYOauthActivity.class);
        intent.putExtra("type",LoginType.shanyanAuth);
        intent.putExtra("input_data", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);

    }

    @Override
    public void quit(Context context) {
        Log.d("MiGameSDK", "SYOauthMobile call quit");
    }
}
