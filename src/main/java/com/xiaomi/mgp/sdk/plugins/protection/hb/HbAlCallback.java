/*
 * Tracks moves between background and foreground to refresh the heartbeat and minor-report
 * services. Each activity stop queues a background check on the thread pool. If the app is in the
 * background, the flag is set and both services update their status. The next activity start
 * clears the flag and updates them again, while starts that happen in the foreground do nothing.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.MinorReportService;

/**
 * 绑定应用的生命周期: 应用退到后台时停止心跳与未成年人时长上报, 回到前台时按配置重新启动.
 * SDK 自己的页面 (如强制下线提示) 在前台打开时不刷新, 以免重新启动刚被强制停止的服务
 */
public class HbAlCallback implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = SdkUtils.TAG;
    /**
     * Written on a pool thread and read on the main thread, hence volatile. It is true only
     * between a detected move to the background and the next activity start.
     */
    private volatile boolean mBackground;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.i(TAG, "HbAlCallback onActivityStarted:" + activity.getClass().getSimpleName());
        if (mBackground) {
            mBackground = false;
            updateServices();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.i(TAG, "HbAlCallback onActivityStopped:" + activity.getClass().getSimpleName());
        // The background check is handed to the pool, so it runs after this callback has returned
        // rather than inside it.
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // The state is read when the task runs; if another activity has started by then,
                // nothing changes.
                if (SdkUtils.isBackground()) {
                    mBackground = true;
                    updateServices();
                }
            }
        });
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void updateServices() {
        HeartbeatService.get().updateStatus();
        MinorReportService.get().updateStatus();
    }
}
