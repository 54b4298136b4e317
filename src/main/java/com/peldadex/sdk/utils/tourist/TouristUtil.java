/*
 * Drives tourist login. A public entry point checks the activity and the network, stores the
 * activity and the tourist type, and asks the login controller whether tourist login is allowed.
 * The listener then chooses a path. If tourist login is denied, or the cached token belongs to a
 * non-tourist account, it falls back to platform login when the user plugin supports "login".
 * Otherwise it reports an auth result to the SDK. A successful tourist login calls generateVisitor
 * when the plugin supports it. The tourist type is stored in the SDK so that the listener reads it
 * back after the check.
 */
package com.peldadex.sdk.utils.tourist;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.CanTouristLoginListener;
import com.peldadex.sdk.PeldaDexLoginController;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.task.TouristLoginTask;
import com.peldadex.sdk.utils.XmToken;

import java.lang.ref.WeakReference;

/*
游客登录类
先向服务端确认能否进行游客登录，再按游客类型（默认/设备信息）进行登录，
不能游客登录时调用渠道登录
 */
public class TouristUtil {

    public static final String TAG = "PeldaDexSDK_TOURIST";

    private static final String PLUGIN_METHOD_GENERATEVISITOR = "generateVisitor";
    private static final String PLUGIN_METHOD_LOGIN = "login";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TouristUtil mInstance;
    /**
     * Weak, so this singleton does not keep the activity alive. get() may then return null, and
     * that null is passed on to the login calls.
     */
    private WeakReference<Activity> mWrfActivity;

    public static TouristUtil getInstance() {
        if (mInstance == null) {
            mInstance = new TouristUtil();
        }
        return mInstance;
    }

    private TouristUtil() {

    }


    /**
     * 默认的游客登录方式
     * @param context
     */
    public void touristLogin(Activity context) {
        Log.i(TAG, "touristLogin: begin");
        // init records the activity and tourist type; without an activity or a network the login
        // stops there.
        if (init(context, TouristType.DEFAULT)) {
            PeldaDexLoginController.getInstance().checkTouristLogin(canlogin_listener);
        }
    }

    /**
     * 根据设备信息进行游客登录的逻辑
     * @param context
     */
    public void touristLoginForDevice(Activity context) {
        Log.i(TAG, "touristLoginForDevice: begin");
        if (init(context, TouristType.DEVICE)) {
            PeldaDexLoginController.getInstance().checkTouristLogin(canlogin_listener);
        }
    }

    /**
     * Returns false with no state change when the activity is null or the network check fails, and
     * a network failure also reports result code 5. On success it replaces the stored activity,
     * tracks a login analytics event and stores the type that the listener later reads.
     */
    private boolean init(Activity context, TouristType touristType) {
        if (context == null) {
            Log.i(TAG, "TouristUtil init context is null");
            return false;
        }
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            Log.i(TAG, "TouristUtil init network is not available");
            return false;
        }
        mWrfActivity = new WeakReference<>(context);
        Analytics.track(BeanFactory.createLogin("165.63.1.1.6656"));
        PeldaDexSDK.getInstance().setTouristType(touristType);
        return true;
    }

    /**
     * 使用默认的方式进行游客登录
     */
    private void defaultTouristLogin() {
        // The token goes to the SDK first, and generateVisitor follows only after a successful
        // login.
        Log.i(TAG, "TouristUtil defaultTouristLogin");
        PeldaDexLoginController.getInstance().touristLogin(mWrfActivity.get(), new TouristLoginTask.OnLoginFinishedListener() {
            @Override
            public void onResult(UToken token) {
                PeldaDexSDK.getInstance().onAuthResult(token);
                if (token.isSuc() && isSupport(PLUGIN_METHOD_GENERATEVISITOR)) {
                    Log.i(TAG, "touristLogin generateVisitor");
                    PeldaDexUser.getInstance().generateVisitor();
                }
            }
        });
    }

    /**
     * Returns true after starting platform login when a cached token exists, is not a tourist
     * account and the plugin supports login, and callers then stop their tourist flow. It returns
     * false otherwise, including when there is no token instance.
     */
    private boolean defaultLoginCheck() {
        XmToken xmToken = XmToken.getInstance();
        if (xmToken != null && !xmToken.isTouristAccount() && isSupport(PLUGIN_METHOD_LOGIN)) {//不是游客的情况下，调用渠道登录
            Log.i(TAG, "TouristUtil defaultLoginCheck true");
            PeldaDexPlatform.getInstance().login(mWrfActivity.get());
            return true;
        }
        Log.i(TAG, "TouristUtil defaultLoginCheck false");
        return false;
    }

    /**
     * Device info counts as present when the cached Android id is non-empty.
     */
    private boolean hasDeviceInfo() {
        return !TextUtils.isEmpty(DeviceUtils.sAndroidId);
    }

    private boolean isSupport(String methodName) {
        return PeldaDexUser.getInstance().isSupport(methodName);
    }

    /**
     * Default path: a signed-in non-tourist account goes to platform login, and anyone else gets a
     * tourist login.
     */
    private void touristLogin() {
        Log.i(TAG, "TouristUtil touristLogin");
        if (defaultLoginCheck()) {
            return;
        }
        defaultTouristLogin();
    }

    /**
     * 根据设备信息进行游客登录，获取不到设备信息时调用渠道登录
     */
    private void touristLoginForDevice() {
        Log.i(TAG, "TouristUtil touristLoginForDevice");
        if (!hasDeviceInfo()) {//设备信息获取不到,如果有登录则调用登录
            if (isSupport(PLUGIN_METHOD_LOGIN)) {
                Log.i(TAG, "TouristUtil no device id:login");
                PeldaDexPlatform.getInstance().login(mWrfActivity.get());
            } else {
                Log.i(TAG, "TouristUtil no device id:callback");
                // When platform login is not available, the missing device id is reported through
                // onAuthResult with code 31004.
                UToken token = new UToken(31004);
                PeldaDexSDK.getInstance().onAuthResult(token);
            }
            return;
        }

        // Even with device info, a non-tourist account is sent to platform login before any
        // tourist request is made.
        if (defaultLoginCheck()) {
            return;
        }

        PeldaDexLoginController.getInstance().touristLogin(mWrfActivity.get(), new TouristLoginTask.OnLoginFinishedListener() {
            @Override
            public void onResult(UToken token) {
                // A null token is turned into a code -1 result so that the SDK still gets an
                // answer.
                if(token == null){
                    Log.i(TAG,"touristLoginForDevice request token is null");
                    PeldaDexSDK.getInstance().onAuthResult(new UToken(-1));
                    return;
                }
                int tokenResultCode = token.getCode();
                // Any code except 1002 is reported as it is. Code 1002 hands off to platform login
                // when that is supported, and otherwise it is reported as well.
                if (tokenResultCode != 1002) {
                    PeldaDexSDK.getInstance().onAuthResult(token);
                    if (token.isSuc() && isSupport(PLUGIN_METHOD_GENERATEVISITOR)) {
                        Log.i(TAG, "touristLoginForDevice generateVisitor 2");
                        PeldaDexUser.getInstance().generateVisitor();
                    }
                }else {
                    if (isSupport(PLUGIN_METHOD_LOGIN)) {
                        Log.i(TAG, "touristLoginForDevice login 2");
                        PeldaDexPlatform.getInstance().login(mWrfActivity.get());
                        return;
                    } else {
                        PeldaDexSDK.getInstance().onAuthResult(token);
                    }
                }
                // Reached for every non-null token except the 1002 handoff to platform login,
                // which returns before this line.
                Log.i(TAG,"touristLoginForDevice onAuthResult:"+tokenResultCode);

            }
        });
    }

    /**
     * Receives the controller's verdict. A denial with no login support reports code 18, and an
     * approval takes the path chosen by the type that init stored.
     */
    private CanTouristLoginListener canlogin_listener = new CanTouristLoginListener() {
        @Override
        public void onTouristResult(boolean canLogin) {
            Log.i(TAG, "CanTouristLogin call back:" + canLogin);
            if (!canLogin) {
                if (isSupport(PLUGIN_METHOD_LOGIN)) {
                    PeldaDexPlatform.getInstance().login(mWrfActivity.get());
                } else {
                    PeldaDexSDK.getInstance().onAuthResult(new UToken(18));
                }
                return;
            }
            //当前渠道可以进行游客登录
            if (PeldaDexSDK.getInstance().getTouristType() == TouristType.DEFAULT) {//默认的游客登录方式
                touristLogin();
            } else {
                touristLoginForDevice();
            }
        }
    };

}
