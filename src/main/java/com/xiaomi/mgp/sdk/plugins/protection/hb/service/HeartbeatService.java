/*
 * Reports anti-addiction heartbeats for the logged-in user. A process-wide singleton drives an
 * AppExecutorService loop that runs a beat at once and then 300 s after each previous beat
 * finishes. The mType field carries the session phase across beats: start sets online, the first
 * sent beat reports it and switches to playing, and stop sets offline and posts one final beat on
 * the shared SdkUtils pool. updateStatus ties this to the app lifecycle, stopping in the
 * background and starting when the loop is idle and the heartbeat feature is enabled.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb.service;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.utils.DeviceHelper;
import com.xiaomi.mgp.sdk.plugins.protection.hb.HeartbeatType;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.base.AppExecutorService;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时防沉迷心跳上报
 */
public class HeartbeatService {

    private static final String TAG = SdkUtils.TAG;
    private static HeartbeatService mInstance;
    private final AppExecutorService mService;
    private static final int BEAT_INTERVAL_SEC = 300;
    private static final int BEAT_DELAY_SEC = 0;
    /**
     * Read by every beat and sent as its enum ordinal; start and stop set it, and the beat itself
     * advances it from online to playing.
     */
    private HeartbeatType mType;
    /**
     * Records only whether start was called more recently than stop; it is not read from the
     * executor.
     */
    private boolean isStart;

    public static HeartbeatService get() {
        if (mInstance == null) {
            synchronized (HeartbeatService.class) {
                if (mInstance == null) {
                    mInstance = new HeartbeatService();
                }
            }
        }
        return mInstance;

    }

    private HeartbeatService() {
        mService = new AppExecutorService(new HeartbeatRunnable());
    }

    public boolean isRunning() {
        return isStart;
    }

    public void start() {
        if (mService != null) {
            isStart = true;
            // Online must be set before begin, because with zero delay the first beat can run at
            // once and has to report the session start.
            mType = HeartbeatType.online;
            mService.begin(BEAT_DELAY_SEC, BEAT_INTERVAL_SEC);
            Log.i(TAG, "HeartbeatService start");
        }
    }

    public void stop() {
        if (mService != null) {
            mService.end();
            isStart = false;
            mType = HeartbeatType.offline;
            // The offline beat goes through a new one-off runnable on the general pool, since the
            // scheduler was just shut down. It is submitted on every stop call, even when no loop
            // was running.
            SdkUtils.getThreadPool().submit(new HeartbeatRunnable());
            Log.i(TAG, "HeartbeatService stop");
        }
    }

    /**
     * 绑定当前的生命周期
     */
    public void updateStatus() {
        Log.i(TAG, "HeartbeatService updateStatus");
        // The check runs asynchronously on the shared pool, so this call returns before any start
        // or stop happens.
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "HeartbeatService isBackground:" + SdkUtils.isBackground());
                // Background takes priority: the service stops even when the feature is enabled.
                if (SdkUtils.isBackground()) {
                    Log.i(TAG, "HeartbeatService stop:" );
                    HeartbeatService.this.stop();
                    return;
                }
                boolean serviceEnable = RealnameProxy.getInstance().isHeartbeatEnable();
                boolean running = HeartbeatService.this.isRunning();
                Log.i(TAG, "HeartbeatService isRunning:" + running);
                Log.i(TAG, "HeartbeatService serviceEnable:" + serviceEnable);
                // Starting only when idle avoids a restart, which would reset the type to online
                // and send an extra immediate beat.
                if ( !running && serviceEnable) {
                    Log.i(TAG, "HeartbeatService start:" );
                    HeartbeatService.this.start();
                }
            }
        });
    }

    //心跳每5分钟重复执行
    class HeartbeatRunnable implements Runnable {
        @Override
        public void run() {
            updateUserOnlineState();
        }
    }

    /**
     * Every identity and session value is read from SharedPreferences on each beat, so a new login
     * or session takes effect from the next beat without restarting the loop.
     */
    private void updateUserOnlineState() {

        final String cpUserId = SharedPreferencesUtil.getInstance().getString("cpUserId");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        String appId = String.valueOf(MiGameSdk.getInstance().getAppId());
        String bizId = SharedPreferencesUtil.getInstance().getString("realname_bizId");
        String pi = SharedPreferencesUtil.getInstance().getString("realname_pi");
        String openSession = SharedPreferencesUtil.getInstance().getString("realname_open_session");
        long lastServerTimeStamp = SharedPreferencesUtil.getInstance().getLong("server_time_stamp", 0);
        boolean protectionReportEnable = RealnameProxy.getInstance().isHeartbeatEnable();
        boolean login = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        String ua = DeviceHelper.sUA;
        String di = DeviceHelper.sUniqueID;
        // The visitor type is 2 when a pi value is stored and 0 otherwise.
        int visitorType = TextUtils.isEmpty(pi) ? 0 : 2;
        // When no numeric userId is stored, cpUserId is parsed instead. "12345" gives 12345, while
        // a missing or non-numeric value throws and leaves 0, which skips the beat.
        if (userId == 0) {
            try {
                userId = Long.parseLong(cpUserId);
            } catch (Exception e) {
                userId = 0;
                e.printStackTrace();
            }
        }

        // A beat is sent only with a non-zero user id, the heartbeat feature enabled, a stored
        // bizId and the login flag set. This applies to the offline beat from stop as well.
        if (userId == 0 || !protectionReportEnable || TextUtils.isEmpty(bizId) || !login) {
            Log.e("MiGameSDK", "无需上报!!!");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fuid", userId);
            jsonObject.put("gameId", appId);
            jsonObject.put("bizId", bizId);
            jsonObject.put("visitor", visitorType);
            jsonObject.put("pi", pi);
            jsonObject.put("di", di);
            jsonObject.put("openSession", openSession);
            jsonObject.put("heartbeatType", mType.ordinal());
            jsonObject.put("lastServerTimeStamp", lastServerTimeStamp);
            jsonObject.put("sdkVersion", "1.0");
            jsonObject.put("ua", ua);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The switch happens after the body is built but before any response, so later beats
        // report playing whether or not the first request succeeded. A beat skipped above returns
        // early and keeps online for the next attempt; offline is left unchanged.
        mType = mType == HeartbeatType.online ? HeartbeatType.playing : mType;

        HttpSender.sendTargetPost(UrlPath.getInstance().getAntiHeartbeatUrl(), jsonObject, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject jsonObj, String description) {
                Log.e("MiGameSDK", "onSuccess -->" + description);
                // optLong yields 0 when serverTimeStamp is absent, and that value is stored and
                // sent as lastServerTimeStamp in the next beat.
                long serverTimeStamp = jsonObj.optLong("serverTimeStamp");
                SharedPreferencesUtil.getInstance().saveLong("server_time_stamp", serverTimeStamp);
            }

            @Override
            public void onFailed(int code, String description) {
                Log.e("MiGameSDK", "onFailed -->" + description);
            }
        });
    }
}
