/*
 * Keeps one process-wide CnConfigs, fills it from the config endpoint on a background thread, and
 * answers privacy, real-name, minor-guardian and time queries from it combined with
 * SharedPreferences values. initConfigs must run before any query method, because mConfigs is null
 * until then. Until the request finishes, queries see the constructor defaults.
 * updatePrivacyStatus reports privacy acceptance to the server and stops after two successful
 * reports, counted in preferences across launches.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannel;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.utils.DeviceHelper;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CnConfigsManager {
	
	
	private static CnConfigsManager mInstance;

	private CnConfigs mConfigs;
	
	/**
	 * 隐私协议更新尝试上传次数. 仅限上传成功时增加并保存.
	 */
	private static int privacyCounter;
	
	
	public static CnConfigsManager getInstance() {
		if(mInstance == null) {
			mInstance = new CnConfigsManager();
		}
		return mInstance;
	}
	
	public void initConfigs() {
		// A new CnConfigs on each call drops earlier data, so calling this again refetches instead
		// of appending duplicates.
		mConfigs = new CnConfigs();
		getData();
	}

	private void getData() {
		long appId = MiGameSdk.getInstance().getAppId();
		final JSONObject params = new JSONObject();
		try {
			params.put("appid", appId);
			params.put("sdkVersion", "1.7.6.1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkUtils.getThreadPool().submit(new Runnable() {

			@Override
			public void run() {
				// The blocking post runs on a pool thread; an empty or null result only logs,
				// leaving mConfigs at its defaults.
				String result = HttpSender.httpSyncPost(UrlPath.getInstance().fetchConfigs(), params);
				if(TextUtils.isEmpty(result)) {
					Log.e("MiGameSDK", "配置数据获取失败");
					return;
				}
				
				try {
					JSONObject data = new JSONObject(result);
					// Fills the same mConfigs object the query methods read, so parsed values show
					// up in them without a further call.
					mConfigs.parseData(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void browsePrivacyH5(Context context) {
		Intent intent = new Intent(context, WebviewActivity.class);
		intent.putExtra("url", UrlPath.getInstance().getPrivacyDetailsPage());
		context.startActivity(intent);
	}
	
	/**
	 * 上传隐私协议接受情况。
	 * 升级隐私协议上传最多2次, false 不上传.
	 * @param isOk true 升级成功，false 升级失败
	 */
	public void updatePrivacyStatus(final boolean isOk) {
		if(!isOk) {//升级失败情况下不需要上传状态
			return;
		}
		//最多上传成功2次
		CnConfigsManager.privacyCounter = SharedPreferencesUtil.getInstance().getInt("privacy_update_count", 0);
		if(CnConfigsManager.privacyCounter >= 2) {
			return;
		}
		
		long userId = 0;
		String serverToken = "";
		MiToken token = MiToken.getInstance();
		// Without a token, userId stays 0 and serverToken stays empty, and both are then left out
		// of params.
		if (token != null) {
			userId = token.getUserId();
			serverToken = token.getServerToken();
		}
		
		long appId = MiGameSdk.getInstance().getAppId();
		final int type;
		if(isOk) {
			type = 1;
		} else {
			type = 2;
		}
		final JSONObject params = new JSONObject();
		try {
			if(userId != 0) {
				params.put("userId", userId);
			}
			if(!TextUtils.isEmpty(serverToken)) {
				params.put("token", serverToken==null?"":serverToken);
			}
			params.put("appid", appId);
			params.put("collectAuthorization", type);
			DeviceHelper.deviceStamp(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("MiGameSDK", "appid=" + appId + ", collectAuthorization=" + type);
		
		SdkUtils.getThreadPool().submit(new Runnable() {

			@Override
			public void run() {
				int code = HttpSender.syncPostForResult(UrlPath.getInstance().reportPrivacyUrl(), params).getmApiCode();
				// Only API code 1 counts as success; the counter rises only then, so a failed
				// upload does not use up one of the two allowed, and nothing retries it.
				if(code == 1) {
					Log.e("MiGameSDK", "update privacy success");
					//本次尝试成功，递增计数器值
					CnConfigsManager.privacyCounter += 1;
					SharedPreferencesUtil.getInstance().saveInt("privacy_update_count", CnConfigsManager.privacyCounter);
				}
			}
		});
	}
	
	/**
	 * 获取当前时间，优先返回服务器时间.
	 * @return 当前时间
	 */
	public long getCurrentTime() {
		long now = mConfigs.getServerNowTime();
		// 0 means the config is not parsed yet or had no serverNowTime, so the device clock is
		// used; the stored server value never advances and returns the same moment on each call.
		if(now == 0) {
			now = System.currentTimeMillis();
		}
		return now;
	}
	
	/**
	 * 是否接受合法隐私协议
	 * @return true: 是
	 */
	public boolean isPrivacyAccepted() {
		return SharedPreferencesUtil.getInstance().getBoolean("privacy_accept_state", false);
	}
	
	/**
	 * 是否展示实名弹窗
	 * @return true: 展示
	 */
	public boolean isRealnameNeeded() {
		if(mConfigs.isRealnameNotifyConfig()) {
			// The server flag must be on first; then the stored preference decides, and it
			// defaults to true when nothing was saved.
			return SharedPreferencesUtil.getInstance().getBoolean("realname_notify_state", true);
		} else {
			return false;
		}
	}
	

	/**
	 * 是否需要监护
	 * @return true: 需要
	 */
	public boolean isMinorGuardianNeeded() {
		if(mConfigs.isMinorGuardianConfig()) {
			// Same rule as the real-name check: the preference is read only when the server
			// enabled the minor reminder, and it defaults to true.
			return SharedPreferencesUtil.getInstance().getBoolean("minor_guardian_state", true);
		} else {
			return false;
		}
	}
	
	public List<MiChannel> getMobileChannels() {
		// Returns the live list inside the current CnConfigs, which stays empty until the config
		// fetch has been parsed.
		return mConfigs.getMobileChannels();
	}
	
	public List<Integer> getBindTipIntervals() {
		return mConfigs.getBindTipIntervals();
	}
	
	public Map<String, JSONObject> getDialogTips() {
		return mConfigs.getDialogConfigTips();
	}
	
}
