/*
 * Collects analytics events, adds common client attributes and hands them to
 * ReportUtils.reportCustom. Both track overloads post their work to one background HandlerThread,
 * so events are processed in call order. There the shared mLastTip links each view or click to the
 * tip of the previous event. Typed BaseEntity events get the common attributes only for the CN or
 * RU data region, while JSON events from H5 always get them. init must run first: it stores the
 * application context and seeds defaultMap with the hashed MAC.
 */
package com.peldadex.sdk.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.ReportConfigs;
import com.peldadex.sdk.ReportSDK;
import com.peldadex.sdk.ReportUtils;
import com.peldadex.sdk.bean.BaseEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Analytics {


    /**
     * Application context, so the static field does not hold on to an activity.
     */
    private static Context mContext;
    private static Map<String, Object> defaultMap;
    private static String mLastTip;

    private static boolean isDebug;
    /**
     * Started in the static block and never quit, so one looper serializes all tracking for the
     * life of the process.
     */
    private static HandlerThread sThread = new HandlerThread("Analytics.Track");
    private static Handler mHandler;

    static {
        sThread.start();
        mHandler = new Handler(sThread.getLooper());
    }

    public static Context getContext() {
        return mContext;
    }

    public static void init(Context context) {
        Log.e("ReportSDK", "Analytics call init");
        mContext = context.getApplicationContext();

        Client.init(context.getApplicationContext());

        // Clearing on a repeat init keeps earlier defaults from lingering.
        if (defaultMap != null) defaultMap.clear();
        else defaultMap = new HashMap<String, Object>();

        mLastTip = "";

        // Client.MAC_MD5 stays null if the privacy policy is not accepted or no MAC was found, and
        // that null is stored as the value.
        defaultMap.put(AConstants.A_MACADDRESS, Client.MAC_MD5);
    }

    private static boolean isLogEnable() {
        ReportConfigs configs = ReportSDK.getInstance().getConfigs();
        return configs.isLogEnable();
    }


    /**
     * Builds a fresh map on each call: the copied defaults, then values read from the current
     * configs. Null or empty strings become "" and channel IDs become text. The IP is looked up
     * only after the privacy policy is accepted. With no configs every key is "".
     */
    private static Map<String, Object> createDefaultMap() {
        Map<String, Object> eventMap = new HashMap<>();
        if (defaultMap != null) eventMap.putAll(defaultMap);
        ReportConfigs configs = ReportSDK.getInstance().getConfigs();
        if (configs != null) {
            String ip = "";
            if (configs.isCustomPrivacyPolicyAccepted()) {
                //用户同意隐私政策之后才可获取个人信息
                ip = IPUtils.getIpAddress(mContext);
            }
            eventMap.put(AConstants.A_CLIENTIP, TextUtils.isEmpty(ip) ? "" : ip);
            String appId = configs.getAppId();
            eventMap.put(AConstants.A_GAMEID, (TextUtils.isEmpty(appId) ? "" : appId));
            String appVersion = configs.getAppVersion();
            eventMap.put(AConstants.A_SDKVER, (TextUtils.isEmpty(appVersion) ? "" : appVersion));
            String userId = configs.getAppUserId();
            eventMap.put(AConstants.A_U8USERID, (TextUtils.isEmpty(userId) ? "" : userId));

            eventMap.put(AConstants.A_CHANNELID, "" + configs.getChannelId());
            eventMap.put(AConstants.A_SUBCHANNELID, "" + configs.getSubChannelId());
        } else {
            eventMap.put(AConstants.A_CLIENTIP, "");
            eventMap.put(AConstants.A_GAMEID, "");
            eventMap.put(AConstants.A_SDKVER, "");
            eventMap.put(AConstants.A_U8USERID, "");
            eventMap.put(AConstants.A_CHANNELID, "");
            eventMap.put(AConstants.A_SUBCHANNELID, "");
        }

        return eventMap;
    }

    public static void track(final BaseEntity baseEntity) {

        if (baseEntity == null) {
            Log.e("ReportSDK", "event Entity can not be null!!!");
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String event = baseEntity.getEvent();
                    // Only views and clicks get a ref tip, but mLastTip advances on every event.
                    // So for view A, expose B, view C, the view C gets B's tip.
                    if (TextUtils.equals(event, EventType.VIEW.getName()) || TextUtils.equals(event, EventType.CLICK.getName())) {
                        baseEntity.setRefTip(mLastTip);
                    }
                    mLastTip = baseEntity.getTip();

                    Map<String, Object> beanMap = baseEntity.toMap();
                    if (beanMap == null) {
                        Log.e("ReportSDK", "beanMap is can not be null!!!");
                        return;
                    }
                    String ac = getAc(event);
                    beanMap.put(AConstants.A_AC, ac);

                    // Logged before reportEventData runs, so the LOCAL log lacks the common
                    // attributes added there.
                    printBeautyLog(event, beanMap, "LOCAL");
                    reportEventData(event, beanMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void reportEventData(String event, Map<String, Object> beanMap) {

        Log.e("ReportSDK", "Analytics reportEventData start");

        String dataRegion = ReportSDK.getInstance().getConfigs().getDataRegion();
        if (TextUtils.equals(dataRegion, Constants.R_REGION_CN) || TextUtils.equals(dataRegion, Constants.R_REGION_RU)) {
            // putAll lets the common attributes overwrite any entity field with the same key.
            beanMap.putAll(createDefaultMap());
        }

        ReportUtils.reportCustom(event, beanMap);

    }

    public static void track(final String jsonString) {
        Log.e("ReportSDK", "Analytics track jsonString-->" + jsonString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(jsonString)) {
                        return;
                    }

                    JSONObject json = new JSONObject(jsonString);

                    // optString returns "" for missing keys, so an event without a name is dropped
                    // below.
                    String event = json.optString("event");
                    String refTip = json.optString("ref_tip");
                    String tip = json.optString("tip");


                    if (TextUtils.isEmpty(event)) {
                        return;
                    }
                    // The name is passed separately to reportCustom, so it is removed from the
                    // payload.
                    json.remove("event");


                    Map<String, Object> commonMap = createDefaultMap();

                    // An H5 caller's own ref_tip is kept; the previous tip is used only when it is
                    // absent.
                    if (TextUtils.equals(event, EventType.VIEW.getName()) || TextUtils.equals(event, EventType.CLICK.getName())) {
                        if (TextUtils.isEmpty(refTip)) {
                            json.put("ref_tip", mLastTip);
                        }
                    }
                    // Set even when tip is "", which then becomes the next view's or click's ref
                    // tip.
                    mLastTip = tip;

                    Map<String, Object> jsonMap = jsonToMap(json);
                    if (jsonMap != null) {
                        // Common attributes overwrite same-named JSON keys, and ac is applied
                        // last.
                        jsonMap.putAll(commonMap);
                        String ac = getAc(event);
                        jsonMap.put(AConstants.A_AC, ac);
                        ReportUtils.reportCustom(event, jsonMap);

                        printBeautyLog(event, jsonMap, "H5");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void printBeautyLog(String event, Map<String, Object> jsonMap, String type) {
        if (isLogEnable()) {
            Log.e("ReportSDK", "----------start " + type + " event:" + event + "---------");
            for (Map.Entry<String, Object> entry : jsonMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                Log.e("ReportSDK", key + ":" + (value == null ? "" : value.toString()));
            }
            Log.e("ReportSDK", "-----------end " + type + " event:" + event + "----------");
        }
    }


    /**
     * Every value is flattened to trimmed text: numbers become strings, nested objects become JSON
     * text, and JSONObject.NULL becomes "null".
     */
    private static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            map.put(key, value.toString().trim());
        }
        return map;
    }

    /**
     * Example: event "game_behavior" gives "publishgame_client_log"; "login" gives
     * "gamepublish_sdk".
     */
    private static String getAc(String event) {
        String ac = AConstants.T_AC_SDK;
        if (TextUtils.equals(AConstants.T_GAME_BEHAVIOR, event)) {
            ac = AConstants.T_AC_GAME;
        }

        return ac;
    }
}
