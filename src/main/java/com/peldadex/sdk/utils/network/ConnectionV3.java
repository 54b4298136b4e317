/*
 * Wraps a request in an encrypted, signed JSON envelope and unwraps the reply into a JSONObject,
 * returning null when any step fails. The URL fixes the mode at construction. The tourist-login
 * and auth URLs send a fresh random client key, encrypt with the app public key and decrypt with
 * that random key. Every other URL needs the stored server token and uses the token's AES key both
 * ways. execute(Map) fills and encrypts the caller's map, signs an envelope of appid, timestamp,
 * nonce, sdkVersion, token and data, sends it through the inherited execute(String) and decrypts
 * the data field of the reply.
 */
package com.peldadex.sdk.utils.network;

import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.EncryptUtils;
import com.peldadex.sdk.utils.MD5;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.utils.XmToken;
import com.peldadex.sdk.utils.network.encipher.V3Encipher;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionV3 extends Connection {

	private static final String TAG = "PeldaDexSDK";

	private boolean isLoginRequest;
	private V3Encipher mEncipher;
	private XmToken mToken;
	private String mRequestRandomKey;

	/**
	 * isLoginRequest reads mUrlString, which super has just stored. The mode then stays fixed for
	 * the life of the object.
	 */
	public ConnectionV3(String requestUrl) {
		super(requestUrl);
		isLoginRequest = isLoginRequest();
		mEncipher = new V3Encipher(isLoginRequest);
		mToken = XmToken.getInstance();
	}

	/**
	 * Adds clientAesKey or token, and initSession, to the caller's own map. A null or read-only
	 * map makes put throw, which the catch turns into a null return.
	 */
	public JSONObject execute(Map<String, String> params) {
		Log.d(TAG, "createV3RequestParams begin");
		// A new key is made on every call. For login requests it is also the key used to decrypt
		// this call's reply, through getFinalAesKey.
		mRequestRandomKey = MD5.getMD5_16(UUID.randomUUID().toString().getBytes());
		try {
			/* 创建服务器请求参数 start */
			if (isLoginRequest) {
				params.put("clientAesKey", mRequestRandomKey);
			} else {
				if (mToken == null) {
					Log.d(TAG, "xm token is null");
					return null;
				}
				String sToken = mToken.getServerToken();
				if (TextUtils.isEmpty(sToken)) {
					Log.d(TAG, "xm s token is null");
					return null;
				}
				params.put("token", sToken);
			}

			String pointSession = getPointSession();
			if (!TextUtils.isEmpty(pointSession)) {
				params.put("initSession", pointSession);
			}

			JSONObject dataJson = paramsToJson(params);
			if (dataJson == null)
				return null;

			String data = dataJson.toString();
			// only the keys: the values carry the token and the client AES key
			Log.d(TAG, "Data Params=" + dataJson.names());

			String encrypt = mEncipher.encrypt(data, getPublicKey());
			if (TextUtils.isEmpty(encrypt)) {
				Log.d(TAG, "encrypt is null");
				return null;
			}
			/* 创建服务器请求参数 end */

			/* 创建服务器签名参数 start */
			JSONObject baseParams = createBaseParams();
			// Non-login requests carry the token both inside the encrypted data and in clear in
			// the signed envelope.
			if (!isLoginRequest) {
				baseParams.put("token", mToken.getServerToken());
			}
			baseParams.put("data", encrypt);
			// The signature is computed over the envelope as built so far, and sign is added
			// afterwards, so it is not part of its own input.
			String sign = mEncipher.sign(baseParams);
			if (TextUtils.isEmpty(sign)) {
				Log.d(TAG, "sign is null");
				return null;
			}
			baseParams.put("sign", sign);
			/* 创建服务器签名参数 end */

			/* 请求服务器结果 start */
			String requestParams = baseParams.toString();
			// Goes through the inherited execute(String), which uses GET unless setMethod(false)
			// was called. With POST, requestParams becomes the body.
			RequestResult result = this.execute(requestParams);
			/* 请求服务器结果 end */

			/* 处理服务器结果 start */
			if (result.getStatus() != NetworkSuccessStatus.OK) {
				Log.d(TAG, "result is not ok");
				return null;
			}
			JSONObject responseJson = new JSONObject(result.getContent());
			// getInt throws when code is missing, which ends in the catch and a null return. Any
			// code other than 1 is returned without decrypting, with state set to that code.
			int code = responseJson.getInt("code");
			if (code != 1) {
				responseJson.put("state", code);
				return responseJson;
			}
			if (PathConstants.isV3NoDataUrl(mUrlString)) {
				responseJson.put("state", code);
				return responseJson;
			}
			String encryptedData = responseJson.getString("data");
			// A literal "null" string is treated like a missing data field.
			if ("null".equals(encryptedData) || TextUtils.isEmpty(encryptedData)) {
				return null;
			}
			data = mEncipher.decrypt(encryptedData, getFinalAesKey());
			Log.d(TAG, "parseV3Response decrypted:" + !TextUtils.isEmpty(data));
			if (TextUtils.isEmpty(data))
				return null;
			JSONObject decryptedJson = new JSONObject(data);
			decryptedJson.put("state", code);
			return decryptedJson;
			/* 处理服务器结果 end */
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private boolean isLoginRequest() {
		return TextUtils.equals(mUrlString, PathConstants.getInstance().getTouristLoginUrl()) || TextUtils.equals(mUrlString, PathConstants.getInstance().getAuthUrl());
	}

	private JSONObject createBaseParams() throws JSONException {
		JSONObject baseParams = new JSONObject();
		baseParams.put("appid", PeldaDexSDK.getInstance().getAppID());
		baseParams.put("timestamp", System.currentTimeMillis());
		baseParams.put("nonce", randstamp(mUrlString));
		baseParams.put("sdkVersion", PeldaDexSDK.getInstance().getSDKVersionCode());
		return baseParams;
	}

	/**
	 * Computes an HMAC of the current millisecond time followed by url, keyed with the same time
	 * string, so the nonce changes with the clock.
	 */
	public String randstamp(String url) {
		String time = String.valueOf(System.currentTimeMillis());
		return EncryptUtils.hmac(time + url, time);
	}

	private String getPublicKey() {
		return isLoginRequest ? PeldaDexSDK.getInstance().getAppPubkey() : mToken.getAesKey();
	}

	private String getFinalAesKey() {
		if (isLoginRequest) {
			return mRequestRandomKey;
		} else {
			// Without a token the key is an empty string. execute never gets here in that case,
			// because it returns null when mToken is null.
			return mToken != null ? mToken.getAesKey() : "";
		}
	}

	/**
	 * 获取本地 pointSession
	 */
	private String getPointSession() {
		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getApplication());
		String session = sharedPreferenceUtil.getString("pointSession");
		Log.e(TAG, "httpGet the pointSession cache -->" + session);
		return session;
	}

	/**
	 * Unlike Connection.paramsToJson, values are copied without URL encoding. Empty values are
	 * skipped, and a null or empty map gives null.
	 */
	public JSONObject paramsToJson(Map<String, String> params) {
		if (params == null || params.size() == 0) {
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		Set<Map.Entry<String, String>> entrys = params.entrySet();
		for (Map.Entry<String, String> entry : entrys) {
			if (TextUtils.isEmpty(entry.getValue())) {
				continue;
			}
			try {
				jsonObject.put(entry.getKey(), entry.getValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
}
