/*
 * Talks to the game server for login verification, order creation, payment completion, role
 * reporting and privacy submission. Each call gathers ids and config from the PeldaDexSDK
 * singleton, mostly adds device fields through DeviceUtils.deviceStamp, signs selected fields with
 * a lowercase MD5 that has the app key appended, and sends the request through PeldaDexHttpUtils.
 * Most methods block until the HTTP call returns and turn failures into null, false or a UToken
 * built from -1. submitGameRoleProfile instead queues its request on the shared thread pool. Order
 * and role replies treat a state of 1 as success, completePay expects the text SUCCESS, and the
 * privacy call checks a code of 200.
 */
package com.peldadex.sdk;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.bean.UOrder;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.utils.EncryptUtils;
import com.peldadex.sdk.utils.JsonParseUtil;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.XmToken;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 与data 进行交互层</p>
 */
public class PeldaDexProxy {

	/**
	 * 提交隐私政策服务器
	 *
	 * @param params request params
	 * @return boolean
	 */
	public static boolean submitPrivacyParams(JSONObject params){
		// The signature is the MD5 of the JSON text, appended to the submit URL. The method
		// returns true only when the reply's code is 200.
		String sign = EncryptUtils.md5(params.toString());
		String result = PeldaDexHttpUtils.synJsonPost(PathConstants.getInstance().getSubmitPrivacyUrl()+sign, params);
		boolean submitted = false;
		try {
			JSONObject json = new JSONObject(result);
			int code = json.optInt("code");
			submitted = code == 200;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return submitted;
	}

	/**
	 * 认证
	 *
	 * @param extension extension
	 * @return user
	 */
	@SuppressLint("DefaultLocale")
	public static UToken auth(String extension) {
		try {
			Map<String, String> map = new HashMap<>();
			// Every value is stored as a string, so the numeric ids are joined to "" first.
			map.put("appID", ""+PeldaDexSDK.getInstance().getAppID());
			map.put("channelID", ""+PeldaDexSDK.getInstance().getCurrChannel());
			map.put("subChannelID", ""+PeldaDexSDK.getInstance().getSubChannel());
			map.put("extension", extension);
			map.put("sdkVersionCode", PeldaDexSDK.getInstance().getSDKVersionCode());
			// Device fields are added to the posted map but not to the signed text below.
			DeviceUtils.deviceStamp(map);
			map.put("channelConfigDescId", PeldaDexSDK.getInstance().getChannelConfigDescId());

			// Only appID, channelID and extension are signed. They are concatenated with no
			// separators and followed by the app key, for example
			// "appID=5channelID=3extension={...}" plus the key, so any change to this order or
			// content changes the signature.
			StringBuilder signText = new StringBuilder();
			signText.append("appID=").append(""+PeldaDexSDK.getInstance().getAppID());
			signText.append("channelID=").append(PeldaDexSDK.getInstance().getCurrChannel());
			signText.append("extension=").append(extension);
			signText.append(PeldaDexSDK.getInstance().getAppKey());

			String sign = EncryptUtils.md5(signText.toString()).toLowerCase();

			map.put("sign", sign);

			JSONObject result = PeldaDexHttpUtils.sendV3Post(PathConstants.getInstance().getAuthUrl(), map);

			if (result != null) {
				Log.d("PeldaDexSDK", "The sign is " + sign + " The auth result state is " + result.optInt("state"));
			}

			UToken token = UToken.parseAuthResult(result);
			if (token != null) {
				try{
					// The extension is also read as JSON to copy its "token" field into the user's
					// session. A non-JSON extension is caught, and the token is returned with the
					// session left unset.
					JSONObject json = new JSONObject(extension);
					token.setSdkUserSession(json.optString("token"));
				} catch (Throwable e){
					e.printStackTrace();
				}

				// Extra token data is parsed only from a successful result.
				if(token.isSuc()){
					XmToken.parse(result);
				}
			}
			return token;
		} catch (Exception e) {
			Log.e("PeldaDexSDK", "xmgameserver auth exception.", e);
			e.printStackTrace();
		}
		// Reached only when an exception was caught. A UToken built from -1 is returned instead of
		// null.
		return new UToken(-1);
	}

	/**
	 * 获取连续订阅的类型订单。
	 *
	 * @param params pay params
	 * @return order
	 */
	public static UOrder getSubscribeOrder(PayParams params) {
		// Subscriptions use the same order request as one-off purchases.
		return getOrder(params);
	}

	/**
	 * 获取取消连续订阅的类型订单。
	 *
	 * @param params params
	 * @return order
	 */
	public static UOrder getUnsubscribeOrder(Map<String, String> params) {
		String url = "";
		HashMap<String, String > p = new HashMap<>();
		String result = PeldaDexHttpUtils.httpPost(url, p);

		Log.d("PeldaDexSDK", "The order result is " + result);
		return parseOrderResult(result);
	}

	/**
	 * 基础类型订单获取
	 *
	 * @param params pay params
	 * @return order
	 */
	public static UOrder getOrder(PayParams params) {
		try {
			UToken ut = PeldaDexSDK.getInstance().getUToken();
			// Without a token the order is refused unless the game is in single-game mode, where
			// userID is sent as "0".
			if (ut == null && !PeldaDexSDK.getInstance().isSingleGame()) {
				Log.e("PeldaDexSDK", "The user not logined. the token is null");
				return null;
			}
			// Converts the price to hundredths through its decimal string so that binary error
			// cannot truncate it. For example, 0.29 gives 29, whereas 0.29 * 100 in double is
			// 28.999999999999996 and would truncate to 28.
			int price = new BigDecimal(Double.toString(params.getPrice())).multiply(
					new BigDecimal(Integer.toString(100))).intValue();

			Map<String, String> p = new HashMap<>();
			p.put("userID", ut == null ? "0" : ("" + ut.getUserID()));
			p.put("productID", params.getProductId());
			p.put("productName", params.getProductName());
			p.put("productDesc", params.getProductDesc());
			p.put("money", "" + price);
			p.put("currency", params.getCurrencyType());
			p.put("roleID", "" + params.getRoleId());
			p.put("roleName", params.getRoleName());
			p.put("roleLevel", "" + params.getRoleLevel());
			p.put("serverID", params.getServerId());
			p.put("serverName", params.getServerName());
			p.put("extension", params.getExtension());
			p.put("notifyUrl", params.getPayNotifyUrl());
			p.put("gameOrderId", params.getGameOrderId());

			// Device fields are sent but are not part of the signature.
			DeviceUtils.deviceStamp(p);
			p.put("channelID", "" + PeldaDexSDK.getInstance().getCurrChannel());
			// appID and subChannelID are sent only in single-game mode, matching the extra fields
			// generateSign adds in that mode.
			if (PeldaDexSDK.getInstance().isSingleGame()) {
				p.put("appID", ""+PeldaDexSDK.getInstance().getAppID());
				p.put("subChannelID", ""+PeldaDexSDK.getInstance().getSubChannel());
			}

			p.put("signType", "md5");
			// generateSign recomputes the same hundredths price, so "money" and the signed amount
			// agree.
			p.put("sign", generateSign(ut, params, PeldaDexSDK.getInstance().getCurrChannel()));
			p.put("sdkVersionCode", PeldaDexSDK.getInstance().getSDKVersionCode());

			JSONObject result = PeldaDexHttpUtils.sendV3Post(PathConstants.getInstance().getOrderCreatedUrl(), p);

			Log.d("PeldaDexSDK", "The order result is " + result);
			return parseOrderResult(result == null ? null : result.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, which yields no order.
		return null;
	}

	/**
	 * 通知服务器支付完成
	 *
	 * @param params pay params
	 * @return boolean are ok?
	 */
	@SuppressLint("DefaultLocale")
	public static boolean completePay(PayParams params) {
        // Null params give false without any request.
        if (params == null) {
            return false;
        }
		try {
            // The nanoTime string is both sent and signed as "t", so each call's signature
            // differs.
            String t = "" + System.nanoTime();

            Map<String, String> map = new HashMap<>();
            map.put("appID", ""+PeldaDexSDK.getInstance().getAppID());
            map.put("channelID", ""+PeldaDexSDK.getInstance().getCurrChannel());
			map.put("orderID", params.getOrderID());
			// A null channel order id is sent and signed as an empty string, which keeps the map
			// and the signature consistent.
			map.put("channelOrderID", params.getChannelOrderID()==null ? "":params.getChannelOrderID());
            DeviceUtils.deviceStamp(map);
			map.put("t", t);

			// The signed text is appID, channelID, orderID, channelOrderID and t as name=value
			// pairs with no separators, then the app key. Device fields are left out.
			StringBuilder s = new StringBuilder();
			s.append("appID=").append(""+PeldaDexSDK.getInstance().getAppID());
			s.append("channelID=").append(PeldaDexSDK.getInstance().getCurrChannel());
			s.append("orderID=").append(params.getOrderID());
			s.append("channelOrderID=").append(params.getChannelOrderID()==null ? "":params.getChannelOrderID());
			s.append("t=").append(t);
			s.append(PeldaDexSDK.getInstance().getAppKey());

			String sign = EncryptUtils.md5(s.toString()).toLowerCase();

			map.put("sign", sign);

            String result = PeldaDexHttpUtils.httpGet(PathConstants.getInstance().getOrderCompletedUrl(), map);

			Log.d("PeldaDexSDK", "completePay the sign is " + sign + " The http get result is " + result);
            // Only a body equal to SUCCESS, ignoring case, counts as success. Any other reply, or
            // an exception, gives false.
            return "SUCCESS".equalsIgnoreCase(result);
		} catch (Exception e) {
			Log.e("PeldaDexSDK", "xmgameserver completePay exception.", e);
			e.printStackTrace();
		}
        return false;
	}

	/**
	 * Builds the order signature from name=value pairs joined by "&" in a fixed order, with null
	 * text fields written as empty strings. notifyUrl is added only when non-empty, and appID,
	 * channelID and subChannelID (the last only when above 0) only in single-game mode. A final
	 * channelID pair from the argument is always added, so single-game text carries channelID
	 * twice. The app key is appended with no separator, the whole text is URL-encoded as UTF-8,
	 * and the lowercase MD5 of that is returned.
	 */
	@SuppressLint("DefaultLocale")
	private static String generateSign(UToken ut, PayParams params, int channelId) throws UnsupportedEncodingException {
		int price = new BigDecimal(Double.toString(params.getPrice())).multiply(
				new BigDecimal(Integer.toString(100))).intValue();
		StringBuilder sign = new StringBuilder();

		// A missing user is signed as 0, matching the "0" userID that getOrder sends.
		sign.append("userID").append('=').append((ut == null) ? 0 : ut.getUserID()).append('&');
		sign.append("productID").append('=').append((params.getProductId() == null) ? "" : params.getProductId()).append('&');
		sign.append("productName").append('=').append((params.getProductName() == null) ? "" : params.getProductName()).append('&');
		sign.append("productDesc").append('=').append((params.getProductDesc() == null) ? "" : params.getProductDesc()).append('&');
		sign.append("money").append('=').append(price).append('&');
		sign.append("roleID").append('=').append((params.getRoleId() == null) ? "" : params.getRoleId()).append('&');
		sign.append("roleName").append('=').append((params.getRoleName() == null) ? "" : params.getRoleName()).append('&');
		sign.append("roleLevel").append('=').append(params.getRoleLevel()).append('&');
		sign.append("serverID").append('=').append((params.getServerId() == null) ? "" : params.getServerId()).append('&');
		sign.append("serverName").append('=').append((params.getServerName() == null) ? "" : params.getServerName()).append('&');
		sign.append("extension").append('=').append((params.getExtension() == null) ? "" : params.getExtension());
		if (!TextUtils.isEmpty(params.getPayNotifyUrl())) {
			sign.append("&notifyUrl").append('=').append(params.getPayNotifyUrl());
		}

		if (PeldaDexSDK.getInstance().isSingleGame()) {
			sign.append("&appID").append('=').append(""+PeldaDexSDK.getInstance().getAppID());
			sign.append("&channelID").append('=').append("" + PeldaDexSDK.getInstance().getCurrChannel());
			if(PeldaDexSDK.getInstance().getSubChannel() > 0){
				sign.append("&subChannelID").append('=').append("" + PeldaDexSDK.getInstance().getSubChannel());
			}
		}

		sign.append("&channelID").append('=').append(channelId);

		// Encoding happens before hashing, so a space in a product name enters the hash as "+".
		String en = URLEncoder.encode(sign.append(PeldaDexSDK.getInstance().getAppKey()).toString(), "UTF-8");

		sign = new StringBuilder(EncryptUtils.md5(en).toLowerCase());
		Log.d("PeldaDexSDK", "The getOrderID sign is " + sign);

		return sign.toString();
	}

	/**
	 * Reads the state first. Any state other than 1 returns a UOrder holding only that state. On
	 * state 1, orderID, dataCenter, extension and channelSDKExtension fill the order. Text that
	 * fails to parse, or lacks an integer state, returns null.
	 */
	private static UOrder parseOrderResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			int state = json.getInt("state");
			if (state != 1) {
				Log.d("PeldaDexSDK", "get order failed. the state is " + state);
				return new UOrder(state);
			}

			String orderID = JsonParseUtil.getString(json, "orderID");
			String dataCenter = JsonParseUtil.getString(json, "dataCenter");
			String extension = JsonParseUtil.getString(json, "extension");
			String cSDKExt = JsonParseUtil.getString(json, "channelSDKExtension");
			UOrder uorder = new UOrder(orderID, extension, cSDKExt);
			uorder.setDataCenter(dataCenter);
			uorder.setState(state);
			return uorder;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 提交角色信息
	 *
	 * @param roleId roleId
	 * @param roleName roleName
	 * @param serverId serverId
	 * @param serverName serverName
	 * @param roleLevel roleLevel
	 */
	public static void submitGameRoleProfile(final String roleId, final String roleName, String serverId, String serverName, String roleLevel) {
		// Same login rule as getOrder: a missing token is allowed only in single-game mode.
		UToken ut = PeldaDexSDK.getInstance().getUToken();
		if (ut == null && !PeldaDexSDK.getInstance().isSingleGame()) {
			Log.e("PeldaDexSDK", "The user not logined. the token is null");
			return;
		}

		final Map<String, String> p = new HashMap<>();
		p.put("userID", ut == null ? "0" : ("" + ut.getUserID()));
		p.put("channelID", ""+PeldaDexSDK.getInstance().getCurrChannel());//渠道id
		p.put("appID", ""+PeldaDexSDK.getInstance().getAppID());
		// A null channel config id is sent as the text "null" because of the string concatenation.
		p.put("channelConfigDescId", ""+PeldaDexSDK.getInstance().getChannelConfigDescId());
		p.put("token", ut == null ? "" : ""+ut.getToken());
		p.put("subChannelID", ""+PeldaDexSDK.getInstance().getSubChannel());
		p.put("roleId", ""+roleId);
		p.put("roleName", roleName);
		p.put("roleLevel", roleLevel);
		p.put("serverId", serverId);
		p.put("serverName", serverName);

		final String url = PathConstants.getInstance().getAddGameRoleInfoUrl();
		// Returns at once. The request runs on the pool, and its outcome only reaches the log.
		PeldaDexUtils.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				String result = PeldaDexHttpUtils.httpGet(url, p, true);
				if (!TextUtils.isEmpty(result)) {
					// A reply that is not valid JSON keeps -1 and logs FAILED. An empty reply logs
					// nothing.
					int state = -1;
					try {
						JSONObject json = new JSONObject(result);
						state = json.optInt("state");
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.i("PeldaDexSDK", "submitGameRoleProfile -> ["+(state == 1 ? "SUCCESS":"FAILED")+"]");
				}
			}
		});
		
	}

}
