/*
 * Phone-number login is implemented here as an IUser plugin by configuring and driving the shared
 * LoginModule. init registers the phone route and fetches the channel configuration, which picks
 * the OAuth channel: verify code, or one of two providers chosen by sub-channel name. It also
 * registers a request helper that LoginModule calls to open web pages, request verification codes
 * and submit the phone login to the server. login passes the caller's callback to LoginModule and
 * keeps a weak reference to it, so the server check-phone result can also report success directly.
 * onActivityResult and onDestroy forward to LoginModule.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameCode;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannel;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannelsConfig;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.LoginModule;
import com.peldadex.sdk.module.login.SetupConfig;
import com.peldadex.sdk.module.login.constants.LoginType;
import com.peldadex.sdk.module.login.listener.OnLoginCallback;
import com.peldadex.sdk.module.login.listener.OnRequestListener;
import com.peldadex.sdk.module.login.listener.RequestHelperCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLogin implements IUser {

    /**
     * Holds the callback from the latest login call that had a non-null callback, so
     * requestCheckPhone's success handler can notify the caller without keeping it alive. It stays
     * null until such a call. It is never cleared, so a later login with a null callback keeps the
     * earlier reference.
     */
    private WeakReference<OnLoginUserCallback> mWfCallback;

    @Override
    public void init(final Activity activity, SDKConfigurations configurations) {
        Log.d("MiGameSDK", "Mobile Login call init");

        // 配置路由，并根据通道配置初始化登录模块
        CnUserRouter.getInstance().setupRouter(Constants.USER_SIGN_IN_PHONE);
        // LoginModule is initialised inside this callback rather than directly, so its init
        // happens whenever the channel result is delivered. The request helper registered below
        // does not wait for it.
        MiChannelsConfig.getInstance().getChannels(new MiChannelsConfig.OnGetChannelsCallback() {
            /**
             * 获得通道配置结果
             * @param success true-获取配置成功，false-获取配置失败
             * @param list 通道配置
             */
            @Override
            public void onGetChannelsCompleted(boolean success, List<MiChannel> list) {
                int loginType;
                //获取配置失败时使用默认通道初始化
                if (!success) {
                    Log.e("MiGameSDK", "get channels config failed");
                    // This fallback uses the default verify-code channel without any OAuth app id
                    // or key, because no channel data is available.
                    String appId = String.valueOf(MiGameSdk.getInstance().getAppId());
                    String appKey =  String.valueOf(MiGameSdk.getInstance().getAppKey());
                    SetupConfig setupConfig = new SetupConfig.Builder(appId, appKey)
                            .setOauthChannel(LoginType.verifyCode)
                            .setDebugEnable(true)
                            .create();
                    LoginModule.getInstance().init(activity, setupConfig);
                    return;
                }
                MiChannel mobileChannel = null;
                //读取第一个手机号登录通道
                for (MiChannel channel : list) {
                    // Only the first phone-login entry is used and later duplicates are ignored.
                    // If the list has no such entry, mobileChannel stays null and a default is
                    // built below.
                    if (channel.getChannelId() == Constants.USER_SIGN_IN_PHONE) {
                        mobileChannel = channel;
                        break;
                    }
                }
                if (mobileChannel == null) {
                    // The default has an empty subChannel, which falls to verify code in the
                    // switch below, and empty OAuth app id and key.
                    JSONObject defaultJson = new JSONObject();
                    try {
                        defaultJson.put("channelId", Constants.USER_SIGN_IN_PHONE);
                        defaultJson.put("subChannel", "");
                        defaultJson.put("appid", "");
                        defaultJson.put("appKey", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mobileChannel = new MiChannel("LOGIN_TYPES", defaultJson);
                }
                String appId = String.valueOf(MiGameSdk.getInstance().getAppId());
                String appKey =  String.valueOf(MiGameSdk.getInstance().getAppKey());
                String subChannel = mobileChannel.getSubChannel();
                // Matching is exact. For example, "flashMobile" gives shanyanAuth, and "" or any
                // unknown name such as "Neteasy" gives verifyCode.
                switch (subChannel) {
                    case "neteasy":
                        loginType = LoginType.neteasyAuth;
                        break;
                    case "flashMobile":
                        loginType = LoginType.shanyanAuth;
                        break;
                    default:
                        loginType = LoginType.verifyCode;
                        break;
                }

                // Unlike the failure path, this passes the channel's own OAuth app id and key
                // along with the chosen channel.
                SetupConfig   setupConfig = new SetupConfig.Builder(appId, appKey)
                        .setOauthChannel(loginType)
                        .setOauthAppId(mobileChannel.getChannelAppId())
                        .setOauthAppKey(mobileChannel.getChannelAppKey())
                        .setDebugEnable(true)
                        .create();
                LoginModule.getInstance().init(activity, setupConfig);
            }
        });

        // LoginModule calls these methods when it needs web or network work done for it. They are
        // registered at once, not after the channel fetch.
        LoginModule.getInstance().registerRequestHelper(new RequestHelperCallback() {
            @Override
            public void requestBrowseWeb(String url, JSONObject headers, int requestCode) {
                Log.e("MiGameSDK", "request browse web -->" + url);
                Map<String, String> cookies = new HashMap<String, String>();
                cookies.put("", "");
                // The web page opens for a result under requestCode. This class's onActivityResult
                // passes results to LoginModule, so the module can match them to the request it
                // made.
                Intent intent = new Intent(activity, WebviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("cookie", (HashMap)cookies);
                activity.startActivityForResult(intent, requestCode);
            }

            @Override
            public void requestVerifyCode(final String mobile, final String areaCode, final OnRequestListener listener) {
                Log.e("MiGameSDK", "onVerifyCodeRequest mobile-->" + mobile + "-->areaCode-->" + areaCode);
                // The app id comes from the SDK configurations as a long, while init reads it from
                // MiGameSdk and converts it to a string.
                long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
                JSONObject requestParams = new JSONObject();
                try {
                    requestParams.put("appid", appId);
                    requestParams.put("mobile", mobile);
                    requestParams.put("areaCode", areaCode);
                    // The nonce is derived from the login URL, even though this request goes to
                    // the verify-code endpoint.
                    requestParams.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Server replies are reshaped into what LoginModule expects: a state flag, the
                // mobile, and, on success, the verify code.
                HttpSender.sendSynPost(UrlPath.getInstance().getVerifyCode(), requestParams, new HttpListener() {
                    @Override
                    public void onSuccess(int status, JSONObject response, String tips) {
                        String verifyCode = null;
                        try {
                            // If the response has no verifyCode, the exception is only logged and
                            // verifyCode stays null. Putting a null value leaves that key out of
                            // jsonObject.
                            verifyCode = response.getString("verifyCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("state",true);
                            jsonObject.put("mobile",mobile);
                            jsonObject.put("verifyCode",verifyCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The server status is passed through unchanged. Only the state flag marks
                        // success.
                        listener.onVerifyCodeFinished(status, jsonObject, "request verifyCode success");
                    }

                    @Override
                    public void onFailed(int ret, String info) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("state",false);
                            jsonObject.put("mobile",mobile);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onVerifyCodeFinished(ret, jsonObject, "verify code acquire failed");
                    }
                });
            }

            @Override
            public void requestCheckPhone(final String mobile, String verifyCode, final OnRequestListener listener) {
                // The extension carries the phone and the code under a fixed login type. The area
                // code is always "86", whatever areaCode was given to requestVerifyCode.
                JSONObject extension = new JSONObject();
                try {
                    extension.put("loginType", "mgpmobile");
                    extension.put("token", "");
                    extension.put("accessToken", "");
                    extension.put("mobile", mobile);
                    extension.put("verifyCode",verifyCode);
                    extension.put("areaCode", "86");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int channelType = Constants.USER_SIGN_IN_PHONE;
                long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
                JSONObject requestParams = new JSONObject();
                try {
                    requestParams.put("appid", appId);
                    requestParams.put("channelId", channelType);
                    requestParams.put("userName", "");
                    requestParams.put("timestamp", StampUtils.timestamp());
                    requestParams.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
                    requestParams.put("extension", extension);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The attempt is tracked before the request is sent. Each result branch below then
                // tracks its own outcome.
                Analytics.track(BeanFactory.createLogin("165.63.3.1.2485", channelType));
                HttpSender.sendSynPost(UrlPath.getInstance().login(), requestParams, new HttpListener() {
                    @Override
                    public void onSuccess(int status, JSONObject response, String tips) {
                        Analytics.track(BeanFactory.createLogin("165.63.7.1.7846", 0, "", channelType, LoginType.verifyCode));
                        // This holds the "mobile" field of the response. It is saved to preferences
                        // only when non-empty.
                        String responseMobile = response.optString("mobile");
                        if (!TextUtils.isEmpty(responseMobile)) {
                            SharedPreferencesUtil.getInstance().saveString("mobile", responseMobile);
                        }
                        // The token is parsed from every successful HTTP response, before the
                        // status is checked.
                        MiToken.parse(response);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("state",true);
                            // This reports the mobile from the server response, which may be
                            // empty, not the number that was submitted.
                            jsonObject.put("mobile",responseMobile);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onCheckPhoneFinished(status, jsonObject, "mobile verification request success");

                        // The caller gets this extra success only when status is 1 and its
                        // callback is still reachable. For example, with status 0 only
                        // LoginModule's listener hears of the result.
                        if (mWfCallback != null && status == 1) {
                            OnLoginUserCallback loginUserCallback = mWfCallback.get();
                            if (loginUserCallback != null) {
                                loginUserCallback.onLoginUserSuccess(channelType,Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS,response);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int ret, String info) {
                        // A failure records two analytics events. The listener then receives the
                        // number that was submitted, since the server gave none.
                        Analytics.track(BeanFactory.createLogin("165.63.7.1.7846", 1, "", channelType, LoginType.verifyCode));
                        Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 1, MiGameCode.CODE_LOGIN_FAILED, channelType));
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("state",false);
                            jsonObject.put("mobile",mobile);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onCheckPhoneFinished(ret, jsonObject, "mobile verification request failed");
                    }
                });
            }

        });
    }

    @Override
    public void login(final Activity activity,final OnLoginUserCallback callback) {
        if (callback != null) {
            // The reference is replaced only by a non-null callback. See the field for what that
            // means for later calls.
            mWfCallback = new WeakReference<OnLoginUserCallback>(callback);
        }
        // LoginModule runs the login UI. Each outcome is reported under the phone channel id with
        // the matching success, failure or cancel code.
        LoginModule.getInstance().login(activity, new OnLoginCallback() {
            @Override
            public void onLoginSuccess(int code, JSONObject result, String msg) {
                if (callback != null) {
                    callback.onLoginUserSuccess(Constants.USER_SIGN_IN_PHONE, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS, result);
                }
                Log.e("MiGameSDK", "手机号登录相关.参数=" + result.toString());
            }

            @Override
            public void onLoginFailed(int code, String msg, String responseText) {
                Log.e("MiGameSDK", "MobileLogin callback onLoginFailed");
                if (callback != null) {
                    callback.onLoginUserFailed(Constants.USER_SIGN_IN_PHONE, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED);
                }
            }

            @Override
            public void onLoginCancel(int code, String msg) {
                Log.e("MiGameSDK", "MobileLogin callback onLoginCancel");
                if (callback != null) {
                    callback.onLoginUserCancel(Constants.USER_SIGN_IN_PHONE, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_CANCEL);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("MigameSDK", "MobileLogin call onActivityResult -->requestCode" + requestCode);
        // Every request code is forwarded without filtering, including the one used by
        // requestBrowseWeb.
        LoginModule.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        Log.e("MigameSDK", "MobileLogin call onDestroy");
        // LoginModule is released here, but mWfCallback is left as it is.
        LoginModule.getInstance().onDestory();
    }

}
