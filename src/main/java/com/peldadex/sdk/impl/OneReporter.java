/*
 * An IReporter that sends analytics to the OneTrack SDK. The single instance comes from
 * getInstance. init must run before the OneTrack calls: it builds a Configuration from the
 * constants and the ReportSDK global flag, then creates the tracker against ReportSDK's
 * Application and turns reporting on. Map-based custom events go straight to the tracker. Monitor
 * results are turned into a ServiceQualityEvent. Privacy consent is passed through
 * setCustomPrivacyPolicyAccepted.
 */
package com.peldadex.sdk.impl;

import android.content.Context;
import android.util.Log;

import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OTUtil;
import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.onetrack.ServiceQualityEvent;
import com.peldadex.sdk.IReporter;
import com.peldadex.sdk.ReportSDK;
import com.peldadex.sdk.bean.MonitorBean;

import java.util.Map;

import org.json.JSONObject;

public class OneReporter implements IReporter {
    public static final String ONETRACK_ID = "YOUR_ONETRACK_APP_ID";//OneTrack appId
    /**
     * Passed to OneTrack in place of the channel values that init receives, which are only logged.
     */
    public static final String ONETRACK_CHANNEL = "default";

    /**
     * Null until init creates it; trackServiceQualityEvent and setCustomPrivacyPolicyAccepted
     * check this and do nothing before init.
     */
    private OneTrack mTrack;
    private static OneReporter mInstance;

    /**
     * Lazily creates the instance under the class lock; every call takes that lock, even after the
     * instance exists.
     */
    public static OneReporter getInstance(){
        synchronized (OneReporter.class){
            if(null == mInstance){
                synchronized (OneReporter.class){
                    mInstance = new OneReporter();
                }
            }
        }

        return mInstance;
    }

    @Override
    public void init(Context context, String currChannel, String subChannel, String channelConfigDesc) {
        Log.d("ReportSDK", "OneReporter call init with params-->"+currChannel);
        Log.d("ReportSDK", "OneReporter call init with params-->"+subChannel);
        Log.d("ReportSDK", "OneReporter call init with params-->"+channelConfigDesc);
        // Read from ReportSDK's configs, so ReportSDK must be configured before this init runs.
        boolean isGlobal = ReportSDK.getInstance().getConfigs().isGlobalApp();
        Log.d("ReportSDK", "OneReporter call init with params-->"+isGlobal);

        Configuration.Builder builder = new Configuration.Builder();
        // Custom privacy policy mode is turned on, which pairs with setCustomPrivacyPolicyAccepted
        // below.
        builder.setAppId(ONETRACK_ID)
                .setChannel(ONETRACK_CHANNEL)
                .setMode(OneTrack.Mode.SDK)
                .setInternational(isGlobal) // 是否为国际版
                .setUseCustomPrivacyPolicy(true)
                .setExceptionCatcherEnable(true);
        Configuration configuration = builder.build();
        // The tracker is bound to ReportSDK's Application, not to the context argument.
        mTrack = OneTrack.createInstance(ReportSDK.getInstance().getApplication(), configuration);
        OneTrack.setDisable(false);// 上报开关
    }

    @Override
    public void reportActivate(String uID, Map<String, Object> extra) {
        Log.d("ReportSDK", "OneReporter call reportActivate");
    }

    @Override
    public void reportRegister(String uID, boolean isSuc, Map<String, Object> extra) {
        Log.d("ReportSDK", "OneReporter call reportRegister");
    }

    @Override
    public void reportLogin(String uID, boolean isSuc, Map<String, Object> extra) {
        Log.d("ReportSDK", "OneReporter call reportLogin");
    }

    @Override
    public void reportPurchase(String orderNo, String currency, String payMode, int payState, String uID, String payMethod, int price, String coinName, boolean isSuc, Map<String, Object> extra) {
        Log.d("ReportSDK", "OneReporter call reportPurchase");
    }

    @Override
    public void reportCustom(String eventID, JSONObject extra) {
        Log.d("ReportSDK", "OneReporter call reportCustom -->" + extra.toString());
    }

    @Override
    public void reportCustom(String eventID, Map<String, Object> extra) {
        Log.d("ReportSDK", "OneReporter call reportCustom -->" + extra.toString());
        // The event id and map are passed to OneTrack unchanged.
        mTrack.track(eventID,extra);
    }

    @Override
    public void reportQuit() {
        Log.d("ReportSDK", "OneReporter call reportQuit");

    }

    @Override
    public void reportMonitor(boolean success, MonitorBean result) {
        // The result type sent comes from result.isSuccess(), not from the success argument.
        trackServiceQualityEvent(result);
    }

    public void trackServiceQualityEvent(MonitorBean bean) {
        Log.d("ReportSDK", "OneReporter trackServiceQualityEvent -->" + bean.toString());
        ServiceQualityEvent.Builder builder = new ServiceQualityEvent.Builder();
        // Each MonitorBean field maps one-to-one onto the builder. The network type is the
        // exception: it is read from the application when the event is built, not taken from the
        // bean.
        ServiceQualityEvent event = builder.setResultType(bean.isSuccess() ? ServiceQualityEvent.ResultType.SUCCESS : ServiceQualityEvent.ResultType.FAILED)
                .setNetSdkVersion(bean.getNetSdkVersion())
                .setExceptionTag(bean.getExceptionTag())
                .setResponseCode(bean.getResponseCode())
                .setStatusCode(bean.getStatusCode())
                .setRequestTimestamp(bean.getRequestTime())
                .setScheme(bean.getScheme())
                .setHost(bean.getHost())
                .setPort(bean.getPort())
                .setPath(bean.getPath())
                .setIps(bean.getIps())
                .setDnsLookupTime(bean.getDnsLookupTime())
                .setTcpConnectTime(bean.getTcpConnectTime())
                .setHandshakeTime(bean.getHandshakeTime())
                .setRequestDataSendTime(bean.getRequestDataSendTime())
                .setReceiveFirstByteTime(bean.getReceiveFirstByteTime())
                .setReceiveAllByteTime(bean.getReceiveAllByteTime())
                .setDuration(bean.getDuration())
                .setExtraParams(bean.getExtraParams())
                .setRequestNetType(OTUtil.getNetWorkType(ReportSDK.getInstance().getApplication()))
                .build();
        // The event is built even before init, and then dropped when there is no tracker.
        if (null != mTrack) {
            mTrack.trackServiceQualityEvent(event);
        }
    }

    /**
     * 是否已接受自定义隐私政策。
     *
     * @param isAccept 用户是否接受隐私政策
     */
    public void setCustomPrivacyPolicyAccepted(boolean isAccept) {
        // Before init this call has no effect, so consent given earlier must be passed again after
        // init.
        if (null != mTrack) {
            mTrack.setCustomPrivacyPolicyAccepted(isAccept);
        }
    }
}
