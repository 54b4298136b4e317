/*
 * Exactly one of the two methods reports the outcome; only success carries the query result
 * object.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

/**
 * 账号绑定关系查询结果
 */
public interface BindDataQueryListener {

    void onBindDataQuerySuccess(int code, JSONObject result, String msg);

    void onBindDataQueryFailed(int code, String msg);
}
