/*
 * Singleton that fans reporting events out to a set of IReporter plugins loaded from a bundled
 * asset, and feeds network-monitor results into them. init() must run first, with a non-null
 * Application and configs. It loads Analytics, the plugins and the ApiMonitorManager callback,
 * then pushes the privacy-consent flag. Every public event method then checks isInited and
 * enableReport before looping over reporterPlugins. Monitor events and the consent flag go only to
 * plugins that are OneReporter instances; the other events go to every plugin.
 */
package com.peldadex.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ellelor.apimonitor.ApiMonitorManager;
import com.ellelor.apimonitor.bean.ApiMonitorDataBean;
import com.ellelor.apimonitor.bean.NetState;
import com.ellelor.apimonitor.okhttp.ApiMonitorCallBack;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.bean.MonitorBean;
import com.peldadex.sdk.impl.OneReporter;
import com.peldadex.sdk.report.ReporterAssetsUtils;
import com.peldadex.sdk.report.ReporterPlugins;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportSDK {

    public static final String TAG = "ReportSDK";

    private static final int Report_anaylse_ot = 0;
    private static final int Report_anaylse_fb = 1;

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static ReportSDK mInstance = null;

    private Application mApplication;
    private ReportConfigs mConfigs = null;

    /**
     * 是否开启上报
     */
    private boolean enableReport = true;

    /**
     * Guards every event method and makes a second init() a no-op. It is false only until the
     * first successful init.
     */
    private boolean isInited = false;

    /**
     * Keyed by the integer ids produced by ReporterPlugins. initPlugins fills it and every event
     * method iterates it.
     */
    private Map<Integer, IReporter> reporterPlugins = new HashMap<>();

    /**
     * Merged only into the Map-based onCustomEvent, where its entries override caller keys of the
     * same name.
     */
    private Map<String, Object> extraParams = new HashMap<>();

    /**
     * Locks on the class on every call, not only on first creation.
     */
    public static ReportSDK getInstance() {
        synchronized (ReportSDK.class) {
            if (mInstance == null) {
                mInstance = new ReportSDK();
            }
        }
        return mInstance;
    }

    public boolean isInited() {
        return isInited;
    }

    public boolean isEnableReport() {
        return enableReport;
    }

    public ReportConfigs getConfigs() {
        return mConfigs;
    }

    /**
     * Returns the live map, so a caller that changes it changes which plugins receive events.
     */
    public Map<Integer, IReporter> getReporterPlugins() {
        return reporterPlugins;
    }

    public Application getApplication() {
        return mApplication;
    }

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    public void setEnableReport(boolean enableReport) {
        this.enableReport = enableReport;
    }

    /**
     * Must not be null, because both onCustomEvent overloads call toString on it and the Map
     * overload also calls putAll with it.
     */
    public void setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams;
    }

    /**
     * 简单描述：初始化
     *
     * @param application
     * @param configs
     */
    public synchronized void init(Application application, ReportConfigs configs) {
        // Synchronized so concurrent callers cannot both pass the isInited check. Once
        // initialised, later calls are ignored even with different configs; updateConfig is the
        // way to swap configs.
        Log.i("ReportSDK", "ReportSDK is isInited:" + isInited);
        if (isInited) {
            return;
        }

        // Throws before any state changes, so a failed call leaves the SDK uninitialised and init
        // can be retried.
        if (application == null || configs == null){
            isInited = false;
            throw new IllegalArgumentException("初始化参数错误,请检查后重试!!!");
        }

        // Starts from an empty plugin map so that only plugins described by the asset are present
        // after init.
        if(!reporterPlugins.isEmpty()){
            reporterPlugins.clear();
        }

        // 初始化
        Log.d("ReportSDK", "ReportConfigs -->" + configs.toString());

        // Set before the setup below because setCustomPrivacyPolicyAccepted returns early unless
        // isInited is already true. Setting it later would silently skip the initial consent push.
        isInited = true;
        this.mConfigs = configs;
        this.mApplication = application;


        // Order matters: plugins must exist before the consent flag is pushed to them, and the
        // monitor callback relies on reportMonitorEvent, which needs isInited.
        Analytics.init(mApplication);
        initPlugins(mApplication);

        initMonitor();

        // 将配置中的终端用户隐私溯源同意信息同步到上报插件
        setCustomPrivacyPolicyAccepted(configs.isCustomPrivacyPolicyAccepted());

        Analytics.track(BeanFactory.createCrash("165.0.0.0.9425"));
    }

    /*
     * @Bref：初始化插件
     */
    private void initPlugins(Context context) {
        // 从内置配置文件获取插件配置信息
        JSONObject pluginConfigJson = ReporterAssetsUtils.obtainAssetsPlugin(context, "report_plugins.json");
        ReporterPlugins reporterPlugins = new ReporterPlugins(pluginConfigJson);
        this.reporterPlugins.putAll(reporterPlugins.getReporterPlugins());
        for (Map.Entry<Integer, IReporter> entry : this.reporterPlugins.entrySet()) {
            // Every plugin in the map is initialised here, including ones kept from an earlier
            // call, because putAll replaces entries with equal keys and keeps the rest.
            entry.getValue().init(context, "", "", "");
        }
    }

    private void initMonitor() {
        // Success and failure callbacks both go through track, which turns the monitor data into a
        // MonitorBean.
        ApiMonitorManager.getInstance().init(mApplication,
                "MONITOR_APP_ID_PLACEHOLDER",
                null,
                107061,
                "default",
                new ApiMonitorCallBack() {
                    @Override
                    public void onSuccessReport(final ApiMonitorDataBean success, NetState netState) {
                        Log.d(TAG, "[onSuccessReport]");
                        track(success, true);
                    }

                    @Override
                    public void onFailReport(final ApiMonitorDataBean fault, NetState netState) {
                        Log.d(TAG, "[onFailReport]");
                        track(fault, false);
                    }

                    @Override
                    public String getPingDomain() {
                        Log.d(TAG, "[getPingDomain]");
                        //如果不ping
                        return null;
                    }
                });
        ApiMonitorManager.setShowLog(false);
    }

    /**
     * Copies the monitor record field by field into a MonitorBean. The IP list becomes an array,
     * and a null list stays null. The bean is then handed to reportMonitorEvent, which drops it
     * while reporting is disabled.
     */
    private void track(ApiMonitorDataBean data, boolean isSuccess) {
        MonitorBean bean = new MonitorBean.Builder()
                .setNetSdkVersion("3.12.12")
                .setRequestTime(data.getDateTime())
                .setSuccess(isSuccess)
                .setResponseCode(data.getNetCode())
                .setExceptionTag(data.getErrorMsg())
                .setScheme(data.getScheme())
                .setHost(data.getHost())
                .setPort(data.getPort())
                .setPath(data.getPath())
                .setIps(data.getIps() == null ? null : data.getIps().toArray(new String[data.getIps().size()]))
                .setDnsLookupTime(data.getDns())
                .setTcpConnectTime(data.getConnect())
                .setHandshakeTime(data.getHandShake())
                .setRequestDataSendTime(data.getRequestDataSend())
                .setReceiveFirstByteTime(data.getResponseFirstByte())
                .setReceiveAllByteTime(data.getResponseAllByte())
                .setDuration(data.getAllDuration())
                .build();
        reportMonitorEvent(bean);
    }

    /*
     * @Bref：更新配置
     */
    public void updateConfig(ReportConfigs configs) {
        Log.i("ReportSDK", "updateConfig:" + isInited);
        // Read before mConfigs is replaced, otherwise the comparison below would always see the
        // new value. Before init this is false, because isCustomPrivacyPolicyAccepted returns
        // false then.
        boolean wasAccepted = this.isCustomPrivacyPolicyAccepted();

        this.mConfigs = configs;
        // 根据最新的mConfig更新Reporter插件状态
        this.initPlugins(mApplication);
        // Example: consent was true and the new configs say false, so the plugins are told false.
        // If both are true, nothing is pushed.
        if (wasAccepted != mConfigs.isCustomPrivacyPolicyAccepted()) {
            setCustomPrivacyPolicyAccepted(configs.isCustomPrivacyPolicyAccepted());
        }
    }


    /**
     * 简单描述：http请求监控上报
     *
     * @param bean
     */
    public void reportMonitorEvent(MonitorBean bean) {
        if (!isInited || !enableReport) {
            Log.e("ReportSDK", "please call ReportSDK.init() or ReportSDK.getInstance().setEnableReport(true) first!!!");
            return;
        }

        if (bean == null) {
            Log.e("ReportSDK", "reportMonitorEvent bean can not be null!!!");
            return;
        }

        // Only OneReporter plugins receive monitor data; bean.isSuccess() is passed alongside the
        // bean itself.
        for (Map.Entry<Integer, IReporter> entry : reporterPlugins.entrySet()) {
            if (entry.getValue() instanceof OneReporter) {
                entry.getValue().reportMonitor(bean.isSuccess(), bean);
            }
        }
    }

    /**
     * 简单描述：是否获取到用户同意
     *
     * @return {@link boolean}
     */
    public boolean isCustomPrivacyPolicyAccepted() {
        // Returns false before init or when no configs are held, not an error.
        if (!isInited) {
            Log.e("ReportSDK", "please call ReportSDK.init() first");
            return false;
        }

        if(mConfigs != null){
            return mConfigs.isCustomPrivacyPolicyAccepted();
        }
        return false;
    }

    /**
     * 简单描述：设置用户同意隐私溯源功能开关（SDK初始化成功之前调用此方法无效）
     *
     * @param isAccepted
     */
    private void setCustomPrivacyPolicyAccepted(boolean isAccepted) {
        if (!isInited) {
            Log.e("ReportSDK", "please call ReportSDK.init() first");
            return;
        }

        if (!enableReport) {
            Log.e("ReportSDK", "please call ReportSDK.getInstance().setEnableReport(true) first");
            return;
        }

        for (Map.Entry<Integer, IReporter> entry : reporterPlugins.entrySet()) {
            if (entry.getValue() instanceof OneReporter) {
                ((OneReporter) entry.getValue()).setCustomPrivacyPolicyAccepted(isAccepted);
            }
        }
    }

    /**
     * 简单描述：注册事件
     *
     * @param method 注册方式
     * @param isSuccess 成功或者失败
     */
    public void onRegisterEvent(String method, boolean isSuccess, Map<String, Object> params) {
        if (!isInited) {
            Log.e("ReportSDK", "please call ReportSDK.init() first");
            return;
        }

        if (!enableReport) {
            Log.e("ReportSDK", "please call ReportSDK.getInstance().setEnableReport(true) first");
            return;
        }

        // The method name, result and params go unchanged to every plugin, in the map's iteration
        // order.
        for (Map.Entry<Integer, IReporter> entry : reporterPlugins.entrySet()) {
            entry.getValue().reportRegister(method, isSuccess, params);
        }
    }

    /**
     * 简单描述：登录事件
     *
     * @param method 登录方式
     * @param isSuccess 成功或者失败
     */
    public void onLoginEvent(String method, boolean isSuccess, Map<String, Object> params) {
        if (!isInited) {
            Log.e("ReportSDK", "please call ReportSDK.init() first");
            return;
        }

        if (!enableReport) {
            Log.e("ReportSDK", "please call ReportSDK.getInstance().setEnableReport(true) first");
            return;
        }

        for (Map.Entry<Integer, IReporter> entry : reporterPlugins.entrySet()) {
            entry.getValue().reportLogin(method, isSuccess, params);
        }
    }

    /**
     * 简单描述：支付事件
     *
     * @param channelOrderNo 渠道订单号
     * @param serverOrderId 服务器订单号
     * @param productId 商品ID
     * @param productPrice 商品价格
     * @param currency 货币类型
     * @param productName 商品名称
     * @param quantity 商品数量
     * @param payType 支付类型
     */
    public void onPurchaseEvent(String channelOrderNo, String serverOrderId, String productId, int productPrice, String currency, String productName, int quantity, String payType, boolean isSuccess, Map<String, Object> params) {
        if (!isInited) {
            Log.e("ReportSDK", "please call ReportSDK.init() first");
            return;
        }

        if (!enableReport) {
            Log.e("ReportSDK", "please call ReportSDK.getInstance().setEnableReport(true) first");
            return;
        }

        // All purchase fields are forwarded unchanged; nothing here checks price or quantity.
        for (Map.Entry<Integer, IReporter> entry : reporterPlugins.entrySet()) {
            entry.getValue().reportPurchase(channelOrderNo, serverOrderId, productId, productPrice, currency, productName, quantity, payType, isSuccess, params);
        }
    }

    /**
     * 简单描述：自定义事件
     *
     * @param eventName 事件名称
     * @param params json参数
     */
    public void onCustomEvent(final String eventName, final JSONObject params) {
        if (!isInited) {
            Log.e("ReportSDK", "please call ReportSDK.init() first");
            return;
        }

        if (!enableReport) {
            Log.e("ReportSDK", "please call ReportSDK.getInstance().setEnableReport(true) first");
            return;
        }

        // In this JSONObject overload extraParams is only logged, not merged into the event.
        Log.e("ReportSDK", "ReportSDK extraParams-->" + extraParams.toString());

        for (Map.Entry<Integer, IReporter> entry : reporterPlugins.entrySet()) {
            entry.getValue().reportCustom(eventName, params);
        }
    }

    /**
     * 简单描述：自定义事件
     *
     * @param eventName 事件名称
     * @param params 参数
     */
    public void onCustomEvent(final String eventName, Map<String, Object> params) {
        if (!isInited) {
            Log.e("ReportSDK", "please call ReportSDK.init() first");
            return;
        }

        if (!enableReport) {
            Log.e("ReportSDK", "please call ReportSDK.getInstance().setEnableReport(true) first");
            return;
        }

        Log.e("ReportSDK", "ReportSDK extraParams-->" + extraParams.toString());

        //合成params
        Map<String, Object> finalParams = new HashMap<String, Object>();
        finalParams.putAll(params);
        finalParams.putAll(extraParams);

        // Each plugin receives the same merged map instance.
        for (Map.Entry<Integer, IReporter> entry : reporterPlugins.entrySet()) {
            entry.getValue().reportCustom(eventName, finalParams);
        }
    }

    /**
     * 简单描述：退出事件
     */
    public void onQuitEvent() {
        if (!isInited) {
            Log.e("ReportSDK", "please call ReportSDK.init() first");
            return;
        }

        if (!enableReport) {
            Log.e("ReportSDK", "please call ReportSDK.getInstance().setEnableReport(true) first");
            return;
        }

        for (Map.Entry<Integer, IReporter> entry : reporterPlugins.entrySet()) {
            entry.getValue().reportQuit();
        }
    }

    public interface OnReportInitCallback {
        /**
         * @param code    状态值
         * @param message
         * @param domain  域名
         */
        public void onReportConfigsInited(int code, String message, String domain);
    }
}
