/*
 * Opens web pages for real-name information in WebviewActivity, and gates the management page
 * behind a server check. The guard and notice pages open directly from a configured URL. The
 * management page first reads the stored login state and channel and rejects visitor or logged-out
 * users. Otherwise it signs a request carrying appid, userId and token and posts it to the
 * real-name query URL. A real-name, non-test user gets the page with a cookie map built from the
 * first entry of realnameList; every other outcome shows a toast, and failures also send the
 * protection broadcast.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.net.LogUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealnameManager {

	/**
	 * Lazy singleton: the nested Holder class is initialised only on the first call here, and JVM
	 * class initialisation guarantees exactly one instance even with concurrent callers.
	 */
	public static RealnameManager getInstance() {
		return Holder.INSTANCE;
	}

	private static class Holder{

		private static final RealnameManager INSTANCE = new RealnameManager();
	}

	/**
	 * 实名制守护说明
	 */
	public void openRealnameGuardPage(Activity context) {
		// The target URL travels in the "url" extra; the management page below uses the same extra
		// plus a "cookie" extra.
		Intent intent = new Intent(context,WebviewActivity.class);
		intent.putExtra("url", UrlPath.getInstance().getRealnameGuardPage());
		context.startActivity(intent);
	}

	public void openRealnameNoticePage(Activity context) {
		Intent intent = new Intent(context,WebviewActivity.class);
		intent.putExtra("url", UrlPath.getInstance().getRealnameNoticePage());
		context.startActivity(intent);
	}

	/**
	 * 打开实名制管理页面
	 */
	public void openRealnameManagementPage(final Activity context) {
		// A channelId of -1 means none is stored, so a logged-out user, a missing channel or a
		// visitor channel stops here before any network call, with a toast and the same protection
		// broadcast the failure path sends.
		int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
		boolean isLogin = SharedPreferencesUtil.getInstance()
			.getBoolean("isLogin", false);

		if(!isLogin || channelId == -1 || Constants.isVisitor(channelId)){
			Toast.makeText(context,"游客账户不支持实名制查看,请绑定账号后再试",Toast.LENGTH_SHORT).show();
			ProtectionManager.getInstance().sendProtectionBroadcast();
			return;
		}

		// userId falls back to 0 when nothing is stored; token is read with no default.
		final long appid = MiGameSdk.getInstance().getAppId();
		final long userId = SharedPreferencesUtil.getInstance()
			.getLong("userId", 0);
		String token = SharedPreferencesUtil.getInstance().getString("token");

		JSONObject params = new JSONObject();
		try {
			params.put("appid", appid);
			params.put("userId", userId);
			params.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after all three fields are set, so the signing step sees the complete request.
		SignUtils.encStr(params);

		HttpSender.sendSynPost(UrlPath.getInstance().queryUserRealnameUrl(), params, new HttpListener() {
			@Override
			public void onSuccess(int code, JSONObject response, String message) {
				// 打开webview 页面
				boolean realnameUser = response.optBoolean("realnameUser");
				boolean testUser = response.optBoolean("testUser");
				//采用第一个实名信息
				if(realnameUser && !testUser){
					JSONArray realnameList = response.optJSONArray("realnameList");
					JSONObject realnameJson = realnameList.optJSONObject(0);
					HashMap cookie = new HashMap<String,String>();
					cookie.put("appId",String.valueOf(appid));
					cookie.put("userId",String.valueOf(userId));
					cookie.put("certificate",String.valueOf(realnameJson.optInt("type")));
					cookie.put("name",realnameJson.optString("realname"));
					cookie.put("certifino",realnameJson.optString("idNumber"));
					// The adult flag is inverted into isChild: adult true gives "0", adult false
					// or absent gives "1".
					cookie.put("isChild",String.valueOf(realnameJson.optBoolean("adult") ? 0 : 1));
					cookie.put("regStatus",String.valueOf(realnameJson.optInt("regStatus")));
					LogUtil.printJson("RM - Cookie", cookie.toString());
					Intent intent = new Intent(context, WebviewActivity.class);
					intent.putExtra("url", UrlPath.getInstance().getRealnameManagementPage());
					intent.putExtra("cookie", cookie);
					context.startActivity(intent);
				}else{
					Toast.makeText(context,"无法查看实名制信息,请检查是否实名",Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailed(int code, String message) {
				// Codes 2008, 2009 and 2010 show the localised refresh-token-expired string from
				// resources; any other code shows the generic retry message.
				if (code == 2009
					|| code == 2008
					|| code == 2010) {
					String refreshTokenExpire = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
					Toast.makeText(context, refreshTokenExpire, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context,"获取实名制信息失败,请重试",Toast.LENGTH_SHORT).show();
				}

				// Sent on every failure, whichever toast was shown.
				ProtectionManager.getInstance().sendProtectionBroadcast();
			}
		});
	}



}
