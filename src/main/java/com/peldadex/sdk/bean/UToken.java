/*
 * Holds a login result: the server-side user ID, channel user data, access token and account
 * flags. parseAuthResult turns a server auth reply into an instance and reports failures through
 * code, with suc false. fromJson rebuilds an instance leniently from a JSON object, using defaults
 * for missing keys. toString writes the fields back out as a JSON string, and every field can be
 * changed through plain setters.
 */
package com.peldadex.sdk.bean;

import android.util.Log;

import com.peldadex.sdk.utils.JsonParseUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UToken {
    private String userID;//U8Server中的用户唯一ID

	private String sdkUserID;//渠道用户唯一ID

    private String username;
    private String sdkUsername;
	private String sdkUserSession;//渠道用户Token
    private String timestamp;
    /**
     * Stays 0 unless a constructor or parser sets it. parseAuthResult stores the server's "state"
     * here, so a successful parse leaves 1 and a failed one leaves the failing state or -1.
     */
    private int code = 0;

    private boolean isTouristAccount;//是否是游客账号
    private boolean isSdkTouristAccount;//用户当前绑定的账号是否为游客账号
    private boolean isFirstLogin;
    private String dataCenter;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Becomes true only through the ten-argument constructor or setSuc; the no-argument and int
     * constructors leave it false.
     */
    private boolean suc = false;

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    private String extension;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public void setSdkUsername(String sdkUsername) {
        this.sdkUsername = sdkUsername;
    }

    public String getSdkUserSession() {
        return sdkUserSession;
    }

    public void setSdkUserSession(String sdkUserSession) {
        this.sdkUserSession = sdkUserSession;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isTouristAccount() {
        return isTouristAccount;
    }

    public void setTouristAccount(boolean isTouristAccount) {
        this.isTouristAccount = isTouristAccount;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSdkTouristAccount() {
        return isSdkTouristAccount;
    }

    public void setSdkTouristAccount(boolean sdkTouristAccount) {
        isSdkTouristAccount = sdkTouristAccount;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    public String getDataCenter() {
        return dataCenter;
    }

    public void setDataCenter(String dataCenter) {
        this.dataCenter = dataCenter;
    }

    /**
     * Marks the token successful but leaves code at 0 and sdkUserSession null. The sdkSession
     * argument goes to token, not to sdkUserSession.
     */
    public UToken(String localuserID, String openid, String username, String accountName,String sdkSession,String extension, String timestamp,boolean isTouristAccount,boolean isFirstLogin,String dataCenter) {
        this.userID = localuserID;
        this.sdkUserID = openid;
        this.username = username;
        this.sdkUsername = accountName;
        this.token = sdkSession;
        this.extension = extension;
        this.timestamp = timestamp;
        this.suc = true;
        this.isTouristAccount = isTouristAccount;
        this.isFirstLogin = isFirstLogin;
        this.dataCenter = dataCenter;
    }

    public UToken() {
        this.suc = false;
    }

    /**
     * Builds a failure token: suc stays false and code carries the reason. For example,
     * parseAuthResult passes -1 when the JSON is null or malformed.
     */
    public UToken(int code) {
        this.code = code;
        this.suc = false;
    }

    /**
     * Returns a failure token with code -1 for null input or any JSONException. When the server's
     * state is present but not 1, the failure token carries that state instead.
     */
    public static UToken parseAuthResult(JSONObject resultJson) {
        if (resultJson == null) {
            return new UToken(-1);
        }
        try {
            // A missing or non-numeric "state" throws JSONException here and ends in the -1 token
            // at the bottom.
            int code = resultJson.getInt("state");
            if (code != 1) {
                Log.d("PeldaDexSDK", "auth failed. the state is " + code);
                return new UToken(code);
            }

            UToken token = null;
            String sdkUserName = "";
            // sdkUserName and extension are optional. A missing key is caught and the empty string
            // is kept, so it does not fail the whole parse.
            try {
                sdkUserName = resultJson.getString("sdkUserName");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String extension = "";
            try {
                extension = resultJson.getString("extension");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // userID, sdkUserID and accessToken use throwing getters, so any of them missing
            // yields the -1 token. userID is read as a long and turned into text, so 1024 becomes
            // "1024"; username and timestamp fall back to "".
            token = new UToken("" + resultJson.getLong("userID"), resultJson.getString("sdkUserID"),
                    resultJson.optString("username"), sdkUserName, resultJson.getString("accessToken"),
                    extension, resultJson.optString("timestamp"),
                    JsonParseUtil.getBoolean(resultJson, "isTouristAccount"),
                    JsonParseUtil.getBoolean(resultJson, "isFirstLogin"),JsonParseUtil.getString(resultJson, "dataCenter"));

            // The constructor leaves code at 0, so the success state 1 is copied in here.
            token.setCode(code);

            return token;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new UToken(-1);
    }

    /**
     * Never fails on missing keys: optString gives "", optLong and optInt give 0, and optBoolean
     * gives false. So an absent userID becomes "0" and an absent state leaves code 0. suc is set
     * true whatever the state is, and null input returns null rather than a failure token.
     */
    public static UToken fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        UToken token = new UToken();
        token.setSuc(true);
        token.setUserID("" + jsonObject.optLong("userID"));
        token.setSdkUserID(jsonObject.optString("sdkUserID"));
        token.setUsername(jsonObject.optString("username"));
        token.setSdkUsername(jsonObject.optString("sdkUserName"));
        token.setExtension(jsonObject.optString("extension"));
        token.setToken(jsonObject.optString("accessToken"));
        // accessToken fills both token and sdkUserSession here, whereas parseAuthResult leaves
        // sdkUserSession unset.
        token.setSdkUserSession(jsonObject.optString("accessToken"));
        // timestamp is read as a number, so a value that cannot be parsed as a long becomes "0".
        token.setTimestamp("" + jsonObject.optLong("timestamp"));
        token.setTouristAccount(jsonObject.optBoolean("isTouristAccount"));
        token.setFirstLogin(jsonObject.optBoolean("isFirstLogin"));
        token.setDataCenter(jsonObject.optString("dataCenter"));
        token.setCode(jsonObject.optInt("state"));
        return token;
    }

    @Override
    public String toString() {
        // Null fields, such as an unset extension, are dropped by JSONObject.put rather than
        // written as null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("suc", suc);
            jsonObject.put("userID", userID);
            jsonObject.put("sdkUserID", sdkUserID);
            jsonObject.put("username", username);
            jsonObject.put("sdkUsername", sdkUsername);
            jsonObject.put("token", token);
            jsonObject.put("extension", extension);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("isTouristAccount", isTouristAccount);
            jsonObject.put("isSdkTouristAccount", isSdkTouristAccount);
            jsonObject.put("isFirstLogin", isFirstLogin);
            jsonObject.put("dataCenter", dataCenter);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
