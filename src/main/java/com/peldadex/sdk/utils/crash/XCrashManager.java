/*
 * Sets up xCrash crash capture for a given Context and reports each Java, native or ANR crash log
 * it writes as a crash event through Analytics. getInstance hands out one lazily built instance,
 * and init must run before any crash is captured. All three crash kinds share one callback, which
 * uses TombstoneManager to classify the log file before tracking it.
 */
package com.peldadex.sdk.utils.crash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.io.File;

import xcrash.ICrashCallback;
import xcrash.TombstoneManager;
import xcrash.XCrash;

public class XCrashManager {

    private static XCrashManager mInstance;

    private final String TAG = "PeldaDexSDK_CRASH";

    private Context mContext;

    private ICrashCallback callback = new ICrashCallback() {

        @Override
        public void onCrash(String logPath, String emergency) throws Exception {
            Log.d(TAG, "log path: " + (logPath == null ? "(null)" : logPath) + ", " + "emergency: " + (emergency == null ? "(null)" : emergency));
            // With no log path there is no file to classify, so nothing is tracked.
            if (TextUtils.isEmpty(logPath)) {
                return;
            }

            // Stays -1 when the file matches none of the three checks below; otherwise 0 is Java,
            // 1 is native and 2 is ANR.
            int crash_type = -1;
            File file = new File(logPath);

            if (TombstoneManager.isJavaCrash(file)) {
                crash_type = 0;
            } else if (TombstoneManager.isNativeCrash(file)) {
                crash_type = 1;
            } else if (TombstoneManager.isAnr(file)) {
                crash_type = 2;
            }

            Log.d(TAG, "crash type:" + crash_type);
            // The event is built from a fixed version string, not the app version set in init,
            // plus the type found above.
            Analytics.track(BeanFactory.createCrash("165.0.0.0.9426", crash_type));
        }
    };


    public static XCrashManager getInstance() {
        if (mInstance == null) {
            synchronized (XCrashManager.class) {
                // Checked again inside the lock so that two threads passing the first check
                // together create only one instance.
                if (mInstance == null) {
                    mInstance = new XCrashManager();
                }
            }
        }

        return mInstance;
    }

    public void init(Context context) {
        if (context == null) {
            Log.d(TAG, "xCrash init context is null");
            return;
        }
        // Kept so the package name and external files directory below can be read from it.
        this.mContext = context;

        long start_time = System.currentTimeMillis();

        // Rethrow is on for all three kinds, so xCrash passes each crash on after its callback.
        // Each kind keeps at most 10 log files, and thread dumps cover only threads whose names
        // match the whitelists, up to 10.
        XCrash.init(mContext, new XCrash.InitParameters()
                .setAppVersion("1") //自指定 app version
                .setJavaRethrow(true)
                .setJavaLogCountMax(10)
                .setJavaDumpAllThreadsWhiteList(new String[]{"^main$", "^Binder:.*", ".*Finalizer.*"})
                .setJavaDumpAllThreadsCountMax(10)
                .setJavaCallback(callback)
                .setNativeRethrow(true)
                .setNativeLogCountMax(10)
                .setNativeDumpAllThreadsWhiteList(new String[]{"^" + mContext.getPackageName() + "$", "^Signal Catcher$", "^Jit thread pool$", ".*(R|r)ender.*", ".*Chrome.*"})
                .setNativeDumpAllThreadsCountMax(10)
                .setNativeCallback(callback)
                .setAnrRethrow(true)
                .setAnrLogCountMax(10)
                .setAnrCallback(callback)
                .setPlaceholderCountMax(3)
                .setPlaceholderSizeKb(512)
                .setLogDir(mContext.getExternalFilesDir("xcrash").toString())
                .setLogFileMaintainDelayMs(1000));
        // Measures only the XCrash.init call, in milliseconds, for the log line below.
        long cost_time = System.currentTimeMillis() - start_time;

        Log.d(TAG, "xCrash SDK init: end " + " time:" + cost_time);
    }

}
