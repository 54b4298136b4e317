package com.xiaomi.mgp.sdk.plugins.protection.hb;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.MinorReportService;

/**
 * 绑定应用的生命周期: 页面可见性变化时刷新心跳与未成年人时长上报的状态,
 * 前后台的判断由各服务的 updateStatus 自己完成 (后台停止, 前台按配置启动)
 */
public class HbAlCallback implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = SdkUtils.TAG;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.i(TAG, "HbAlCallback onActivityStarted:" + activity.getClass().getSimpleName());
        updateServices();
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
        updateServices();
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
