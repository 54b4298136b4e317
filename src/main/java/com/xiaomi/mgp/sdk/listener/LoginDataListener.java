/*
 * Exactly one of the two methods reports the outcome; only success carries the login data.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

/**
 * 登录/刷新token请求结果
 */
public interface LoginDataListener {

    void onLoginDataSuccess(int code, JSONObject data, String msg);

    void onLoginDataFailed(int code, String msg);
}
