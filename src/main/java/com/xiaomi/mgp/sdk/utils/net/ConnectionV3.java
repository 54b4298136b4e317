/*
 * Supplies the V3 body encoding, response decoding and token refresh for Connection. For login and
 * refresh-token URLs, createV3RequestParams RSA-encrypts the body with the server public key and
 * carries a fresh random AES key inside it. For other URLs, it AES-CBC encrypts the body with the
 * MiToken AES key and adds the server token. parseV3Response picks the same key, so it depends on
 * state that createV3RequestParams set earlier on the same instance. refreshToken2Token fetches
 * new tokens through a separate ConnectionV3 and resends the original request at most once per
 * instance.
 */
package com.xiaomi.mgp.sdk.utils.net;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.AESEncryption;
import com.xiaomi.mgp.sdk.utils.Base64;
import com.xiaomi.mgp.sdk.utils.MD5;
import com.xiaomi.mgp.sdk.utils.RSAHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionV3 extends Connection {

    /**
     * Regenerated on every createV3RequestParams call as a 16-character MD5 of a random UUID; it
     * is the decryption key only for login-type responses.
     */
    private String mRequestRandomKey;

    /**
     * Counts refresh attempts and is never reset, so a second 2003 on the same instance ends the
     * session instead of refreshing again.
     */
    private int tokenIndex = 0;

    private boolean isLoginRequest;

    private MiToken mMiToken;

    public ConnectionV3() {
    }

    @Override
    public String createV3RequestParams(JSONObject requestData) {
        Log.d("MiGameSDK", "createV3RequestParams begin");
        //随机密钥用于data AES加密
        mRequestRandomKey = MD5.getMD5_16((UUID.randomUUID().toString()).getBytes());
        // This flag is read later by getFinalAesKey, so parseV3Response must follow
        // createV3RequestParams on the same instance.
        isLoginRequest = isLoginRequest();
        Log.d("MiGameSDK", "Request is login:" + isLoginRequest);
        mMiToken = MiToken.getInstance();

        try {
            if (isLoginRequest) {
                // Login-type bodies drop sign and carry the random key, which is also the key used
                // to decrypt the reply.
                requestData.remove("sign");
                //登录接口把密钥放入body用于加解密
                requestData.put("clientAesKey", mRequestRandomKey);
            } else {
                if (mMiToken != null) {
                    if (requestData.has("token")) {
                        requestData.remove("token");
                        requestData.put("token", mMiToken.getServerToken());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String encryptedData = "";
            String content = requestData.toString();
            if (isLoginRequest) {
                String pubKey = MiGameSdk.getInstance().getServerPublicKey();
                encryptedData = RSAHelper.encryptByPublicKey(content, pubKey);
            } else {
                // Without a MiToken the body cannot be encrypted; the null return makes the base
                // execute report 2009.
                if (mMiToken == null) {
                    Log.d("MiGameSDK", "createV3RequestParams token is null 1");
                    return null;
                }
                encryptedData = Base64.encode(AESEncryption.Encrypt_CBC(content, mMiToken.getAesKey().getBytes()));
            }

            JSONObject jo = createBaseParams();
            Log.d("MiGameSDK", "v3 baseJsonObject:" + jo);
            jo.put("data", encryptedData);

            if (!isLoginRequest) {
                if (mMiToken == null) {
                    Log.d("MiGameSDK", "createV3RequestParams token is null 2");
                    return null;
                }
                // The token is also placed in the outer envelope, which is signed with encStrV3;
                // login-type envelopes use encStr.
                jo.put("token", mMiToken.getServerToken());
                SignUtils.encStrV3(jo);
            } else {
                SignUtils.encStr(jo);
            }
            Log.d("MiGameSDK", "createV3RequestParams success");
            return jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MiGameSDK", "createV3RequestParams exception");
        }
        // Reached only after an exception; the empty string is also reported as 2009 by the base
        // execute.
        return "";
    }

    @Override
    public String parseV3Response(String content) {
        Log.d("MiGameSDK", "parseV3Response begin");
        if (TextUtils.isEmpty(content)) {
            Log.d("MiGameSDK", "parseV3Response content is null");
            return null;
        }
        try {
            // The data is Base64-decoded, then AES-CBC decrypted. A null return, on empty input or
            // any failure, makes the base execute report a decode error (999).
            byte[] bytes = AESEncryption.Decrypt_CBC(Base64.decode2Bytes(content), getFinalAesKey().getBytes());
            String plainText = new String(bytes, "UTF-8");
            Log.d("MiGameSDK", "parseV3Response success");
            return plainText;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getFinalAesKey() {
        if (isLoginRequest) {
            return mRequestRandomKey;
        } else {
            // A non-login request without a token gets an empty key, so decryption fails and
            // parseV3Response returns null.
            return mMiToken != null ? mMiToken.getAesKey() : "";
        }
    }

    private boolean isLoginRequest() {
        return TextUtils.equals(mUrlString, UrlPath.getInstance().login()) ||
                TextUtils.equals(mUrlString, UrlPath.getInstance().refreshToken());
    }

    @Override
    public RequestResult refreshToken2Token() {
        try {
            Log.d("MiGameSDK", "refreshToken2Token begin");
            // A second refresh attempt clears the token, notifies the listener with 2003, and
            // returns null.
            if (tokenIndex >= 1) {
                MiToken.reset();
                setResult(2003, null, "用户登录信息过期，请尝试重新登录");
                Log.d("MiGameSDK", "refreshToken2Token index >= 1");
                return null;
            }
            tokenIndex++;

            if (mRequestData != null) {
                int channelId = mRequestData.optInt("channelId");
                String operation = "";
                if (mUrlString.equals(UrlPath.getInstance().createOrder())) {
                    operation = "";
                } else if (mUrlString.equals(UrlPath.getInstance().queryPurchaseLimitsUrl())) {
                    operation = "";
                    channelId = -9999;
                }
                //meta取值判定，拿不到值不做转报
                if (!TextUtils.isEmpty(operation)) {
                    Analytics.track(BeanFactory.createOrder(operation, 1, 510060, "", channelId));
                }
            }

            // Any exception, such as a missing MiToken, ends in the catch and returns null without
            // a listener callback.
            long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
            long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
            String refreshToken = MiToken.getInstance().getRefreshToken();

            JSONObject jo = new JSONObject();
            jo.put("appid", appId);
            jo.put("userId", userId);
            jo.put("refreshToken", refreshToken);
            jo.put("nonce", StampUtils.randstamp(UrlPath.getInstance().refreshToken()));

            // A separate instance keeps its own key, counter and mRequestData, and it has no
            // listener, so its own setResult calls notify nobody; the refresh URL takes the
            // login-type RSA route.
            ConnectionV3 connectionV3 = new ConnectionV3();
            connectionV3.setUrlString(UrlPath.getInstance().refreshToken());
            RequestResult refreshResult = connectionV3.execute(jo, true);
            // On OK status with code 1, the tokens are updated and the original request is rebuilt
            // with the new token. The counter is now 1, so another 2003 does not refresh again.
            if (refreshResult.mStatus == NetworkSuccessStatus.OK && refreshResult.mApiCode == 1) {
                // token 重新赋值
                MiToken.updateToken(refreshResult.mResponseJson);
                Log.d("MiGameSDK", "refreshToken2Token success");
                //刷新token 成功后，重发刚刚请求的报文
                return execute(mRequestData, true);
            } else if (refreshResult.mApiCode == 2009) {
                MiToken.reset();
                setResult(refreshResult.mApiCode, null, "用户登录信息过期，请尝试重新登录");
                Log.d("MiGameSDK", "refreshToken2Token fail:" + refreshResult.mApiCode);
            } else {
                setResult(refreshResult.mApiCode, null, "用户登录信息过期，请尝试重新登录");
                Log.d("MiGameSDK", "refreshToken2Token fail:" + refreshResult.mApiCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MiGameSDK", "refreshToken2Token exception");
        }
        return null;
    }
}
