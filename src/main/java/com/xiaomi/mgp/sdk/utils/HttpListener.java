package com.xiaomi.mgp.sdk.utils;

import org.json.JSONObject;

/**
 * 网络请求结果回调, 在主线程回调
 */
public interface HttpListener {

    /**
     * @param code 业务结果码, 成功为1
     * @param data 解密后的data字段, 服务端未返回data时为null
     * @param msg  服务端返回的desc
     */
    void onSuccess(int code, JSONObject data, String msg);

    /**
     * Gets no data object; handlers decide by code and message alone.
     */
    void onFailed(int code, String msg);
}
