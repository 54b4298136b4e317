/*
 * Provides two helpers for the protection services. The first is a lazily built general thread
 * pool to which both services submit status checks and one-off reports. The second checks whether
 * this app's process is in the background, using the Context held by the SDK singleton.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb;

import android.app.ActivityManager;
import android.content.Context;

import com.xiaomi.mgp.sdk.MiGameSdk;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SdkUtils {

    public static final String TAG = "MiGameSDK_CN";

    private static ExecutorService sExecutorService;
    public static ExecutorService getThreadPool() {
        if (sExecutorService == null) {
            // Core size is the processor count plus one and the maximum is twice that, e.g. 8
            // processors give 9 core and 18 maximum threads. Threads beyond the core are dropped
            // after one idle second.
            int cpuNumber = Runtime.getRuntime().availableProcessors() + 1;
            LinkedBlockingQueue<Runnable> runnables = new LinkedBlockingQueue<>();
            sExecutorService = new ThreadPoolExecutor(cpuNumber, 2 * cpuNumber, 1, TimeUnit.SECONDS, runnables);
        }
        return sExecutorService;
    }

    /**
     * 判断程序是否在后台运行
     */
    public static boolean isBackground() {
        Context context = MiGameSdk.getInstance().getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // Only the entry whose process name equals the package name decides; if none matches, the
        // app is reported as not in the background.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // 后台进程：importance = 400
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;

    }


}
