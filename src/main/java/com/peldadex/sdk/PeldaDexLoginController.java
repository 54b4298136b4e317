/*
 * Entry point for login paths other than the plain channel login. It picks tourist or channel
 * login from the saved account, asks the server whether tourist login is allowed, and starts the
 * tourist login and bind tasks. The allowed check builds a GET query from the app and channel ids
 * in PeldaDexSDK plus the device id, runs it on the PeldaDexUtils pool and returns the answer
 * through runOnMainThread. Login and bind hand their work to AsyncTask subclasses on the shared
 * thread-pool executor, and those tasks report to the listeners passed in.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.task.BindTouristTask;
import com.peldadex.sdk.task.TouristLoginTask;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.XmToken;
import com.peldadex.sdk.utils.tourist.TouristUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录相关的服务器交互：上次登录方式、能否游客登录、游客登录、游客绑定正式账号。
 * 结果都在主线程回调。
 */
public class PeldaDexLoginController {

    /**
     * Created on the first getInstance call; no lock is taken.
     */
    private static PeldaDexLoginController instance;

    private PeldaDexLoginController() {
    }

    public static PeldaDexLoginController getInstance() {
        if (instance == null) {
            instance = new PeldaDexLoginController();
        }
        return instance;
    }

    /**
     * 按上次的登录方式登录：本地保存的是游客账号时走游客登录，否则（正式账号或没有记录）走渠道登录
     *
     * @param context 当前游戏Activity
     */
    public void lastTimeLogin(Activity context) {
        XmToken xmToken = XmToken.getInstance();
        // A null XmToken counts as no saved account and falls through to the channel branch.
        if (xmToken != null && xmToken.isTouristAccount()) {
            Log.d("PeldaDexSDK", "lastTimeLogin: tourist account, tourist login");
            TouristUtil.getInstance().touristLogin(context);
        } else {
            Log.d("PeldaDexSDK", "lastTimeLogin: channel login");
            PeldaDexPlatform.getInstance().login(context);
        }
    }

    /**
     * 向服务器确认当前渠道能否游客登录；请求失败时按不能游客登录回调
     *
     * @param listener 主线程回调
     */
    public void checkTouristLogin(final CanTouristLoginListener listener) {
        final Map<String, String> p = new HashMap<>();
        // The empty-string prefix turns the numeric ids into text; an id that is missing from the
        // SDK parameters is sent as "0", because those getters default to 0.
        p.put("appID", "" + PeldaDexSDK.getInstance().getAppID());
        p.put("channelID", "" + PeldaDexSDK.getInstance().getCurrChannel());
        p.put("subChannelID", "" + PeldaDexSDK.getInstance().getSubChannel());
        p.put("deviceID", DeviceUtils.sAndroidId);

        final String url = PathConstants.getInstance().getCanTouristLoginUrl();
        // The HTTP call runs off the calling thread; this method returns before any result is
        // known.
        PeldaDexUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String result = PeldaDexHttpUtils.httpGet(url, p, true);
                Log.d("PeldaDexSDK", "canTouristLogin result is " + result);
                // Starts as false, so a null or unparseable body, a state other than 1, a missing
                // data object or a missing flag all report false.
                boolean canLogin = false;
                try {
                    // new JSONObject throws on a null or malformed result, and the catch below
                    // handles both cases.
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("state") == 1) {
                        JSONObject data = json.optJSONObject("data");
                        canLogin = data != null && data.optBoolean("canTouristLogin");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // canLogin is reassigned above, so a final copy is needed for the anonymous
                // Runnable to capture it.
                final boolean finalCanLogin = canLogin;
                PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is called without a null check, so callers must pass a
                        // non-null one.
                        listener.onTouristResult(finalCanLogin);
                    }
                });
            }
        });
    }

    /**
     * 游客登录，类型取 PeldaDexSDK.getTouristType()
     *
     * @param context  当前游戏Activity
     * @param listener 主线程回调
     */
    public void touristLogin(Activity context, TouristLoginTask.OnLoginFinishedListener listener) {
        // The account logged in from here is a tourist one, the counterpart of OSDK's channel
        // login setting it to false.
        PeldaDexSDK.getInstance().setSdkIsTouristAccount(true);
        // The flag set just above is already in place when the task starts;
        // PeldaDexSDK.onAuthResult copies it onto each token it handles. A new task is made for
        // every call because an AsyncTask instance can run only once, and THREAD_POOL_EXECUTOR
        // lets it run alongside other tasks instead of on the serial default.
        TouristLoginTask task = new TouristLoginTask(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 游客绑定正式账号
     *
     * @param context     当前游戏Activity
     * @param userId      当前游客的用户id
     * @param channelInfo 渠道账号信息，如 {"sid":"...","token":"..."}
     * @param listener    主线程回调
     */
    public void bindTouristLogin(Activity context, String userId, String channelInfo, BindTouristTask.OnBindTouristLoginListener listener) {
        // userId and channelInfo go to the task unchanged; this method does no checking, and the
        // task is again new for each call and runs on the parallel executor.
        BindTouristTask task = new BindTouristTask(userId, channelInfo, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
