/*
 * Holds the SDK user built from a server login or refresh-token reply, or a placeholder for a
 * cancelled or failed login. It is Serializable so it can travel in an Intent. visitorAcquire
 * defaults to false and is changed only through its setter.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * SDK用户信息, 由服务器登录/刷新token的返回数据构建, 可以放进Intent传递
 */
public class MiGameUser implements Serializable {
    private long appId;
    private int channelId;
    private long userId;
    private String userName;
    private String token;
    private String channelName;
    // 游客关联渠道账号得到的用户
    private boolean visitorAcquire;

    /**
     * 登录取消/失败时的占位用户
     */
    public MiGameUser(int channelId, long userId) {
        // appId stays 0 and userName, token and channelName stay null in the placeholder.
        this.channelId = channelId;
        this.userId = userId;
    }

    public MiGameUser(long appId, int channelId, long userId, String userName, String token, String channelName) {
        this.appId = appId;
        this.channelId = channelId;
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.channelName = channelName;
    }

    /**
     * 登录返回数据, 渠道以登录时选择的渠道为准
     */
    public MiGameUser(int channelId, JSONObject data) {
        // Every field is parsed first, then the channelId from the reply is overwritten. For
        // example, a reply with channelId 3 passed with channelId 7 gives a user with channelId 7.
        this(data);
        this.channelId = channelId;
    }

    /**
     * 刷新token返回数据, 渠道取自返回数据的 channelId
     */
    public MiGameUser(JSONObject data) {
        // The app id is read from the lowercase "appid" key. Missing numbers become 0 and missing
        // strings become "".
        this.appId = data.optLong("appid");
        this.channelId = data.optInt("channelId");
        this.userId = data.optLong("userId");
        this.userName = data.optString("userName");
        this.token = data.optString("token");
        this.channelName = data.optString("channelName");
    }

    public long getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean isVisitorAcquire() {
        return visitorAcquire;
    }

    public void setVisitorAcquire(boolean visitorAcquire) {
        this.visitorAcquire = visitorAcquire;
    }
}
