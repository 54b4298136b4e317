/*
 * Exactly one of the two methods reports the outcome; only success carries the result object.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

/**
 * 账号绑定请求结果
 */
public interface BindDataListener {

    void onBindDataSuccess(int code, JSONObject result, String msg);

    void onBindDataFailed(int code, String msg);
}
