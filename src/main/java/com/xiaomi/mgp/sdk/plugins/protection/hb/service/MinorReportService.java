/*
 * Reports playtime for minors. A singleton runs ReportRunnable on an AppExecutorService every 60
 * s, and each run posts one minute of played time for the logged-in user and hands the server's
 * reply to ProtectionManager. updateStatus binds the loop to the app lifecycle through the shared
 * SdkUtils pool, stopping in the background and starting when idle with the minor report feature
 * enabled. Unlike the heartbeat, stopping sends no final report.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb.service;

import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.base.AppExecutorService;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MinorReportService {

    private static final String TAG = SdkUtils.TAG;
    private final AppExecutorService mService;
    private static MinorReportService mInstance;
    private static final int REPORT_INTERVAL_SEC = 60;
    private static final int REPORT_DELAY_SEC = 0;
    /**
     * Played time sent with each report. It matches the 60 s interval only while runs are short,
     * since fixed-delay scheduling adds each run's duration to the gap.
     */
    public static final int REPORT_PLAYTIME_MINUTE = 1;
    /**
     * Set by start and cleared by stop, independent of the executor's own state.
     */
    private boolean isStart;

    public static MinorReportService get() {
        if (mInstance == null) {
            synchronized (MinorReportService.class) {
                if (mInstance == null) {
                    mInstance = new MinorReportService();
                }
            }
        }
        return mInstance;
    }

    private MinorReportService() {
        mService = new AppExecutorService(new ReportRunnable());
    }

    public boolean isRunning() {
        return isStart;
    }

    public void start() {
        if (mService != null) {
            isStart = true;
            // With zero delay, each start posts a one-minute report right away if the checks in
            // the runnable pass.
            mService.begin(REPORT_DELAY_SEC, REPORT_INTERVAL_SEC);
            Log.i(TAG, "MinorReportService start");
        }
    }

    public void stop() {
        if (mService != null) {
            mService.end();
            isStart = false;
            Log.i(TAG, "MinorReportService stop");
        }
    }

    class ReportRunnable implements Runnable {
        @Override
        public void run() {
            boolean serviceEnable = RealnameProxy.getInstance().isMinorReportEnable();
            boolean login = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
            long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
            // There is no fallback to cpUserId here: a stored userId of 0 skips the report, as do
            // a disabled feature or a cleared login flag.
            if (userId == 0 || !serviceEnable || !login) {
                Log.e("MiGameSDK", "无需上报");
                return;
            }

            long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
            String token = SharedPreferencesUtil.getInstance().getString("token");
            JSONObject paramsJson = new JSONObject();
            try {
                paramsJson.put("appid", appId);
                paramsJson.put("userId", userId);
                paramsJson.put("token", token);
                paramsJson.put("playedTime", REPORT_PLAYTIME_MINUTE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Called after every field is put, so a field added below this line would not be seen
            // by it.
            SignUtils.encStr(paramsJson);

            HttpSender.sendSynPost(UrlPath.getInstance().updateMinorStateUrl(), paramsJson, new HttpListener() {
                @Override
                public void onSuccess(int code, JSONObject jsonObj, String description) {
                    // The whole response JSON is passed on as a string after each successful
                    // report.
                    ProtectionManager.getInstance().refreshProtectionInfo(jsonObj.toString());
                    Log.d("MiGameSDK", "MinorReportService onSuccess" + jsonObj.toString());
                }

                @Override
                public void onFailed(int code, String description) {
                    Log.e("MiGameSDK", "MinorReportService onFailed-->" + description);
                }
            });
        }
    }

    /**
     * 绑定当前的生命周期
     */
    public void updateStatus() {
        Log.i(TAG, "MinorReportService updateStatus");
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "MinorReportService isBackground:" + SdkUtils.isBackground());
                // While in the background the loop is stopped, so no playtime is posted for that
                // time.
                if (SdkUtils.isBackground()) {
                    Log.i(TAG, "MinorReportService stop:");
                    MinorReportService.this.stop();
                    return;
                }
                boolean serviceEnable = RealnameProxy.getInstance().isMinorReportEnable();
                boolean running = MinorReportService.this.isRunning();
                Log.i(TAG, "MinorReportService serviceEnable:" + serviceEnable);
                Log.i(TAG, "MinorReportService isRunning:" + running);
                // Starting only when idle keeps a single loop and avoids the extra immediate
                // report that a restart would post.
                if (!running && serviceEnable) {
                    Log.i(TAG, "MinorReportService start:");
                    MinorReportService.this.start();
                }
            }
        });
    }

}
