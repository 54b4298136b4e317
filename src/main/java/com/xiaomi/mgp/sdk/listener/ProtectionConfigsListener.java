/*
 * Success gives the config object and a message with no code; failure gives a code and message.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

/**
 * 实名认证风控参数获取结果
 */
public interface ProtectionConfigsListener {

    void onFetchProtectionConfigsSuccess(JSONObject result, String msg);

    void onFetchProtectionConfigsFailed(int code, String msg);
}
