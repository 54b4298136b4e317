/*
 * Builds JSON request bodies for the phone-binding flow and hands them to HttpSender or
 * UserDataManager, then turns server return codes into user-facing text. Every request carries the
 * app id from MiGameSdk. All but the first verify-code call also carry the userId stored in
 * SharedPreferences, which reads as 0 when nothing is stored. Three bodies are passed to
 * SignUtils.encStr once every field is in place, while the two verify-code bodies are sent without
 * it. A JSONException while filling a body is only printed, so the request still goes out with the
 * fields added before the failure.
 */
package com.xiaomi.mgp.sdk.plugins.bindphone;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindRequestUtils {
    /**
     * Builds the nested extension object for sendBindRequest, carrying the phone number and
     * verification code with a fixed area code; the token fields are written as empty strings.
     */
    private static JSONObject createBindExtension(String phoneNum, String code) {
        JSONObject extension = new JSONObject();
        try {
            extension.put("loginType", "mgpmobile");
            extension.put("token", "");
            extension.put("accessToken", "");
            extension.put("mobile", phoneNum);
            extension.put("verifyCode", code);
            extension.put("areaCode", "86");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extension;
    }

    /**
     * Requests a verification code for the given phone number; the nonce is derived from the login
     * path, not from the verify-code path it is posted to.
     */
    public static void sendVerifyCodeRequest(String phoneNum, HttpListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        JSONObject jsonCon = new JSONObject();
        try {
            jsonCon.put("appid",appId);
            jsonCon.put("mobile",phoneNum);
            jsonCon.put("areaCode","86");
            jsonCon.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
        }catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().getVerifyCode(),jsonCon,listener);
    }

    /**
     * Binds the phone to the stored userId. Unlike the other requests, this one adds a timestamp,
     * nests the phone and code under extension, and reports its outcome through UserDataManager's
     * BindDataListener rather than an HttpListener.
     */
    public static void sendBindRequest(String phoneNum, String code, BindDataListener bindDataListener) {
        long appId = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId",0);
        JSONObject jsonCon = new JSONObject();
        try {
            jsonCon.put("appid",appId);
            jsonCon.put("userId",userId);
            jsonCon.put("userName","");
            jsonCon.put("channelId",Constants.USER_SIGN_IN_PHONE);
            jsonCon.put("timestamp",StampUtils.timestamp());
            jsonCon.put("nonce", StampUtils.randstamp(UrlPath.getInstance().platformAccountBind()));
            JSONObject extension = createBindExtension(phoneNum, code);
            jsonCon.put("extension",extension);
            SignUtils.encStr(jsonCon);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // The channel passed here matches the "channelId" placed in the body above.
        UserDataManager.getInstance().bindLoginUser(Constants.USER_SIGN_IN_PHONE,jsonCon, bindDataListener);
    }

    /**
     * Requests a code without a phone number, identifying the account by userId and by the server
     * token from MiToken, or by an empty token when no MiToken instance exists.
     */
    public static void sendVerifyCodeV3Request(HttpListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        MiToken miToken = MiToken.getInstance();
        JSONObject jsonCon = new JSONObject();
        try {
            jsonCon.put("appid",appId);
            jsonCon.put("userId",userId);
            jsonCon.put("channelId",Constants.USER_SIGN_IN_PHONE);
            jsonCon.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
            jsonCon.put("token", null != miToken ? miToken.getServerToken() : "");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().getVerifyCodeV3(),jsonCon,listener);
    }

    /**
     * Submits a verification code for the stored userId to the verify-bind-info endpoint; the code
     * travels at the top level, not under an extension object.
     */
    public static void sendVerifyBindInfoRequest(String code, HttpListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        JSONObject jsonCon = new JSONObject();
        try {
            jsonCon.put("appid",appId);
            jsonCon.put("userId",userId);
            jsonCon.put("userName","");
            jsonCon.put("channelId",Constants.USER_SIGN_IN_PHONE);
            jsonCon.put("verifyCode",code);
            jsonCon.put("areaCode","86");
            SignUtils.encStr(jsonCon);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().verifyBindInfoV3(),jsonCon,listener);
    }

    /**
     * Sends the new phone number and its code together with the transId passed in by the caller;
     * like the bind body, this body is passed to encStr before sending.
     */
    public static void sendModifyBindInfoRequest(String phoneNum, String code, String transId, HttpListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        JSONObject jsonCon = new JSONObject();
        try {
            jsonCon.put("appid",appId);
            jsonCon.put("userId",userId);
            jsonCon.put("userName","");
            jsonCon.put("channelId",Constants.USER_SIGN_IN_PHONE);
            jsonCon.put("transId",transId);
            jsonCon.put("mobile",phoneNum);
            jsonCon.put("verifyCode",code);
            jsonCon.put("areaCode","86");
            SignUtils.encStr(jsonCon);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().modifyBindInfoV3(),jsonCon,listener);
    }


    /**
     * Shows a short toast for a bind result, preferring the server's text and falling back to a
     * code-based message only when that text is empty or the literal string "null". For example,
     * code 2008 with no text shows the migame_refreshtoken_expire string.
     */
    public static void showBindRequesTip(Context context, int retCode, String retcontent) {
        if (TextUtils.isEmpty(retcontent)||"null".equals(retcontent)) {
            if (retCode == 1) {
                retcontent = ResourceHelper.getString(context, "migame_bind_success");
            } else if (retCode == 2002) {
                retcontent = ResourceHelper.getString(context, "migame_has_bind_success");
            } else if (retCode == 2009 || retCode == 2008 || retCode == 2010) {
                retcontent = ResourceHelper.getString(context, "migame_refreshtoken_expire");
            } else {
                retcontent = ResourceHelper.getString(context, "migame_bind_failed");
            }
        }

        // Guards against a resource lookup that yields nothing, so no empty toast is shown.
        if (!TextUtils.isEmpty(retcontent)) {
            Toast.makeText(context, retcontent, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a return code to the same resource strings as showBindRequesTip but ignores any server
     * text; code 1 gives migame_bind_success and any unlisted code gives migame_bind_failed.
     */
    public static String getBindRequestTipText(Context context,int retCode) {
        String retContent = null;
        if (retCode == 1) {
            retContent = ResourceHelper.getString(context, "migame_bind_success");
        } else if (retCode == 2002) { //账户已被绑定，提示为绑定成功。
            retContent = ResourceHelper.getString(context, "migame_has_bind_success");
        } else if (retCode == 2009 ||
                retCode == 2008 || retCode == 2010) {
            retContent = ResourceHelper.getString(context, "migame_refreshtoken_expire");
        } else {
            retContent = ResourceHelper.getString(context, "migame_bind_failed");
        }
        return retContent;
    }
}
