/*
 * Process-wide hub for the SDK. init reads key-value parameters from an asset file, loads plugin
 * info, sets up server paths, settings, reporting and crash capture, then initializes the user,
 * pay, share and points plugins in that order. After that it holds the current activity, the
 * authenticated UToken and the tourist flags, and passes plugin results to the single registered
 * IXMGameSDKListener, some on the caller's thread and some through runOnMainThread. Parameter
 * getters read from SDKParams and return null, false or 0 before init. Activity lifecycle and
 * external callback activity events go to optional adapter objects.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.analytics.Constants;
import com.peldadex.sdk.base.IXMGameSDKListener;
import com.peldadex.sdk.base.PluginFactory;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.peldadex.sdk.plugin.PeldaDexPoints;
import com.peldadex.sdk.plugin.PeldaDexShare;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.report.ReporterAssetsUtils;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.utils.crash.XCrashManager;
import com.peldadex.sdk.utils.tourist.TouristType;

import java.util.Map;

/**
 * SDK 核心类：保存当前Activity、SDK参数(assets/peldadex_sdk_params.properties)与登录状态，
 * 初始化各插件，并把插件的结果转发给 PeldaDexPlatform 注册的 IXMGameSDKListener。
 */
public class PeldaDexSDK {

    /** assets 中的SDK参数文件 */
    public static final String SDK_PARAMS_FILE = "peldadex_sdk_params.properties";

    // SDK参数文件中的key
    private static final String KEY_APP_ID = "PeldaDexAPPID";
    private static final String KEY_APP_KEY = "PeldaDexAPPKEY";
    private static final String KEY_APP_PUBKEY = "PeldaDexAPP_PUBKEY";
    private static final String KEY_APP_PRIKEY = "PeldaDexAPP_PRIKEY";
    private static final String KEY_APP_NAME = "PeldaDexAPP_NAME";
    private static final String KEY_CHANNEL = "PeldaDexCHANNEL";
    private static final String KEY_SUB_CHANNEL = "PeldaDexSUB_CHANNEL";
    private static final String KEY_CHANNEL_CONFIG_DESC_ID = "PeldaDexCHANNEL_CONFIG_DESC_ID";
    private static final String KEY_RECHARGE_URL = "PeldaDexRECHARGE_URL";
    private static final String KEY_SDK_VERSION_CODE = "PeldaDexSDK_VERSION_CODE";
    private static final String KEY_DEBUG = "PeldaDexDEBUG";
    private static final String KEY_GET_ORDER = "PeldaDexGET_ORDER";
    private static final String KEY_SINGLE_GAME = "PeldaDexSINGLE_GAME";
    private static final String KEY_TOURIST_QUIETLY = "PeldaDexTOURIST_QUIETLY";

    /** 用户隐私协议同意状态（与 PeldaDexPrivacy 使用同一个key） */
    private static final String PRIVACY_STATE_KEY = "peldadex_sdk_privacy_state";

    /**
     * Created lazily in getInstance; no lock is taken.
     */
    private static PeldaDexSDK instance;

    /**
     * Null until init builds it; createReportConfigs calls isGlobalApp on it, so reporting configs
     * can only be built after this is set.
     */
    public SDKSettings sdkSettings;

    private Activity context;
    private Application application;
    private SDKParams sdkParams;

    private IXMGameSDKListener listener;
    private ActivityCallbackAdapter activityCallback;
    private OSDKExternalCallback wxEntryActivityCallbacks;

    /**
     * Set only by a successful authentication or tourist bind and cleared by onLogout; whether it
     * is set decides if a new channel login is reported as an account switch.
     */
    private UToken uToken;
    /**
     * Copied onto every non-null token in onAuthResult; PeldaDexLoginController.touristLogin sets
     * it to true.
     */
    private boolean sdkIsTouristAccount = false;
    private TouristType touristType;

    /**
     * Bound to the main looper, so posted runnables run on the UI thread no matter which thread
     * first created the singleton.
     */
    private Handler mainThreadHandler;

    private PeldaDexSDK() {
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static PeldaDexSDK getInstance() {
        if (instance == null) {
            instance = new PeldaDexSDK();
        }
        return instance;
    }

    /**
     * 初始化SDK，出错时抛出异常，由 PeldaDexPlatform 回调 onInitResult(2, msg)。
     */
    public void init(Activity activity, AppConfig config) {
        Log.d("PeldaDexSDK", "PeldaDexSDK init begin");
        // Context/Application 必须最先设置：DeviceUtils、EnvConstants 的静态初始化会读取它们
        this.context = activity;
        // A null activity fails here with a NullPointerException before any other state is set.
        this.application = activity.getApplication();

        // SDK参数与插件配置
        Map<String, String> params = ReporterAssetsUtils.obtainAssetsConfigs(application, SDK_PARAMS_FILE);
        // Until this line runs, sdkParams is null and every parameter getter returns its default;
        // after it, they read from the asset values.
        this.sdkParams = new SDKParams(params);
        PluginFactory.getInstance().loadPluginInfo(application);

        // 服务器地址，缺少 PeldaDexSERVER_URL 时抛出 IllegalArgumentException
        PathConstants.getInstance().init();

        // 必须在 user 插件创建之前完成（OSDK.initSDK 读取 needTouristLoginQuietly）
        this.sdkSettings = new SDKSettings.Builder()
                .setEnv(SDKSettings.EnvConfig.CN)
                .setNeedTouristLoginQuietly(isTourisQuietly())
                .create();

        // 数据上报与崩溃捕获
        ReportSDK.getInstance().init(application, createReportConfigs());
        XCrashManager.getInstance().init(application);

        // 插件
        PeldaDexUser.getInstance().init();
        // An exception from any plugin's init stops the ones after it and propagates out of init,
        // which is how an init failure reaches the caller.
        PeldaDexPay.getInstance().init();
        PeldaDexShare.getInstance().init();
        PeldaDexPoints.getInstance().init();
        Log.d("PeldaDexSDK", "PeldaDexSDK init end");
    }

    /**
     * Builds the report configuration from current values: the app id as text (0 before init), the
     * app key, the SDK version code used as the app version, channel and sub-channel, the debug
     * flag as the log switch and the stored privacy state. It is called during init and again by
     * onPrivacyAccepted, so the reporter gets the updated acceptance.
     */
    private ReportConfigs createReportConfigs() {
        return new ReportConfigs.Builder(String.valueOf(getAppID()), getAppKey())
                .setAppVersion(getSDKVersionCode())
                .setChannelId(getCurrChannel())
                .setSubChannelId(getSubChannel())
                .setLogEnable(isDebug())
                .setGlobalApp(sdkSettings.isGlobalApp())
                .setDataRegion(Constants.R_REGION_CN)
                .setCustomPrivacyPolicyAccepted(isCustomPrivacyPolicyAccepted())
                .create();
    }

    public void setSDKListener(IXMGameSDKListener listener) {
        this.listener = listener;
    }

    /**
     * On the main thread the runnable runs inline and finishes before this returns; from any other
     * thread it is queued and runs later. A null runnable is ignored.
     */
    public void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainThreadHandler.post(runnable);
        }
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public Application getApplication() {
        return application;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /**
     * 网络不可用时提示用户并返回false
     */
    public boolean checkNetworkAvailableNotify(final Context ctx) {
        // With a network present this returns true at once. Otherwise the toast goes through
        // runOnMainThread, because a Toast needs a looper thread, and false is returned without
        // waiting for the toast.
        if (SDKTools.isNetworkAvailable(ctx)) {
            return true;
        }
        Log.e("PeldaDexSDK", "network is not available");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, "network is not available, please check your network", Toast.LENGTH_SHORT).show();
            }
        });
        return false;
    }

    /* ---------------------------- 结果回调 ---------------------------- */

    public void onResult(int code, String msg) {
        // Forwards on the caller's thread; unlike the share and bind results, it is not moved to
        // the main thread.
        Log.d("PeldaDexSDK", "onResult code:" + code + ";msg:" + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    /**
     * 渠道登录成功，result 为 {"sid","token"}；已有用户登录时为切换账号。
     * 在子线程中到服务器认证，再回调 onAuthResult。
     */
    public void onLoginResult(final String result) {
        Log.d("PeldaDexSDK", "onLoginResult:" + result);
        if (listener != null) {
            // This checks the token held before the new login. uToken is replaced only later in
            // onAuthResult, so a login while someone is already signed in is reported as a switch,
            // and the first login as a plain login.
            if (uToken != null) {
                listener.onSwitchAccount(result);
            } else {
                listener.onLoginResult(result);
            }
        }
        // Authentication runs on the PeldaDexUtils pool after the listener has been told about the
        // login, so onAuthResult and its listener calls run on a worker thread.
        PeldaDexUtils.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // A null token from auth is still passed on; onAuthResult checks for null before
                // using it.
                UToken token = PeldaDexProxy.auth(result);
                onAuthResult(token);
            }
        });
    }

    public void onAuthResult(UToken token) {
        if (token != null) {
            // The tourist flag is stamped on every non-null token before the success check, failed
            // tokens included.
            token.setSdkTouristAccount(sdkIsTouristAccount);
            if (token.isSuc()) {
                this.uToken = token;
                // Only a successful token replaces the stored token and sets the reporting user
                // id; a failed one leaves both as they were.
                ReportSDK.getInstance().getConfigs().setAppUserId(token.getUserID());
            }
        }
        if (listener != null) {
            listener.onAuthResult(token);
            // onFirstTouristLogin fires after onAuthResult, and only when the token is non-null,
            // successful, a tourist account and a first login.
            if (token != null && token.isSuc() && token.isTouristAccount() && token.isFirstLogin()) {
                listener.onFirstTouristLogin();
            }
        }
    }

    public void onLogout(int code, String msg) {
        // Cleared first, so getUToken already returns null when the points report and the listener
        // run.
        this.uToken = null;
        PeldaDexPoints.getInstance().reportLogout();
        if (listener != null) {
            listener.onLogout(code, msg);
        }
    }

    /**
     * The share result is posted to the main thread, and the listener is read at run time, so the
     * listener current at that moment is the one that receives it.
     */
    public void onShareResult(final int code, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShareCallback(code, msg);
                }
            }
        });
    }

    public void onPrivacyResult(int code, String msg) {
        if (listener != null) {
            listener.onPrivacyCallback(code, msg);
        }
    }

    public void onRechargeResult(int code, PeldaDexOrder order) {
        if (listener != null) {
            listener.onRechargeCallback(code, order);
        }
    }

    public void onFetchProductsResult(int code, Map<String, PeldaDexProduct> products) {
        if (listener != null) {
            listener.onFetchProductCallback(code, products);
        }
    }

    public void onTouristBindResult(final UToken token) {
        // A null or failed bind result leaves the previous token in place; the listener is still
        // told either way.
        if (token != null && token.isSuc()) {
            this.uToken = token;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTouristBindCompleted(token);
                }
            }
        });
    }

    /* ---------------------------- 登录状态 ---------------------------- */

    public UToken getUToken() {
        return uToken;
    }

    /**
     * 渠道账号ID，未登录或游客账号时为null
     */
    public String getSDKUserID() {
        if (uToken == null) {
            return null;
        }
        return uToken.getSdkUserID();
    }

    public void setSdkIsTouristAccount(boolean sdkIsTouristAccount) {
        this.sdkIsTouristAccount = sdkIsTouristAccount;
    }

    public TouristType getTouristType() {
        return touristType;
    }

    public void setTouristType(TouristType touristType) {
        this.touristType = touristType;
    }

    /* ---------------------------- SDK参数 ---------------------------- */

    public long getAppID() {
        // An empty or missing value gives 0, and "12345" gives 12345; text that is not a number
        // makes Long.parseLong throw NumberFormatException.
        String value = getParam(KEY_APP_ID);
        return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
    }

    public String getAppKey() {
        return getParam(KEY_APP_KEY);
    }

    public String getAppPubkey() {
        return getParam(KEY_APP_PUBKEY);
    }

    public String getAppPrikey() {
        return getParam(KEY_APP_PRIKEY);
    }

    public String getAppName() {
        return getParam(KEY_APP_NAME);
    }

    public int getCurrChannel() {
        // Same rules as getAppID, but parsed as an int, so a value outside the int range, such as
        // 3000000000, also throws.
        String value = getParam(KEY_CHANNEL);
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    public int getSubChannel() {
        String value = getParam(KEY_SUB_CHANNEL);
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    public String getChannelConfigDescId() {
        return getParam(KEY_CHANNEL_CONFIG_DESC_ID);
    }

    public String getPeldaDexRechargeURL() {
        return getParam(KEY_RECHARGE_URL);
    }

    public String getSDKVersionCode() {
        return getParam(KEY_SDK_VERSION_CODE);
    }

    public boolean isDebug() {
        return getBooleanParam(KEY_DEBUG);
    }

    public boolean isGetOrder() {
        return getBooleanParam(KEY_GET_ORDER);
    }

    public boolean isSingleGame() {
        return getBooleanParam(KEY_SINGLE_GAME);
    }

    /**
     * 只读SDK参数：SDKSettings 的构造函数会调用它，不能依赖 sdkSettings
     */
    public boolean isTourisQuietly() {
        return getBooleanParam(KEY_TOURIST_QUIETLY);
    }

    /**
     * 用户是否已同意隐私协议（PeldaDexPrivacy 或 onPrivacyAccepted 保存的状态）
     */
    public boolean isCustomPrivacyPolicyAccepted() {
        // Before init there is no Application, so this reports false without reading preferences.
        if (application == null) {
            return false;
        }
        return SharedPreferenceUtil.getInstance(application).getBoolean(PRIVACY_STATE_KEY, false);
    }

    /**
     * 用户已同意渠道的隐私协议：记为已同意，读取设备信息，并同步到数据上报
     */
    public void onPrivacyAccepted() {
        // Returns early once accepted, so device info is read and the report config rebuilt only
        // on the first acceptance. The flag is stored before createReportConfigs runs, so the
        // rebuilt config carries the accepted state.
        if (isCustomPrivacyPolicyAccepted()) {
            return;
        }
        SharedPreferenceUtil.getInstance(application).putBoolean(PRIVACY_STATE_KEY, true);
        DeviceUtils.init(application);
        ReportSDK.getInstance().updateConfig(createReportConfigs());
    }

    private String getParam(String key) {
        // Before init every key reads as null; after init the result is whatever SDKParams returns
        // for that key.
        if (sdkParams == null) {
            return null;
        }
        return sdkParams.getString(key);
    }

    private boolean getBooleanParam(String key) {
        // Before init every flag reads as false, for example isDebug.
        if (sdkParams == null) {
            return false;
        }
        return sdkParams.getBoolean(key);
    }

    /* ---------------------------- 生命周期 ---------------------------- */

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    /**
     * The adapter runs before the points pause report; onResume keeps the same order for its
     * resume report.
     */
    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
        PeldaDexPoints.getInstance().reportOnPause();
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
        PeldaDexPoints.getInstance().reportOnResume();
    }

    public void onNewIntent(Intent intent) {
        Log.d("PeldaDexSDK", "onNewIntent");
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    /**
     * The points destroy report runs after the adapter's onDestroy, and it runs even when no
     * adapter is set.
     */
    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
        PeldaDexPoints.getInstance().reportOnDestory();
    }

    public void onRestart() {
        Log.d("PeldaDexSDK", "onRestart");
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("PeldaDexSDK", "onRequestPermissionResult requestCode:" + requestCode);
    }

    /* ---------------------------- 微信回调 ---------------------------- */

    public void setWxEntryActivityCallbacks(OSDKExternalCallback callbacks) {
        // Until this is set, the onWx methods that forward events do nothing.
        this.wxEntryActivityCallbacks = callbacks;
    }

    public void onWxCreate(Activity activity) {
        if (wxEntryActivityCallbacks != null) {
            wxEntryActivityCallbacks.onCreate(activity);
        }
    }

    public void onWxNewIntent(Activity activity, Intent intent) {
        if (wxEntryActivityCallbacks != null) {
            wxEntryActivityCallbacks.onNewIntent(activity, intent);
        }
    }

    public void onWxResp(Activity activity, Bundle bundle) {
        if (wxEntryActivityCallbacks != null) {
            wxEntryActivityCallbacks.onResp(activity, bundle);
        }
    }

    /**
     * Only logs; this event is not forwarded to the callbacks object.
     */
    public void onWxDestroy(Activity activity) {
        Log.d("PeldaDexSDK", "onWxDestroy");
    }
}
