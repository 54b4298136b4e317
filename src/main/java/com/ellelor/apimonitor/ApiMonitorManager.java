/*
 * Process-wide singleton that keeps the app id, user id, app version, channel and callback given
 * to init, and passes each finished request record to that callback together with the current
 * network state. Callers create a record, typically with values read from these getters, then call
 * sendMonitorSuccessData or sendMonitorFailData. Before init the getters return null or 0 and
 * sends reach no callback.
 */
package com.ellelor.apimonitor;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ellelor.apimonitor.bean.ApiMonitorDataBean;
import com.ellelor.apimonitor.bean.NetState;
import com.ellelor.apimonitor.okhttp.ApiMonitorCallBack;

/**
 * @description：API监控的入口，保存上报所需的公共信息并把监控数据交给回调
 */
public class ApiMonitorManager {
    public static boolean showLog = false;
    /**
     * Declared volatile for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance after the unlocked null check.
     */
    private static volatile ApiMonitorManager instance;

    private Application application;
    private String appId;
    private String userId;
    private int appVersionCode;
    private String channel;
    private ApiMonitorCallBack callBack;

    public static ApiMonitorManager getInstance() {
        if (instance == null) {
            synchronized (ApiMonitorManager.class) {
                if (instance == null) {
                    instance = new ApiMonitorManager();
                }
            }
        }
        return instance;
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    /**
     * Can be called again; each call replaces all six values at once, including the callback that
     * later sends use.
     */
    public void init(Application application, String appId, String userId, int appVersionCode,
                     String channel, ApiMonitorCallBack callBack) {
        this.application = application;
        this.appId = appId;
        this.userId = userId;
        this.appVersionCode = appVersionCode;
        this.channel = channel;
        this.callBack = callBack;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    /**
     * Taken from the build rather than from init, so it is valid even before init runs.
     */
    public int getSdkVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public String getChannel() {
        return channel;
    }

    public void printLogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void printLogW(String tag, String msg) {
        Log.w(tag, msg);
    }

    //未初始化时没有回调，数据直接丢弃
    public void sendMonitorSuccessData(ApiMonitorDataBean bean) {
        if (callBack != null) {
            // The network state is read at send time, not when the request ran, so it shows the
            // connection at the moment of reporting.
            callBack.onSuccessReport(bean, getNetState());
        }
    }

    public void sendMonitorFailData(ApiMonitorDataBean bean) {
        if (callBack != null) {
            callBack.onFailReport(bean, getNetState());
        }
    }

    /**
     * Without an Application, without a ConnectivityManager, or with no active connected network,
     * the name is NONE; otherwise it is the platform's type name for the active network.
     */
    private NetState getNetState() {
        NetworkInfo info = null;
        if (application != null) {
            ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        }
        return new NetState(info == null || !info.isConnected() ? "NONE" : info.getTypeName());
    }
}
