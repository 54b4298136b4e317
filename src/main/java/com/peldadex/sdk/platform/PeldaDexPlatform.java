/*
 * Gives games one singleton entry point for SDK init, login and tourist flows, payment, sharing,
 * support pages, analytics and save data. init registers a single IXMGameSDKListener with
 * PeldaDexSDK. That listener turns SDK events into calls on the game's PeldaDexInitListener,
 * mostly posted to the main thread, and reports login, register and purchase outcomes to Analytics
 * and PeldaDexPoints on the way. Most other public methods check the network, update the SDK
 * context and post work to the main thread for the PeldaDexUser, PeldaDexPay, PeldaDexShare or
 * PeldaDexPrivacy plugin. Early failures go back through PeldaDexSDK.onResult with the same codes
 * the listener switches on, so init should run before the rest. The isInit and isSwitchAccount
 * flags are shared between init and the listener callbacks.
 */
package com.peldadex.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.AppConfig;
import com.peldadex.sdk.CanTouristLoginListener;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.PeldaDexLoginController;
import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexPrivacy;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexProxy;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.additional.GameArchiveInfo;
import com.peldadex.sdk.additional.GameArchiveUtil;
import com.peldadex.sdk.additional.GameKRVConfigUtil;
import com.peldadex.sdk.additional.GiftCodeUitl;
import com.peldadex.sdk.additional.listener.PeldaDexGiftCodeListener;
import com.peldadex.sdk.additional.listener.PeldaDexKrvConfigListener;
import com.peldadex.sdk.additional.listener.PeldaDexLoadArchiveListener;
import com.peldadex.sdk.additional.listener.PeldaDexSaveArchiveListener;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.base.IXMGameSDKListener;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.bean.ShareParams;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.device.IdentifierManager;
import com.peldadex.sdk.manager.UserDataManager;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.peldadex.sdk.plugin.PeldaDexPoints;
import com.peldadex.sdk.plugin.PeldaDexShare;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.task.BindTouristTask;
import com.peldadex.sdk.utils.Base64;
import com.peldadex.sdk.utils.PrivacyUtils;
import com.peldadex.sdk.utils.ResourceHelper;
import com.peldadex.sdk.utils.adjust.AdUtils;
import com.peldadex.sdk.utils.extra.OnSubscribesQueryCallback;
import com.peldadex.sdk.utils.extra.PurchaseHelper;
import com.peldadex.sdk.utils.tourist.TouristUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK Platform core class, it includes all function methods that SDK supports.
 *
 * <p>
 * developers should note the method and callback.
 */
public class PeldaDexPlatform {
    /**
     * Becomes true only when the listener receives code 1, so until then another init call
     * registers a new listener and runs PeldaDexSDK.init again.
     */
    private boolean isInit = false;
    /**
     * Holds the application context rather than the Activity, so the long-lived singleton does not
     * keep the game Activity alive.
     */
    private Context mContext;
    /**
     * Written by the two login-result callbacks and read by onAuthResult, which uses it to choose
     * between the switch-account path and the normal login path for the token that follows.
     */
    private boolean isSwitchAccount = false;

    /**
     * Created lazily on the first getInstance call and then reused for the life of the process.
     */
    private static PeldaDexPlatform instance;
    public static PeldaDexPlatform getInstance() {
        if (null == instance) {
            instance = new PeldaDexPlatform();
        }
        return instance;
    }

    /**
     * Init the SDK.
     *
     * <p>
     * it is the service method of the SDK
     *
     * @param activity Current game Activity
     * @param config   init configs
     * @param callback receives all SDK results
     */
    public synchronized void init(Activity activity, AppConfig config, final PeldaDexInitListener callback) {
        // Neither early return produces a callback: a null listener has nowhere to report to, and
        // a repeated init after success is ignored.
        Log.d("PeldaDexSDK", "isInit is：" + isInit);
        if (callback == null) {
            Log.d("PeldaDexSDK", "PeldaDexInitListener must be not null.");
            return;
        }
        if (isInit) {
            Log.d("PeldaDexSDK", "isInit is true");
            return;
        }
        // Runs outside the try block, so a null activity throws to the caller instead of being
        // reported as onInitResult(2).
        mContext = activity.getApplicationContext();
        try {
            // The listener is registered before PeldaDexSDK.init is called, so results raised
            // during init already have a receiver.
            PeldaDexSDK.getInstance().setSDKListener(new IXMGameSDKListener() {
                @Override
                public void onResult(final int code, final String msg) {
                    Log.d("PeldaDexSDK", "onResult.code:" + code + ";msg:" + msg);
                    // Every generic result is moved to the main thread before the game listener
                    // sees it, so game UI code can run directly in those callbacks.
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Maps SDK codes to listener methods. -121, 1 and 2 are init results,
                            // and 10, 11, 33, 34 and 35 are pay results. 40 means destroy, while
                            // 43 and 5 are login results with a null token. Any other code goes to
                            // the generic onResult.
                            switch (code) {
                                case -121:
                                    callback.onInitResult(-121, msg);
                                    break;
                                // This is the only place isInit turns true; a code 2 leaves it
                                // false so the game can call init again.
                                case 1:
                                    isInit = true;
                                    callback.onInitResult(code, msg);
                                    break;
                                case 2:
                                    callback.onInitResult(code, msg);
                                    break;
                                case 10:
                                    // Codes 10, 11 and 33 each read the pending PayParams, report
                                    // the purchase to PeldaDexPoints (success only for 10) and
                                    // track an order event. The event status is 0, 1 and 2
                                    // respectively, with an empty order ID when no params are
                                    // pending.
                                    PayParams params = PeldaDexPay.getInstance().getCurrPayParams();
                                    String orderID = "";
                                    if (params != null) {
                                        PeldaDexPoints.getInstance().reportPurchase(params, true);
                                        orderID = params.getOrderID();
                                    }
                                    Analytics.track(BeanFactory.createOrder(
                                            "165.64.2.1.2507", 0, code, orderID));
                                    Log.d("PeldaDexSDK", "PeldaDexPoints 上报支付成功数据");
                                    AdUtils.event(params);
                                    callback.onPayResult(code, msg);
                                    break;
                                case 11:
                                    // Reuses the params and orderID variables declared under case
                                    // 10; switch cases share one scope in Java, and each case
                                    // assigns them before use.
                                    params = PeldaDexPay.getInstance().getCurrPayParams();
                                    orderID = "";
                                    if (params != null) {
                                        Log.d("PeldaDexSDK", "PeldaDexPoints 上报支付失败数据");
                                        PeldaDexPoints.getInstance().reportPurchase(params, false);
                                        orderID = params.getOrderID();
                                    }
                                    Analytics.track(BeanFactory.createOrder(
                                            "165.64.2.1.2507", 1, code, orderID));
                                    callback.onPayResult(code, msg);
                                    break;
                                case 33:
                                    params = PeldaDexPay.getInstance().getCurrPayParams();
                                    orderID = "";
                                    if (params != null) {
                                        Log.d("PeldaDexSDK", "PeldaDexPoints 上报支付取消数据");
                                        PeldaDexPoints.getInstance().reportPurchase(params, false);
                                        orderID = params.getOrderID();
                                    }
                                    Analytics.track(BeanFactory.createOrder(
                                            "165.64.2.1.2507", 2, code, orderID));
                                    callback.onPayResult(code, msg);
                                    break;
                                case 34:
                                    // Code 34 is tracked as a failed order with an empty order ID
                                    // but is not reported to PeldaDexPoints; code 35 is only
                                    // passed through.
                                    callback.onPayResult(code, msg);
                                    Analytics.track(BeanFactory.createOrder(
                                            "165.64.2.1.2507", 1, code, ""));
                                    break;
                                case 35:
                                    callback.onPayResult(code, msg);
                                    break;
                                case 40:
                                    callback.onDestroy();
                                    break;
                                case 43:
                                    callback.onLoginResult(code, null);
                                    break;
                                case 5:
                                    // Reports a failed login to PeldaDexPoints using an empty
                                    // UToken, then tells the game with code 5 and a null token.
                                    UToken token = new UToken();
                                    HashMap<String ,String > err = new HashMap<>();
                                    err.put ("errCode",msg);
                                    PeldaDexPoints.getInstance().reportLogin(token, false);
                                    callback.onLoginResult(5, null);
                                    break;
                                default:
                                    callback.onResult(code, msg);
                            }
                        }
                    });
                }

                @Override
                public void onShareCallback(int code, String msg) {
                    callback.onShareResult(code, msg);
                }

                @Override
                public void onPrivacyCallback(final int code, final String msg) {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPrivacyResult(code, msg);
                        }
                    });
                }

                @Override
                public void onRechargeCallback(final int code, final PeldaDexOrder order) {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRechargeResult(code, order);
                        }
                    });
                }

                @Override
                public void onFetchProductCallback(final int code, final Map<String, PeldaDexProduct> products) {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFetchProductsResult(code, products);
                        }
                    });
                }
                @Override
                public void onLogout(final int code, final String msg) {
                    Log.e("PeldaDexSDK", "callback logout code ->" + code);
                    Log.e("PeldaDexSDK", "callback logout desc ->" + msg);
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLogout(code, msg);
                        }
                    });
                }

                @Override
                public void onSwitchAccount() {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLogout(8, "");
                        }
                    });
                }

                @Override
                public void onLoginResult(String result) {
                    Log.d("PeldaDexSDK", "SDK 登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
                    Log.d("PeldaDexSDK", result);
                    // This only marks the coming onAuthResult as a normal login; the game hears of
                    // success from onAuthResult, not here.
                    isSwitchAccount = false;
                }

                @Override
                public void onSwitchAccount(String result) {
                    Log.d("PeldaDexSDK", "SDK 切换帐号并登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
                    Log.d("PeldaDexSDK", result);
                    // Setting the flag routes the next onAuthResult to callback.onSwitchAccount
                    // instead of onLoginResult.
                    isSwitchAccount = true;
                }

                @Override
                public void onAuthResult(final UToken authResult) {
                    Log.d("PeldaDexSDK", "onAuthResult token:" + authResult.toString());

                    // The first tracked event records the raw auth outcome (status 0 on success, 1
                    // otherwise, with the token code) before any routing by isSwitchAccount.
                    if (authResult != null) {
                        Analytics.track(BeanFactory.createLogin("165.63.2.1.2489",
                                authResult.isSuc() ? 0 : 1, authResult.getCode()));
                    } else {
                        Analytics.track(BeanFactory.createLogin("165.63.2.1.2489",
                                1, ""));
                    }
                    // Privacy state is updated synchronously on the callback thread, before the
                    // result is posted to the main thread.
                    PrivacyUtils.privacyUpdate();
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // On the switch-account path only success reaches the game, through
                            // onSwitchAccount; a failed switch is logged and tracked with status 1
                            // but produces no game callback.
                            if (isSwitchAccount) {
                                if (authResult.isSuc()) {
                                    Analytics.track(BeanFactory.createLogin(
                                            "165.63.2.1.2490",
                                            0, authResult.getCode()));
                                    callback.onSwitchAccount(authResult);
                                } else {
                                    Log.e("PeldaDexSDK", "switch account auth failed.");
                                    Analytics.track(BeanFactory.createLogin(
                                            "165.63.2.1.2490",
                                            1, authResult.getCode()));
                                }
                            } else {
                                // A failed normal login is reported to PeldaDexPoints, tracked and
                                // delivered as onLoginResult(5, token); the return skips the
                                // success reporting below.
                                if (!authResult.isSuc()) {
                                    PeldaDexPoints.getInstance().reportLogin(authResult, false);
                                    Analytics.track(BeanFactory.createLogin(
                                            "165.63.2.1.2490",
                                            1, authResult.getCode()));
                                    callback.onLoginResult(5, authResult);
                                    return;
                                }
                                // A first login is reported as a registration and any later login
                                // as a login, both marked successful.
                                if (!authResult.isFirstLogin()) {
                                    PeldaDexPoints.getInstance().reportLogin(authResult, true);
                                } else {
                                    PeldaDexPoints.getInstance().reportRegister(authResult, true);
                                }
                                Analytics.track(BeanFactory.createLogin(
                                        "165.63.2.1.2490",
                                        0, authResult.getCode()));
                                // Code 4 with the token is the game's login-success signal.
                                callback.onLoginResult(4, authResult);
                            }
                        }
                    });

                }

                @Override
                public void onSinglePayResult(int code, PeldaDexOrder order) {
                    callback.onSinglePayResult(code, order);
                }

                @Override
                public void onCustomInitResult(String msg) {
                    callback.onCustomInitResult(msg);
                }

                @Override
                public void onFirstTouristLogin() {
                    callback.onFirstTouristLogin();
                }

                @Override
                public void onTouristBindCompleted(UToken authResult) {
                    // A null token counts as a bind failure: tracked with status 1 and code 31002,
                    // and passed on with the null token.
                    if (authResult == null) {
                        Analytics.track(BeanFactory.createLogin(
                                "165.63.2.1.15525", 1,
                                31002));
                        callback.onTouristBindResult(31002, authResult);
                        return;
                    }
                    // Converts the token into a bind result code. Success gives 31001 with status
                    // 0, and a failed token with code 1002 gives 31003 with status 1. Any other
                    // failure gives 31002 with status -1. For example, a failed token carrying
                    // 1002 is tracked as status 1, code 31003.
                    int status = 1;
                    int code = authResult.getCode();
                    if (authResult.isSuc()) {
                        code = 31001;
                        status = 0;
                    } else if (code == 1002) {
                        code = 31003;
                    } else {
                        code = 31002;
                        status = -1;
                    }
                    Analytics.track(BeanFactory.createLogin(
                            "165.63.2.1.15525", status, code));
                    callback.onTouristBindResult(code, authResult);
                }
            });
            // Exceptions thrown synchronously here are delivered as onInitResult(2, message)
            // straight on the calling thread, not posted to the main thread.
            PeldaDexSDK.getInstance().init(activity, config);
        } catch (Exception e) {
            callback.onInitResult(2, e.getMessage());
            Log.e("PeldaDexSDK", "init failed.", e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON string from the identifiers cached in DeviceUtils plus the OAID.
     * JSONObject.put with a null value drops the key, so unset identifiers are simply missing. Any
     * Throwable stops the remaining puts, and the partial object is still returned.
     */
    public String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("ua", DeviceUtils.sUA);
            info.put("imei", DeviceUtils.sImei);
            info.put("androidId", DeviceUtils.sAndroidId);
            info.put("macAddr", DeviceUtils.sMacAddress);
            info.put("ipAddr", DeviceUtils.sIpAddress);
            info.put("uniqueId", DeviceUtils.sUniqueID);
            info.put("uuid", DeviceUtils.sUUID);
            info.put("oaid", IdentifierManager.getOAID(PeldaDexSDK.getInstance().getApplication()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.e("PeldaDexSDK", "getDeviceInfo result -> " + info.toString());
        return info.toString();
    }

    /**
     * SDK的登录接口。
     * 负责对接XMGame游戏中心的所有登录方式，推荐游戏使用该接口实现游戏登录环节。
     *
     * <p>
     * login by PeldaDex server platform；
     * it is the service method of the SDK
     * 通过XMGame游戏中心登录.
     *
     * <p>
     * 另注意：登录成功或失败，都会回调<strong>初始化接口</strong>中设置的监听器：
     *
     * @param activity Current game Activity
     */
    public void login(Activity activity) {
        // A null activity returns with no callback. Without network, code 5 goes to
        // PeldaDexSDK.onResult, which the init listener turns into onLoginResult(5, null).
        Log.i("PeldaDexSDK", "login begin");
        if (activity == null) {
            return;
        }
        // The context is set before the network check so the check and the later plugin login both
        // use the Activity passed in.
        PeldaDexSDK.getInstance().setContext(activity);
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexUser.getInstance().login();
            }
        });

        // The login-start event is tracked as soon as the login is posted, before any result is
        // known.
        Analytics.track(BeanFactory.createLogin("165.63.1.1.2481"));
    }

    /**
     * Same guards as login but without updating the SDK context; the controller receives this
     * Activity directly.
     */
    public void lastTimeLogin(Activity context) {
        if (context == null) {
            return;
        }
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexLoginController.getInstance().lastTimeLogin(context);
            }
        });
    }


    /**
     * Lacking network, this returns without calling the listener, so the caller gets no answer at
     * all.
     */
    private void canTouristLogin(Activity context, final CanTouristLoginListener listener) {
        if (context == null || listener == null) {
            return;
        }
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexLoginController.getInstance().checkTouristLogin(listener);
            }
        });
    }

    /**
     * No null or network checks here; TouristUtil receives the Activity as given, as in
     * touristLoginForDevice below.
     */
    public void touristLogin(Activity context) {
        Log.i("PeldaDexSDK", "touristLogin begin");
        TouristUtil.getInstance().touristLogin(context);
    }

    public void touristLoginForDevice(Activity context) {
        Log.i("PeldaDexSDK", "touristLoginForDevice begin");
        TouristUtil.getInstance().touristLoginForDevice(context);
    }

    /**
     * bind tourist and formal user，it is the service method of the SDK.
     */
    public void bindTouristLogin(final Activity context, final String userId) {
        if (context == null) {
            return;
        }
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            return;
        }

        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A user plugin that supports linkUser handles the binding itself, and the
                // account-message and server bind steps are skipped.
                if (PeldaDexUser.getInstance().isSupport("linkUser")) {
                    PeldaDexUser.getInstance().linkUser();
                    return;
                }
                PeldaDexUser.getInstance().acquireAccountMessage(new IAcquireAccountListener() {
                    @Override
                    public void onAcquireAccountResult(String message) {
                        // The bind outcome token is handed to PeldaDexSDK.onTouristBindResult
                        // rather than to a caller-supplied listener.
                        PeldaDexLoginController.getInstance().bindTouristLogin(context, userId, message, new BindTouristTask.OnBindTouristLoginListener() {
                            @Override
                            public void onResult(UToken token) {
                                PeldaDexSDK.getInstance().onTouristBindResult(token);
                            }
                        });
                        Log.e("PeldaDexSDK", "游客绑定获取信息失败");
                    }
                });
            }
        });
    }

    /**
     * logout game user, it is the service method of the SDK.
     */
    public void logout() {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // If the plugin does not support logout, nothing happens and no callback is
                // raised.
                if (PeldaDexUser.getInstance().isSupport("logout")) {
                    PeldaDexUser.getInstance().logout();
                }
            }
        });
    }

    public void switchAccount() {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // No isSupport check here, unlike logout; the plugin's switchLogin is always
                // called on the main thread.
                PeldaDexUser.getInstance().switchLogin();
            }
        });
    }


    /**
     * The context is not null-checked here. Without network the login fails with code 5; if
     * loginCustom is unsupported, the plain login flow runs and loginType is ignored.
     */
    public void loginCustom(Activity context, final String loginType) {
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexUser.getInstance().isSupport("loginCustom")) {
                    PeldaDexUser.getInstance().loginCustom(loginType);
                } else {
                    PeldaDexUser.getInstance().login();
                }
            }
        });
    }

    /**
     * 提供额外信息给渠道进行处理，信息内容支持自定义服务器里的角色进行登录，登录成功后走onLoginResult
     *
     * @param context    当前游戏Activity
     * @param loginParam 角色信息
     * @param isTourist  是否游客
     */
    public void signInUser(Activity context,UserExtraData loginParam,boolean isTourist) {
        // Runs the same context update and network guard as login, but hands the role data and
        // tourist flag to the plugin's signInUser.
        PeldaDexSDK.getInstance().setContext(context);
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexUser.getInstance().signInUser(loginParam, isTourist);
            }
        });
        // Tracked under its own event id, separate from the plain login start.
        Analytics.track(BeanFactory.createLogin("165.63.1.1.4766"));
    }

    public void openUserCenter() {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Silently does nothing when the plugin lacks openUserCenter; showAccountCenter
                // below behaves the same way.
                if (PeldaDexUser.getInstance().isSupport("openUserCenter")) {
                    PeldaDexUser.getInstance().openUserCenter();
                }
            }
        });
    }

    public void showAccountCenter() {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexUser.getInstance().isSupport("showAccountCenter")) {
                    PeldaDexUser.getInstance().showAccountCenter();
                }
            }
        });
    }

    public void submitExtraData(final UserExtraData data) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Forwarded without a null check or support check; the plugin decides how to
                // handle the data.
                PeldaDexUser.getInstance().submitExtraData(data);
            }
        });
    }

    /**
     * SDK的调用退出游戏接口。
     * 来获取渠道特定的退出游戏界面。
     *
     * <p>
     * show channel's exit UI;
     * it is the service method of the SDK
     *
     * @param callback Exit game
     */
    public void exitSDK(final PeldaDexExitListener callback) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // When the plugin supports exit, the game's callback is not called here.
                // onGameExit fires only in the fallback, and only when a callback was given.
                if (PeldaDexUser.getInstance().isSupport("exit")) {
                    PeldaDexUser.getInstance().exit();
                } else {
                    if (callback != null) {
                        callback.onGameExit();
                    }
                }
            }
        });
    }

    /**
     * 分享接口
     *
     * @param activity Current game Activity
     * @param params   通过params设置分享参数
     */
    public void share(Activity activity, final ShareParams params) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // An unsupported share is answered at once with code 24 through
                // PeldaDexSDK.onShareResult; shareLink and sharePhoto below follow the same
                // pattern.
                if (PeldaDexShare.getInstance().isSupport("share")) {
                    PeldaDexShare.getInstance().share(params);
                } else {
                    PeldaDexSDK.getInstance().onShareResult(24, "unsupport channel jar");
                    Log.e("PeldaDexSDK", "share failed because the channel jar is not support share");
                }
            }
        });
    }

    public void shareLink(Activity activity, final ShareParams params) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexShare.getInstance().isSupport("shareLink")) {
                    PeldaDexShare.getInstance().shareLink(params);
                } else {
                    PeldaDexSDK.getInstance().onShareResult(24, "unsupport channel jar");
                    Log.e("PeldaDexSDK", "shareLink failed because the channel jar is not support shareLink");
                }
            }
        });
    }

    public void sharePhoto(Activity activity,final ShareParams params) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexShare.getInstance().isSupport("sharePhoto")) {
                    PeldaDexShare.getInstance().sharePhoto(params);
                } else {
                    PeldaDexSDK.getInstance().onShareResult(24, "unsupport channel jar");
                    Log.e("PeldaDexSDK", "SharePhoto failed because the channel jar is not support sharePhoto");
                }
            }
        });

    }

    /**
     * 获取游戏商品详细信息
     *
     * @param productIdList 商品ID列表
     */
    public void fetchProducts(Activity activity, final List<String> productIdList) {
        // Unlike pay, the network check comes before setContext. Without network nothing is
        // reported, so the game receives no fetch result.
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            return;
        }
        PeldaDexSDK.getInstance().setContext(activity);
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPay.getInstance().fetchProducts(productIdList);
            }
        });
    }

    /**
     * open user privacy agreement.
     *
     * @param context Current game Activity
     * @param type    privacy type
     */
    private void openPrivacy(final Activity context, final int type, final boolean isCancelable) {
        // Posts the privacy dialog to the main thread with the given type and cancel flag.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().showPrivacy(context, type, isCancelable);
            }
        });
    }

    /**
     * 账号充值
     *
     * @param grade      区域名称
     * @param roleName   角色名称
     * @param serverName 服务器名称
     * @param roleId     角色ID
     * @param serverId   服务器ID
     */
    public void openGameAccountRecharge(Activity activity, String grade, String roleName, String serverName,
                                        String roleId, String serverId) {
        // Three guards each show a toast and return: no login token, no SDK user ID (the toast
        // says tourists cannot pay), and no recharge URL configured.
        if (PeldaDexSDK.getInstance().getUToken() == null) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "please login first",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (PeldaDexSDK.getInstance().getSDKUserID() == null) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "tourist can not pay,please login first",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String url = PeldaDexSDK.getInstance().getPeldaDexRechargeURL();
        if (url == null) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(),
                    "no recharge url can be used in settings,please check your properties",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The recharge page opens in CommonWebActivity with the URL and a cookie map as
            // extras. A null cookie means generateCookie has already shown its own toast.
            Intent i = new Intent(activity, CommonWebActivity.class);
            i.putExtra("url", PeldaDexSDK.getInstance().getPeldaDexRechargeURL());
            HashMap<String, String> cookie = generateCookie(grade, roleName, serverName, roleId, serverId);
            if (cookie == null) {
                return;
            }
            i.putExtra("cookie", cookie);
            activity.startActivity(i);
        } catch (Exception e) {
            // JSONException from generateCookie and any failure in starting the Activity end here,
            // so the page just does not open.
            e.printStackTrace();
        }
    }

    /**
     * 生成充值页面使用的cookie，渠道配置通过反射读取
     *
     * @param grade      区域名称
     * @param roleName   角色名称
     * @param serverName 服务器名称
     * @param roleId     角色ID
     * @param serverId   服务器ID
     * @return cookie，渠道不兼容时返回null
     */
    private HashMap<String, String> generateCookie(String grade, String roleName, String serverName, String roleId, String serverId) throws JSONException {
        // Gathers app ID, key, user ID and token from a separate channel SDK entirely by
        // reflection. Any reflective failure shows a toast and returns null, so the caller must
        // treat null as "do not open".
        Map configurations;
        String osdkUid = null;
        String osdkToken = null;
        try {
            // Gets that SDK's singleton through its static getInstance, calls getSdkConfigurations
            // on it, then reads the private configMap field of the returned object.
            Class classConfig = Class.forName("com.xiaomi.mgp.sdk.MiGameSdk");
            Method method = classConfig.getMethod("getSdkConfigurations");
            method.setAccessible(true);
            Method getInstanceMethod = classConfig.getMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            Object object = method.invoke(getInstanceMethod.invoke(null));
            Class configurationsClass = Class.forName("com.xiaomi.mgp.sdk.SDKConfigurations");
            Field field = configurationsClass.getDeclaredField("configMap");
            field.setAccessible(true);
            configurations = (Map) field.get(object);

            // The user ID is read as a long with default 0 and turned into a string, so a missing
            // stored ID becomes "0" rather than null.
            Class classspUtil = Class.forName("com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil");
            Method methodinstance = classspUtil.getMethod("getInstance");
            methodinstance.setAccessible(true);
            Object instance = methodinstance.invoke(null);
            Method methodString = classspUtil.getMethod("getString", String.class);
            Method methodLong = classspUtil.getMethod("getLong", String.class, long.class);
            methodString.setAccessible(true);

            osdkUid = (Long) methodLong.invoke(instance, "userId", 0L) + "";
            osdkToken = (String) methodString.invoke(instance, "token");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(PeldaDexSDK.getInstance().getContext(),
                    ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_osdk_channel_error"), Toast.LENGTH_SHORT).show();
            return null;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "官网渠道不兼容，需要升级兼容"), Toast.LENGTH_SHORT).show();
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "官网渠道不兼容，需要升级兼容"), Toast.LENGTH_SHORT).show();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "官网渠道不兼容，需要升级兼容"), Toast.LENGTH_SHORT).show();
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "官网渠道不兼容，需要升级兼容"), Toast.LENGTH_SHORT).show();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "官网渠道不兼容，需要升级兼容"), Toast.LENGTH_SHORT).show();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "官网渠道异常，请确认当前渠道"), Toast.LENGTH_SHORT).show();
            return null;
        }

        // A null configuration map or token also aborts with a toast, so the cookie is never built
        // from partial channel data.
        if (configurations == null || osdkUid == null || osdkToken == null) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "官网渠道不兼容，需要升级兼容"), Toast.LENGTH_SHORT).show();
            return null;
        }

        // The wps payload combines the channel's appid, appkey, user ID and token with this SDK's
        // user ID, app name, app ID, key and channel, plus the role and server fields the caller
        // supplied.
        JSONObject json = new JSONObject();
        json.put("osdkAppid", configurations.get("appid"));
        json.put("osdkKey", configurations.get("appkey"));
        json.put("osdkUid", osdkUid);
        json.put("osdkToken", osdkToken);
        json.put("u8UserID", PeldaDexSDK.getInstance().getUToken().getUserID());
        json.put("u8Appname", PeldaDexSDK.getInstance().getAppName());
        json.put("u8Appid", String.valueOf(PeldaDexSDK.getInstance().getAppID()));
        json.put("u8Key", PeldaDexSDK.getInstance().getAppKey());
        json.put("u8channelId", PeldaDexSDK.getInstance().getCurrChannel());
        json.put("areaName", grade);
        json.put("roleId", roleId);
        json.put("roleName", roleName);
        json.put("serverID", serverId);
        json.put("serverName", serverName);
        // Key material is kept in a second JSON object, separate from the account and role data.
        JSONObject key = new JSONObject();
        key.put("u8priKey", PeldaDexSDK.getInstance().getAppPrikey());
        key.put("u8pubKey", PeldaDexSDK.getInstance().getAppPubkey());
        key.put("osdkPriKey", configurations.get("CLIENT_PRIVATE_KEY"));
        key.put("osdkPubKey", configurations.get("SERVER_PUBLIC_KEY"));

        HashMap<String, String> cookie = new HashMap<>();
        // Each JSON string is Base64-encoded from its default-charset bytes and stored under "wps"
        // and "kps"; these map entries are what the recharge Activity receives as its cookie
        // extra.
        cookie.put("wps", Base64.encode(json.toString().getBytes()));
        cookie.put("kps", Base64.encode(key.toString().getBytes()));
        return cookie;
    }

    /**
     * 客服
     *
     * @param appName    应用名称
     * @param roleName   角色名称
     * @param serverName 服务器名称
     * @param vipLevel   VIP等级
     */
    public void openCustomerService(Activity activity, String appName, String roleName, String serverName, String vipLevel) {
        // Each null argument is replaced by "unknown" and the app ID is sent as a string. For
        // example, a null vipLevel is passed on as "unknown".
        HashMap map = new HashMap<>();
        map.put("appid", String.valueOf(PeldaDexSDK.getInstance().getAppID()));
        map.put("appname", appName == null ? "unknown" : appName);
        map.put("rolename", roleName == null ? "unknown" : roleName);
        map.put("service", serverName == null ? "unknown" : serverName);
        map.put("viplevel", vipLevel == null ? "unknown" : vipLevel);
        Log.d("PeldaDexSDK", "【联系客服】录入信息-->" + map);
        UserDataManager.getInstance().startCustomerService(activity, map);
    }

    /**
     * open channel's FAQ page.
     *
     * <p>
     * it is the service method of the SDK
     */
    public void openFAQ(final Activity context) {
        // Posts the FAQ page to the main thread with the given Activity; openFeedback,
        // openContactUs and openPrivacyDetails below do the same for their pages.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().openFAQ(context);
            }
        });
    }

    /**
     * open channel's feed back page.
     *
     * <p>
     * it is the service method of the SDK
     */
    public void openFeedback(final Activity context) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().openFeedback(context);
            }
        });
    }

    /**
     * open channel's about us page.
     *
     * <p>
     * it is the service method of the SDK
     */
    public void openContactUs(final Activity context) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().openContactUs(context);
            }
        });
    }

    /**
     * open channel's privacy details page.
     */
    private void openPrivacyDetails(final Activity context) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().openPrivacyDetails(context);
            }
        });

    }

    /**
     * 支付接口调用
     *
     * @param data PayParams 对象，必须填充所有的数据成员。
     */
    public void pay(Activity activity, final PayParams data) {
        // The context update and order-start event happen before any check, so the event is
        // tracked even when the call then fails.
        PeldaDexSDK.getInstance().setContext(activity);
        Analytics.track(BeanFactory.createOrder("165.64.1.1.2496"));

        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            // Both failures use code 11, which the init listener turns into onPayResult(11). That
            // path also reports a failed purchase for any PayParams still pending from an earlier
            // pay.
            PeldaDexSDK.getInstance().onResult(11, "net work error");
            return;
        }
        if (data == null) {
            Log.e("PeldaDexSDK", "pay PARAMS CAN NOT BE NULL!");
            PeldaDexSDK.getInstance().onResult(11, "pay PARAMS CAN NOT BE NULL!");
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPay.getInstance().pay(data);
            }
        });
    }

    /**
     * No network check or context update; the plugin's ownedPurchases runs on the main thread.
     */
    public void ownedPurchases(Activity activity)
    {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPay.getInstance().ownedPurchases();
            }
        });
    }

    /**
     * Without network this returns with no pay result. data is not null-checked, and if payCustom
     * is unsupported the standard pay flow runs and action is ignored.
     */
    public void payCustom(Activity context, final PayParams data, final String action) {
        PeldaDexSDK.getInstance().setContext(context);
        Analytics.track(BeanFactory.createOrder("165.64.1.1.2496"));
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexPay.getInstance().isSupport("payCustom")) {
                    PeldaDexPay.getInstance().payCustom(data, action);
                } else {
                    PeldaDexPay.getInstance().pay(data);
                }
            }
        });
    }

    /**
     * Product query goes to the user plugin, not the pay plugin used by fetchProducts.
     */
    public void queryProducts(Activity activity) {
        PeldaDexSDK.getInstance().setContext(activity);
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexUser.getInstance().queryProducts();
            }
        });
    }

    /**
     * add server district role.
     */
    public void submitGameRoleProfile(String grade,
                                       String roleName,
                                       String serverName,
                                       String roleId,
                                       String serverId) {
        // Uses the context last stored in PeldaDexSDK, so a login or pay call normally precedes
        // this.
        Context context = PeldaDexSDK.getInstance().getContext();
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            Log.e("PeldaDexSDK", "addServerDistrictRole network is not available");
            return;
        }

        Log.d("PeldaDexSDK", "start submitGameRoleProfile");
        // The proxy takes its arguments in a different order: roleId, roleName, serverId,
        // serverName, then grade.
        PeldaDexProxy.submitGameRoleProfile(roleId, roleName, serverId, serverName, grade);

    }

    public void reportEvent(String reportName, HashMap<String, Object> reportMap) {
        // A null map is ignored without a report; reportName is passed on unchecked.
        if (reportMap == null) {
            return;
        }
        Log.e("PeldaDexSDK", "reportEvent: " + reportMap.toString());
        PeldaDexPoints.getInstance().reportCustom(reportName, reportMap);
    }

    public void gameBehavior(String eventId, String roleID, String attr1, String attr2, String attr3) {
        // eventId and attr3 are required; a null roleID, attr1 or attr2 becomes "". For example,
        // gameBehavior("lvl", null, null, null, "5") tracks ("lvl", "", "", "", "5") and reports
        // "5" under "lvl".
        if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(attr3)) {
            return;
        }
        Analytics.track(BeanFactory.createBehavior(eventId, roleID == null ? "" : roleID,
                attr1 == null ? "" : attr1, attr2 == null ? "" : attr2, attr3));
        PeldaDexPoints.getInstance().reportCustom(eventId, attr3);
    }

    /**
     * exchange giftCode.
     *
     * @param context  Current game Activity
     * @param giftCode gift code to exchange
     */
    public void exchangeGiftCode(Activity context, String giftCode, PeldaDexGiftCodeListener listener) {
        // Delegated directly to GiftCodeUitl, with no network check here; the outcome reaches the
        // given listener, not the init listener.
        GiftCodeUitl.getInstance().exchange(context, giftCode, listener);
    }

    /**
     * save game archive info.
     */
    public void saveGameArchive(Activity context, GameArchiveInfo info, PeldaDexSaveArchiveListener listener) {
        // Saving is delegated to GameArchiveUtil, which reports to the given save listener.
        GameArchiveUtil.getInstance().save(context, info, listener);
    }

    /**
     * load game archive info.
     *
     * @param context Current game Activity
     */
    public void loadGameArchive(Activity context, PeldaDexLoadArchiveListener listener) {
        // Loading is delegated to GameArchiveUtil, which reports to the given load listener.
        GameArchiveUtil.getInstance().load(context, listener);
    }

    public void loadKrvConfig(Activity context, PeldaDexKrvConfigListener listener) {
        // Delegated to GameKRVConfigUtil, which delivers the config to the given listener.
        GameKRVConfigUtil.getInstance().getKrvConfig(context, listener);
    }

    public void queryPurchase(Activity context,OnSubscribesQueryCallback listener) {
        // Only the callback is passed on; PurchaseHelper queries subscription products without the
        // Activity.
        PurchaseHelper.querySubscribeProducts(listener);
    }
}
