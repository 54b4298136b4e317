/*
 * Holds protection settings read once from a JSON object: a bind flag, two JSON arrays, a business
 * id and a heartbeat status, with setters only for the flag and one of the arrays.
 */
package com.xiaomi.mgp.sdk.plugins.protection.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 　防护配置项.
 */
public class ConfigsModel {


    /**
     * 是否绑定用户信息.
     */
    private boolean bindLimit;
    /**
     * 认证类型.
     */
    private JSONArray realNameType;
    /**
     * 展示位置.
     */
    private JSONArray promptPositionList;
    /**
     * 业务ID.
     */
    private String bizId;
    /**
     * 心跳开关.
     */
    private int heartStatus;

    /**
     * @description 初始化防护配置项数据.
     * @param result JSON data.
     */
    public ConfigsModel(JSONObject result) {

        // Missing keys do not throw: absent scalars get the opt defaults (false, 0, a default
        // string), and optJSONArray gives null when the key is absent or not an array, so both
        // array getters can return null.
        this.bindLimit = result.optBoolean("bindLimit");
        this.realNameType = result.optJSONArray("realNameType");
        this.promptPositionList = result.optJSONArray("promptPositionList");
        this.bizId = result.optString("bizId");
        this.heartStatus = result.optInt("heartStatus");

    }

    public String getBizId() {
        return bizId;
    }

    public int getHeartStatus() {
        return heartStatus;
    }

    public boolean isBindLimit() {
        return bindLimit;
    }

    public void setBindLimit(boolean bindLimit) {
        this.bindLimit = bindLimit;
    }

    public JSONArray getRealNameType() {
        return realNameType;
    }

    public void setRealNameType(JSONArray realNameType) {
        this.realNameType = realNameType;
    }

    public JSONArray getPromptPositionList() {
        return promptPositionList;
    }
}
