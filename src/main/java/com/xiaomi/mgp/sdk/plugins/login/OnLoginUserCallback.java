/*
 * Result callback from a channel login plugin. Each call carries the channel id and a result code,
 * and success also carries the channel's login data.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import org.json.JSONObject;

/**
 * 渠道登录插件的结果回调, data 为渠道返回的登录参数
 */
public interface OnLoginUserCallback {

    void onLoginUserSuccess(int channelId, int result, JSONObject data);

    void onLoginUserCancel(int channelId, int result);

    void onLoginUserFailed(int channelId, int result);
}
