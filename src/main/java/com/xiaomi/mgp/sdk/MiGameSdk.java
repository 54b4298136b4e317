/*
 * Acts as the single entry point a game uses: init reads asset configuration, plugin settings and
 * the server address, then asks the registered user listeners for privacy consent. Only when
 * consent is given does it initialize the database and the user, pay and share proxies. The host
 * activity forwards its lifecycle calls and activity results here, and the SDK fans each event out
 * to listener lists held in copy-on-write lists. Results for init, logout, pay, product queries,
 * sharing and visitor flows are posted to the main thread before reaching each SDKListener. Login
 * results are delivered on the calling thread after the current user and code are recorded, and
 * the configuration accessors need init to have run first.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.constants.EnvConstants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.listener.OnRequestPrivacyCallback;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.pay.IPurchaseListener;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.ShareProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.PluginParams;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.PropertiesUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiGameSdk {

    private static MiGameSdk instance;

    private Activity context;
    private Context application;
    /**
     * Copy-on-write lists let each dispatch loop iterate over a snapshot, so a listener that adds
     * or removes another listener during a callback causes no ConcurrentModificationException; the
     * new listener is only reached on the next event.
     */
    private List<SDKListener> gameSdkListeners;
    private List<IGameActivityListener> gameActivityListeners;
    private List<IExternalsListener> externalsListeners;

    private List<IUserListener> userListeners;
    private List<IPurchaseListener> purchaseListeners;

    private SDKConfigurations sdkConfigurations;
    private PluginParams pluginParams;
    private String serverBaseUrl;
    private MiGameUser userInfo;
    /**
     * Status code passed to the last onLoginCompleted call; it stays 0 until the first login
     * result arrives.
     */
    private int userCode;
    private boolean privacyAccepted = false;
    /**
     * Only stored and returned by the setter and getter below; nothing in this class reads it
     * otherwise.
     */
    private boolean needTouristLoginQuietly = false;

    private Handler handler;

    private MiGameSdk() {
        // Bound to the main looper, so runnables posted through runOnMainThread run on the UI
        // thread no matter which thread reports a result.
        handler = new Handler(Looper.getMainLooper());
        gameSdkListeners = new CopyOnWriteArrayList<>();
        gameActivityListeners = new CopyOnWriteArrayList<>();
        externalsListeners = new CopyOnWriteArrayList<>();
        userListeners = new CopyOnWriteArrayList<>();
        purchaseListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Created lazily on the first call; every later call returns the same object, so listeners,
     * configuration and login state are shared process-wide.
     */
    public static MiGameSdk getInstance() {
        if (instance == null) {
            instance = new MiGameSdk();
        }

        return instance;
    }

    /**
     * SDK初始化接口
     *
     * @param activity
     * @param sdkListener
     */

    public void init(final Activity activity, SDKListener sdkListener) {

        context = activity;
        // application holds the same Activity object, not the application context, so
        // getApplication and getContext return the same instance.
        application = context;

        /*External Listener*/
        if (!externalsListeners.isEmpty()) {
            externalsListeners.clear();
        }

        /*PurchaseLister*/
        if (!purchaseListeners.isEmpty()) {
            purchaseListeners.clear();
        }

        /*Login&Router Listener*/
        if (!userListeners.isEmpty()) {
            userListeners.clear();
        }

        /*Sdk Listener*/
        if (!gameSdkListeners.isEmpty()) {
            gameSdkListeners.clear();
        }

        gameSdkListeners.add(sdkListener);

        /*Lifecycle Listener*/
        if (!gameActivityListeners.isEmpty()) {
            gameActivityListeners.clear();
        }
        SDKActivityListener cnActivityListener = new SDKActivityListener();
        gameActivityListeners.add(cnActivityListener);

        /*OSDK base config读取*/
        Map<String, String> configs = PropertiesUtils.obtainAssetsConfigs(activity, "mi_osdk_configs.properties");
        // A config map with no entries aborts init with an exception before configuration, plugins
        // or the server URL are set, although context and the listener lists have already changed.
        if (configs.isEmpty()) {
            throw new IllegalArgumentException("OSDK初始化失败,请检查是否配置文件存在!!!");
        }

        sdkConfigurations = new SDKConfigurations(configs);

        /*OSDK plugin config 读取*/
        String plugins = PropertiesUtils.obtainAssetsPlugin(activity, "osdk_plugins.json");
        pluginParams = new PluginParams(plugins);

        PluginsUtil.init(context);

        /*sdk接口服务器地址读取*/
        if (TextUtils.isEmpty(serverBaseUrl) && TextUtils.equals("cn", "cn")) {
            serverBaseUrl = sdkConfigurations.getString("SDK_SERVER_BASEURL");
            if (TextUtils.isEmpty(serverBaseUrl)) {
                throw new IllegalArgumentException("OSDK初始化失败,请检查是否配置文件中是否配置SDK_SERVER_BASEURL");
            }
        }

        UrlPath.getInstance().setBaseUrl(serverBaseUrl);
        Log.e("MiGameSDK", "config debug-->" + EnvConstants.IS_DEBUG);
        Log.e("MiGameSDK", "config env-->" + EnvConstants.HOST_SDK_BASE);

        // This runs after the URL from the config is applied, so in debug builds the debug host
        // replaces it whenever the debug file sets one.
        if (EnvConstants.IS_DEBUG && !TextUtils.isEmpty(EnvConstants.HOST_SDK_BASE)) {
            setServerBaseUrl(EnvConstants.HOST_SDK_BASE);
        }

        // Init reports its result only through this callback, and requestPrivacy reaches only the
        // user listeners present at this point; the lists were cleared above, so if none has been
        // added since, onInitCompleted is never called.
        requestPrivacy(activity, new OnRequestPrivacyCallback() {
            @Override
            public void onFinished(boolean accepted) {
                Log.e("MiGameSDK", "requestPrivacy callback ->" + accepted);
                privacyAccepted = accepted;
                // On refusal only the failure code is reported; the database and the user, pay and
                // share proxies stay uninitialized, and isPrivacyAccepted returns false.
                if (!privacyAccepted) {
                    MiGameSdk.getInstance().onInitCompleted(MiGameCode.CODE_INIT_PRIVACY_FAILED, "privacy init failed!!");
                    return;
                }
                DBManagerOperation.init(activity.getApplicationContext());
                UserProxy.getInstance().init();
                PayProxy.getInstance().init();
                ShareProxy.getInstance().init(getInstance().getContext());
                // The success code is sent only after the database and all three proxies are
                // initialized, so a listener reacting to it can already use them.
                MiGameSdk.getInstance().onInitCompleted(MiGameCode.CODE_INIT_SUCCESS, "init success");
            }
        });
    }

    public boolean isPrivacyAccepted() {
        return privacyAccepted;
    }

    /**
     * Hands the same callback to every user listener in registration order; with several listeners
     * the callback may run more than once, and each run overwrites privacyAccepted.
     */
    public void requestPrivacy(Context context, OnRequestPrivacyCallback callback) {
        for (IUserListener userListener : userListeners) {
            userListener.onRequestPrivacy(context, callback);
        }
    }

    /**
     * Finishes the activity at once and ends the process 250 ms later; new Handler() binds to the
     * calling thread's looper, so this must be called from a thread that has one, such as the main
     * thread.
     */
    public void exit(Activity activity) {
        activity.getApplication();
        activity.finish();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                /*退出SDK*/
                System.exit(0);
                /*从手机中删除游戏进程*/
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 250);
    }

    /**
     * These getters return the live lists, not copies, so adding to them registers a listener;
     * init clears all five lists, so registration must come after init.
     */
    public List<SDKListener> getGameSdkListeners() {
        return gameSdkListeners;
    }

    public List<IGameActivityListener> getGameActivityListeners() {
        return gameActivityListeners;
    }

    public List<IExternalsListener> getExternalsListeners() {
        return externalsListeners;
    }

    public List<IUserListener> getLoginListeners() {
        return userListeners;
    }

    public List<IPurchaseListener> getPurchaseListeners() {
        return purchaseListeners;
    }

    /**
     * Activity生命周期回调
     */
    public void onCreate() {
        // The host activity must call each lifecycle method from its own matching callback; the
        // SDK only forwards the call to gameActivityListeners, which after init contains an
        // SDKActivityListener.
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onCreate();
        }
    }

    public void onStart() {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onStart();
        }
    }

    public void onResume() {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onResume();
        }
    }

    public void onPause() {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onPause();
        }
    }

    public void onStop() {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onStop();
        }
    }

    public void onDestroy() {
        // Destroys every user and pay plugin first, then notifies activity listeners and user
        // listeners; getPluginParams is null until init has run, so calling this earlier throws
        // NullPointerException.
        for (Map.Entry<Integer, IUser> next : getPluginParams().getUserPlugins().entrySet()) {
            next.getValue().onDestroy();
        }

        for (Map.Entry<Integer, IPay> next : getPluginParams().getPayPlugins().entrySet()) {
            next.getValue().onDestroy();
        }

        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onDestroy();
        }

        for (IUserListener userListener : userListeners) {
            userListener.onDestory();
        }
    }

    /**
     * After init this reaches SDKActivityListener, which handles the account acquire request
     * itself and passes other results to the user and pay proxies.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 第三方拉起接口回调
     */
    public void onExternalActivityCreate(Activity activity) {
        Log.d("MiGameSDK", "onExternalActivityCreate");
        for (IExternalsListener eaListener : externalsListeners) {
            eaListener.onExternalActivityCreate(activity);
        }
    }

    public void onExternalActivityNewIntent(Activity activity, Intent intent) {
        Log.d("MiGameSDK", "onExternalActivityNewIntent");
        for (IExternalsListener eaListener : externalsListeners) {
            eaListener.onExternalActivityNewIntent(activity, intent);
        }
    }

    public void onExternalCallback(Activity activity, Bundle bundle) {
        Log.d("MiGameSDK", "onExternalCallback");
        for (IExternalsListener eaListener : externalsListeners) {
            eaListener.onExternalCallback(activity, bundle);
        }
    }

    /**
     * 用户模块回调
     */
    public void onRouterInit() {
        for (IUserListener userListener : userListeners) {
            userListener.onInit();
        }
    }

    public void onLoginVisitor(Activity activity, int channelId, String partnerId) {
        for (IUserListener userListener : userListeners) {
            userListener.onLoginVisitor(activity, channelId, partnerId);
        }
    }

    public void onLoginUserStart(Activity activity, int channelId, UserProxy.OnUserLoginListener listener) {
        for (IUserListener userListener : userListeners) {
            userListener.onLoginUserStart(activity, channelId, listener);
        }
    }

    public void onLoginAuthFinished(int code, int result, final MiGameUser user) {
        for (IUserListener userListener : userListeners) {
            userListener.onLoginUserFinished(code, result, user);
        }
    }

    public void onVisitorAcquireUserStart(Activity activity) {
        for (IUserListener userListener : userListeners) {
            userListener.onAcquireUserStart(activity);
        }
    }

    public void onVisitorAcquireUserCompleted(int rCode, int subRCode, MiGameUser user) {
        for (IUserListener userListener : userListeners) {
            userListener.onAcquireUserFinished(rCode, subRCode, user);
        }
    }

    /**
     * 支付回调
     */
    public void onEnterPurchasePrepare(Activity activity, int payType, MiGameOrder miGameOrder) {
        for (IPurchaseListener purchaseListener : purchaseListeners) {
            purchaseListener.onPurchasePreparing(activity, payType, miGameOrder);
        }
    }

    public void onEnterPurchaseCompleted(int channelId, int state, int code, String orderId) {
        for (IPurchaseListener purchaseListener : purchaseListeners) {
            purchaseListener.onPurchaseCompleted(channelId, state, code, orderId);
        }
    }


    /**
     * SDK回调
     */
    public void onInitCompleted(final int code, final String msg) {
        // Posted rather than run inline, so even on the main thread listeners are called after the
        // current call returns; the other result methods below that use runOnMainThread behave the
        // same way.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : gameSdkListeners) {
                    listener.onInitResult(code, msg);
                }
            }
        });
    }

    public void onLoginCompleted(int code, final MiGameUser user) {
        // loginType classifies the outcome for analytics: 0 for success with a user, 2 for cancel,
        // and 1 for anything else, including a success code with a null user.
        int loginType = 0;
        if (code == MiGameCode.CODE_LOGIN_FAILED) {
            // Every branch below sets userCode back to code, so this 0 never lasts; the lasting
            // effects of a failure are the cleared userInfo and the cleared stored user data.
            userCode = 0;
            userInfo = null;
            /*基础服务退出*/
            UserDataManager.getInstance().clearUserData();
        }

        // channel stays -9999 unless a successful login supplies a user, whose channel id replaces
        // it; for example, a cancel is tracked with loginType 2 and channel -9999.
        int channel = -9999;
        if (code == MiGameCode.CODE_LOGIN_SUCCESS && user != null) {
            userCode = code;
            userInfo = user;
            channel = userInfo.getChannelId();
        } else if (code == MiGameCode.CODE_LOGIN_CANCEL) {
            userCode = code;
            loginType = 2;
        } else {
            userCode = code;
            loginType = 1;
        }

        Analytics.track(BeanFactory.createLogin("165.63.3.1.2487", loginType, userCode, channel));

        // Unlike the other result methods, login results are delivered on the calling thread after
        // userInfo and userCode are updated, so a listener can read getUserInfo during the
        // callback.
        for (SDKListener listener : getGameSdkListeners()) {
            listener.onLoginResult(code, user);
        }
    }

    public void onLogoutCompleted(final int code, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : gameSdkListeners) {
                    listener.onLogoutResult(code, msg);
                }
            }
        });
    }

    public void onPayCompleted(final int code, final int payType, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : gameSdkListeners) {
                    listener.onPayResult(code, payType, msg);
                }
            }
        });
    }

    public void onQueryProductsCompleted(final int code, final Map<String, MiGameProduct> products) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : gameSdkListeners) {
                    listener.onQueryProductsResult(code, products);
                }
            }
        });
    }

    public void onShareCompleted(final int code, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : gameSdkListeners) {
                    listener.onShareResult(code, msg);
                }
            }
        });
    }

    public void onGenerateVisitorCompleted(final boolean autoLogin, final OnVisitorRegisterCallback loginCallback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : gameSdkListeners) {
                    listener.onGenerateVisitorResult(autoLogin, loginCallback);
                }
            }
        });
    }

    public void onLinkVisitorCompleted(final int code, final MiGameUser user, final OnVisitorLinkCallback linkCallback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : gameSdkListeners) {
                    listener.onLinkVisitorResult(code, user, linkCallback);
                }
            }
        });
    }

    /**
     * handler is set in the constructor and never cleared in this class, so runnables normally go
     * to the main looper; the activity fallback applies only when handler is null, and with no
     * context the runnable is dropped.
     */
    public void runOnMainThread(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            if (context != null) {
                context.runOnUiThread(runnable);
            }
        }

    }

    public int getUserCode() {
        return userCode;
    }

    public MiGameUser getUserInfo() {
        return userInfo;
    }

    public Activity getContext() {
        return context;
    }

    public Context getApplication() {
        return application;
    }

    public SDKConfigurations getSdkConfigurations() {
        return sdkConfigurations;
    }

    public PluginParams getPluginParams() {
        return pluginParams;
    }

    /**
     * Requires init to have set context; before that this throws NullPointerException.
     */
    public String getPackageName() {
        return context.getPackageName();
    }

    public String getPhoneQuickAppId() {
        return getSdkConfigurations().getString("neteasyappid");
    }

    /**
     * getLong returns null for a missing appid, and unboxing that into the long return type throws
     * NullPointerException, so appid must be configured.
     */
    public long getAppId() {
        return getSdkConfigurations().getLong("appid");
    }

    public String getAppKey() {
        return getSdkConfigurations().getString("appkey");
    }

    /**
     * Also pushes the URL to UrlPath at once, so requests built after this call use it; init's
     * debug branch goes through this method to override the configured host.
     */
    public void setServerBaseUrl(String serverBaseUrl) {
        this.serverBaseUrl = serverBaseUrl;

        Log.d("MiGameSDK", "MiGameSdk call setServerBaseUrl -->" + serverBaseUrl);

        UrlPath.getInstance().setBaseUrl(this.serverBaseUrl);
    }

    public String getServerBaseUrl() {
        return this.serverBaseUrl;
    }

    public String getServerPublicKey() {
        return getSdkConfigurations().getString("SERVER_PUBLIC_KEY");
    }

    public String getClientPrivateKey() {
        return getSdkConfigurations().getString("CLIENT_PRIVATE_KEY");
    }

    /**
     * LOGIN_TYPES must be configured, since a null value fails on split. Entries are not trimmed:
     * "1,100,2" yields ["1","2"], while "1, 100" keeps " 100" because only an exact "100" is
     * skipped.
     */
    public List<String> getLoginTypes() {
        String types = getInstance().getSdkConfigurations().getString("LOGIN_TYPES");
        String[] split = types.split(",");
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(split));
        List<String> result = new ArrayList<>();
        for (String type : list) {
            // "100" is excluded from the exposed login types
            if (TextUtils.equals(type, "100")) {
                continue;
            }
            result.add(type);
        }
        return result;
    }

    /**
     * Uses the same comma split as getLoginTypes but filters nothing: "3,4" yields ["3","4"], an
     * empty string yields one empty entry, and a missing PAY_TYPES fails on split.
     */
    public List<String> getPayTypes() {
        String types = getInstance().getSdkConfigurations().getString("PAY_TYPES");
        String[] split = types.split(",");
        return new ArrayList<>(Arrays.asList(split));
    }

    public boolean isNeedTouristLoginQuietly() {
        return needTouristLoginQuietly;
    }

    public void setNeedTouristLoginQuietly(boolean needTouristLoginQuietly) {
        this.needTouristLoginQuietly = needTouristLoginQuietly;
    }
}
