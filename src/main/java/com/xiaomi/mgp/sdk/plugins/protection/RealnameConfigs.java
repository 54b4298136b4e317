/*
 * Builds an immutable-by-API snapshot of the real-name settings from one server JSON object: which
 * identity types are supported, whether binding is limited, the login and payment check rules, the
 * heartbeat switch and a biz id. The constructor reads every key with org.json's opt methods, so
 * missing keys fall back to 0, false or an empty string rather than throwing. Each entry of
 * promptPositionList goes to parseCheckItem, which sets the login or payment flags depending on
 * its position. The getters only read the fields set during construction.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实名配置解析
 */
public class RealnameConfigs {


    /**
     * Values of tipPosition in a promptPositionList entry: 1 selects the login flags and 2 the
     * payment flags; other values are ignored.
     */
    public static final int CHECK_P_LOGIN = 1;
    public static final int CHECK_P_PAY = 2;

    // realNameType: 身份限制
    private ArrayList<Integer> identitySupports = new ArrayList<>();
    // bindLimit: 绑定限制
    private boolean identityChangeable;


    // loginCheckEnable: 登陆校验, promptPositionList[?].tipPosition == 1
    private boolean loginCheckEnable = false;
    // loginCheckDialogEnable: 登陆校验提示框, promptPositionList[?].checkType == 1 || checkType == 2
    private boolean loginCheckDialogEnable = false;
    // loginCheckMust: 登陆校验是否强制, promptPositionList[?].checkType == 1
    private boolean loginCheckMust = false;
    // loginCheckEveryTime: 登陆校验频次, promptPositionList[?].checkTime == 2
    private boolean loginCheckEveryTime = true;

    // payCheckEnable: 支付校验, promptPositionList[?].tipPosition == 2
    private boolean payCheckEnable = false;
    // payCheckDialogEnable: 支付校验提示框, promptPositionList[?].checkType == 1 || checkType == 2
    private boolean payCheckDialogEnable = false;
    // payCheckMust: 支付校验是否强制, promptPositionList[?].checkType == 1
    private boolean payCheckMust = false;
    // payCheckEveryTime: 支付校验频次, promptPositionList[?].checkTime == 2
    private boolean payCheckEveryTime = true;

    // heartbeatEnable: 防沉迷心跳, heartStatus==1
    private boolean heartbeatEnable;

    /**
     * Raw bizId string from the config. It is empty when the key is missing, because optString
     * defaults to "".
     */
    private String bizId;

    /**
     * A null object is rejected with IllegalArgumentException; an object with no known keys yields
     * all defaults.
     */
    public RealnameConfigs(JSONObject data) {
        if (data == null) {
            throw new IllegalArgumentException("realname config data can not be null");
        }

        // 身份配置
        JSONArray realNameType = data.optJSONArray("realNameType");
        // Non-integer array items become 0 through optInt, so they are kept rather than skipped.
        if (realNameType != null) {
            if (!identitySupports.isEmpty()) {
                identitySupports.clear();
            }

            for (int i = 0; i < realNameType.length(); i++) {
                identitySupports.add(realNameType.optInt(i));
            }
        }
        // A missing bindLimit reads as false.
        identityChangeable = data.optBoolean("bindLimit");

        // 登陆和支付配置
        JSONArray promptPositionList = data.optJSONArray("promptPositionList");
        // Entries are applied in order, so a later entry with the same tipPosition overwrites the
        // flags set by an earlier one.
        if (promptPositionList != null) {
            for (int i=0;i<promptPositionList.length();i++) {
                parseCheckItem(promptPositionList.optJSONObject(i));
            }
        }
        // Only heartStatus exactly 1 turns the heartbeat on; a missing key gives 0 and leaves it
        // off.
        heartbeatEnable = data.optInt("heartStatus") == 1;

        bizId = data.optString("bizId");
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter this config.
     */
    public ArrayList<Integer> getIdentitySupports() {
        return identitySupports;
    }

    public boolean isIdentityChangeable() {
        return identityChangeable;
    }

    public boolean isLoginCheckEnable() {
        return loginCheckEnable;
    }

    public boolean isLoginCheckDialogEnable() {
        return loginCheckDialogEnable;
    }

    public boolean isLoginCheckMust() {
        return loginCheckMust;
    }

    public boolean isLoginCheckEveryTime() {
        return loginCheckEveryTime;
    }

    public boolean isPayCheckEnable() {
        return payCheckEnable;
    }

    public boolean isPayCheckDialogEnable() {
        return payCheckDialogEnable;
    }

    public boolean isPayCheckMust() {
        return payCheckMust;
    }

    public boolean isPayCheckEveryTime() {
        return payCheckEveryTime;
    }

    public boolean isHeartbeatEnable() {
        return heartbeatEnable;
    }

    public String getBizId() {
        return bizId;
    }

    /**
     * Null entries are logged and skipped. Missing keys read as 0, so an entry without tipPosition
     * changes nothing.
     */
    private void parseCheckItem(JSONObject checkItem) {
        if (checkItem == null) {
            Log.e("MiGameSDK","RealnameConfigs checkItem can not be null");
            return ;
        }

        int position = checkItem.optInt("tipPosition");
        int dialogType = checkItem.optInt("checkType");
        int freq = checkItem.optInt("checkTime");

        // 解析登陆验证配置
        if (position == CHECK_P_LOGIN) {
            loginCheckEnable = true;
            // Only checkTime 2 means every time. Any other value, including a missing key, clears
            // the true default once a login entry is seen.
            loginCheckEveryTime = freq == 2;
            // For example, checkType 1 gives a mandatory dialog, 2 gives an optional dialog, and 0
            // or anything else gives no dialog while the check stays enabled.
            switch (dialogType) {
                case 1:
                    loginCheckDialogEnable = true;
                    loginCheckMust = true;
                    break;
                case 2:
                    loginCheckDialogEnable = true;
                    loginCheckMust = false;
                    break;
                default:
                    loginCheckDialogEnable = false;
                    loginCheckMust = false;
                    break;
            }
        }

        // 解析支付验证配置
        if (position == CHECK_P_PAY) {
            payCheckEnable = true;
            payCheckEveryTime = freq == 2;
            switch (dialogType) {
                case 1:
                    payCheckDialogEnable = true;
                    payCheckMust = true;
                    break;
                case 2:
                    payCheckDialogEnable = true;
                    payCheckMust = false;
                    break;
                default:
                    payCheckDialogEnable = false;
                    payCheckMust = false;
                    break;
            }
        }
    }

    @Override
    public String toString() {
        return "RealnameConfigs{" +
                "identitySupports=" + identitySupports +
                ", identityChangeable=" + identityChangeable +
                ", loginCheckEnable=" + loginCheckEnable +
                ", loginCheckDialogEnable=" + loginCheckDialogEnable +
                ", loginCheckMust=" + loginCheckMust +
                ", loginCheckEveryTime=" + loginCheckEveryTime +
                ", payCheckEnable=" + payCheckEnable +
                ", payCheckDialogEnable=" + payCheckDialogEnable +
                ", payCheckMust=" + payCheckMust +
                ", payCheckEveryTime=" + payCheckEveryTime +
                ", heartbeatEnable=" + heartbeatEnable +
                ", bizId='" + bizId + '\'' +
                '}';
    }
}
