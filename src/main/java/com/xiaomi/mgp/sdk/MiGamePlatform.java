/*
 * Exposes the game-facing entry points (init, several login flows, account linking, product query,
 * payment, sharing, user center and logout) through one lazily created instance. Most calls go
 * through MiGameSdk.runOnMainThread and are then handed to UserProxy, PayProxy, ShareProxy or
 * MiGameSdk. loginVisitor and queryProducts are instead forwarded on the caller's thread.
 * signInUser builds a JSON login request from a game-supplied user id and token plus the
 * configured appid, a timestamp and a nonce. Its outcome is sent to Analytics and to
 * MiGameSdk.onLoginAuthFinished.
 */
package com.xiaomi.mgp.sdk;

import com.xiaomi.mgp.sdk.constants.Constants;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.ShareProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 台版小米sdk通信平台
 */
public class MiGamePlatform {

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static MiGamePlatform mInstance;

    public static MiGamePlatform getInstance() {

        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (mInstance == null) {
            synchronized (MiGamePlatform.class) {
                if (mInstance == null) {
                    mInstance = new MiGamePlatform();
                }
            }
        }
        return mInstance;
    }

    private MiGamePlatform() {
        // initMonitor has an empty body, so construction does nothing beyond creating the object.
        initMonitor();
    }

    /**
     * sdk初始化
     * @param activity
     * @param miGameSDKListener
     */
    public void init(Activity activity, SDKListener miGameSDKListener) {

        // A null listener ends init with only an error log, and MiGameSdk.init is not called.
        if (miGameSDKListener == null) {
            Log.e("MiGameSDK", "the sdk listener can not be null");
            return;
        }
        MiGameSdk.getInstance().init(activity, miGameSDKListener);
    }

    /**
     * sdk登录
     * @param activity
     */
    public void login(final Activity activity) {
        // The UserProxy call runs through MiGameSdk.runOnMainThread rather than directly on the
        // caller's thread. The other UI entry points below follow the same pattern.
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance().login(activity);
            }
        });
    }

    /**
     * 用户登录
     * @param activity
     */
    public void loginUser(final Activity activity) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
               UserProxy.getInstance().loginUser(activity);
            }
        });
    }


    /**
     * 指定登录渠道登录
     * @param activity
     */
    public void loginChannelUser(final Activity activity,final int channel) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance().loginChannelUser(activity,channel);
            }
        });
    }


    /**
     * 游客账号登录
     */
    public void loginVisitor(final Activity activity, final int type, final String extra) {
        // Unlike the other login methods, this one calls UserProxy directly on the caller's
        // thread.
        UserProxy.getInstance().loginVisitor(activity, type, extra);
    }

    /**
     * 纯手游登录
     *
     * @param userId
     * @param token
     * @param uname
     */
    public void signInUser(String userId, String token, String uname) {
        // This overload always passes a null callback, which is the only case where the listener
        // below tracks and forwards results.
        signInUser(userId, token, uname, null);
    }

    private void signInUser(String userId, String token, String uname, OnSignUserCallback callback) {

        // If userId or token is null or empty, the method returns after a debug log and the game
        // gets no login callback. A null uname is allowed; JSONObject.put with a null value simply
        // leaves the userName key out.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            Log.d("MiGameSDK", "sign in user can not be null,please check your method");
            return;
        }
        Log.d("MiGameSDK", "sign in user -->" + userId);
        //sdk渠道号
        int channelId = Constants.USER_SIGN_IN_CUSTOM;
        // The game's own credentials go into a nested extension object. A JSONException is only
        // printed, so the request still goes out with whatever keys were added before the failure.
        JSONObject extension = new JSONObject();
        try {
            extension.put("userId", userId);
            extension.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reads appid from the configuration held by MiGameSdk, so that configuration must already
        // contain it when this runs.
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        Log.d("MiGameSDK", "sign in appid -->" + appId);
        JSONObject params = new JSONObject();
        try {
            params.put("appid", appId);
            params.put("channelId", channelId);
            params.put("userName", uname);
            params.put("timestamp", StampUtils.timestamp());
            // The nonce is produced by StampUtils.randstamp from the login URL path and sent
            // beside the timestamp in the same request body.
            params.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
            params.put("extension", extension);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the request for channel Constants.USER_SIGN_IN_CUSTOM and reports the outcome
        // through the listener below.
        UserProxy.getInstance().fetchLoginData(channelId, params, new UserProxy.OnUserLoginListener() {
            @Override
            public void onUserLoginSuccess(int channelId, int code, int result, MiGameUser miGameUser) {
                // Success is tracked as outcome 0, failure as 1 and cancel as 2, all under the
                // same event id. Then code and result are passed to onLoginAuthFinished, with the
                // user object only on success.
                if (callback == null) {
                    Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 0, code,
                            channelId));
                    MiGameSdk.getInstance().onLoginAuthFinished(code, result, miGameUser);
                }
            }

            @Override
            public void onUserLoginCancel(int channelId, int code, int result) {
                if (callback == null) {
                    Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 2, code,
                            channelId));
                    MiGameSdk.getInstance().onLoginAuthFinished(code, result, null);
                }
            }

            @Override
            public void onUserLoginFailed(int channelId, int code, int result) {
                if (callback == null) {
                    Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 1, code,
                            channelId));
                    MiGameSdk.getInstance().onLoginAuthFinished(code, result, null);
                }
            }
        });
    }

    /**
     * 账号绑定
     */
    public void linkUser(final Activity activity) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance().linkUser(activity, Constants.RequestCode.ACQUIRE_USER_REQUEST, null);
            }
        });
    }

    /**
     * 查询商品列表
     * @param channelId
     * @param productIds
     */
    public void queryProducts(int channelId,List<String> productIds) {
        // channelId is not passed on, so PayProxy queries by product ids alone, and the call runs
        // on the caller's thread.
        PayProxy.getInstance().queryProducts(productIds);
    }

    /**
     * 发起支付
     * @param activity
     * @param miGameOrder
     */
    public void pay(final Activity activity, final MiGameOrder miGameOrder) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Passes -1 as the channel, whereas payChannel passes the caller's channel. What
                // -1 selects is decided inside MiGameSdk.onEnterPurchasePrepare.
                MiGameSdk.getInstance().onEnterPurchasePrepare(activity,-1, miGameOrder);
            }
        });
    }

    /**
     * 指定渠道发起支付
     * @param activity
     * @param miGameOrder
     */
    public void payChannel(final Activity activity,int channelId, final MiGameOrder miGameOrder) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MiGameSdk.getInstance().onEnterPurchasePrepare(activity,channelId, miGameOrder);
            }
        });
    }

    /**
     * 游戏内分享操作 默认分享渠道
     * @param activity
     * @param params
     */
    public void share(final Activity activity, final MiGameShareParams params) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Uses 1009 as the default share channel. shareChannel makes the same call with a
                // channel chosen by the caller.
                ShareProxy.getInstance().share(activity, 1009, params);
            }
        });
    }

    /**
     * 指定分享渠道
     * @param activity
     * @param params
     */
    public void shareChannel(final Activity activity, final int channelId, final MiGameShareParams params) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ShareProxy.getInstance().share(activity,channelId, params);
            }
        });
    }


    /**
     * 跳转到用户中心
     * @param activity
     */
    public void openUserCenter(final Activity activity) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance().openUserCenter(activity);
            }
        });
    }

    /**
     * 退出登录
     */
    public void logout(final int code, final String descript) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Stored user data is cleared before onLogoutCompleted runs. After that, a short
                // toast shows the migame_logout_tiptext string resource.
                UserDataManager.getInstance().clearUserData();
                MiGameSdk.getInstance().onLogoutCompleted(code, descript);
                Toast.makeText(MiGameSdk.getInstance().getContext(),
                        ResourcesUtils.getString(MiGameSdk.getInstance().getContext(), "migame_logout_tiptext"),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initMonitor() {

    }

    /**
     * Callback type taken by the private signInUser overload; nothing in this class invokes it.
     */
    public interface OnSignUserCallback {
        void onSignUserSuccess(String userid, boolean isSuccess);
    }




}
