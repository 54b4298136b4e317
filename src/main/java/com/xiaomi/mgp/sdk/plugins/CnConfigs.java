/*
 * Holds the switches and lists from the server configuration response, starting from the defaults
 * set in the constructor and filled in by parseData. parseData only appends entries and only turns
 * the notify flags on, so it expects a fresh instance; a second call on the same object adds
 * duplicates. The getters return the internal list and map themselves, so callers see later
 * changes and can modify them.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.text.TextUtils;

import com.xiaomi.mgp.sdk.plugins.helper.MiChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CN地区配置数据类
 */
public class CnConfigs implements Serializable {

	/**
	 * Final and assigned only in the constructor, so it is always true; parseData reads no field
	 * for it.
	 */
	private final boolean isPrivacyRequestConfig;
	
	private boolean isRealnameNotifyConfig;
	
	private boolean isMinorGuardianConfig;
	
	private final List<MiChannel> mobileChannels;
	
	private final List<Integer> bindTipIntervals;
	
	/**
	 * parseData writes only the keys "rn_verifyTip", "rn_declineTip", "minor_verifyTip" and
	 * "minor_declineTip".
	 */
	private final Map<String, JSONObject> dialogConfigTips;
	
	/**
	 * Stays 0 until parsed, and optLong also gives 0 when the field is absent.
	 */
	private long serverNowTime;
	
	
	public CnConfigs() {
		//隐私协议提交请求开关
		isPrivacyRequestConfig = true;
		//实名提醒开关
		isRealnameNotifyConfig = false;
		//未成年人提醒开关
		isMinorGuardianConfig = false;
		
		mobileChannels = new ArrayList<MiChannel>();
		bindTipIntervals = new ArrayList<Integer>();
		dialogConfigTips = new HashMap<String, JSONObject>();
	}
	
	public void parseData(JSONObject data) {
		
		if(data == null) return;
		try {
			// All sections share one try block, so an exception at any step skips the remaining
			// sections but keeps what was already stored.
			serverNowTime = data.optLong("serverNowTime");
			//login类型
			JSONArray loginConfigs = data.optJSONArray("loginConfig");
			if(loginConfigs != null) {
				for (int i = 0; i < loginConfigs.length(); i++) {
					JSONObject loginConfig = loginConfigs.optJSONObject(i);
					// optJSONObject returns null for an entry that is not an object, and that null
					// is passed to MiChannel as is.
					MiChannel mobilePlugin = new MiChannel("LOGIN_TYPES", loginConfig);
					mobileChannels.add(mobilePlugin);
				}
			}
			
			//游客绑定间隔
			JSONArray bindTipConfigs = data.optJSONArray("touristBindTip");
			if(bindTipConfigs != null) {
				for (int i = 0; i <bindTipConfigs.length(); i++) {
					JSONObject bindTipConfig = bindTipConfigs.optJSONObject(i);
					// A non-object entry leaves bindTipConfig null, so this line throws and the
					// outer catch ends parsing here; a missing "tipMinute" adds 0.
					int bindTipInterval = bindTipConfig.optInt("tipMinute");
					bindTipIntervals.add(bindTipInterval);
				}
			}
			
			//特殊开关
			JSONArray notifyConfigs = data.optJSONArray("privacyPopup");
			if(notifyConfigs != null) {
				for (int i = 0; i < notifyConfigs.length(); i++) {
					String notifyConfig = notifyConfigs.optString(i);
					// Entries are matched exactly: "init" enables the real-name reminder,
					// "14thyoung" the minor reminder, and any other string is ignored.
					if(TextUtils.equals("init", notifyConfig)) {
						//实名提醒
						isRealnameNotifyConfig = true;
					}
					
					if(TextUtils.equals("14thyoung", notifyConfig)) {
						//未成年人提醒
						isMinorGuardianConfig = true;
					}
				}
			}
			
			//实名信息提醒
			JSONArray realNameConfigs = data.optJSONArray("realNameTip");
			// At least two entries are needed: index 0 becomes the verify tip and index 1 the
			// decline tip; extra entries are ignored, and with fewer than two nothing is stored.
			if(realNameConfigs != null && realNameConfigs.length() >= 2) {
				JSONObject verifyTip = realNameConfigs.optJSONObject(0);
				JSONObject declineTip = realNameConfigs.optJSONObject(1);
				dialogConfigTips.put("rn_verifyTip", verifyTip);
				dialogConfigTips.put("rn_declineTip", declineTip);
			}
			
			JSONArray minorGuardianConfigs = data.optJSONArray("fourteenYoungTip");
			if(minorGuardianConfigs != null && minorGuardianConfigs.length() >= 2) {
				JSONObject verifyTip = minorGuardianConfigs.optJSONObject(0);
				JSONObject declineTip = minorGuardianConfigs.optJSONObject(1);
				dialogConfigTips.put("minor_verifyTip", verifyTip);
				dialogConfigTips.put("minor_declineTip", declineTip);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the serverNowTime
	 */
	public long getServerNowTime() {
		return serverNowTime;
	}

	/**
	 * @return the isPrivacyRequestConfig
	 */
	public boolean isPrivacyRequestConfig() {
		return isPrivacyRequestConfig;
	}

	/**
	 * @return the isRealnameNotifyConfig
	 */
	public boolean isRealnameNotifyConfig() {
		return isRealnameNotifyConfig;
	}

	/**
	 * @return the isMinorGuardianConfig
	 */
	public boolean isMinorGuardianConfig() {
		return isMinorGuardianConfig;
	}

	/**
	 * @return the mobileChannels
	 */
	public List<MiChannel> getMobileChannels() {
		return mobileChannels;
	}

	/**
	 * @return the bindTipIntervals
	 */
	public List<Integer> getBindTipIntervals() {
		return bindTipIntervals;
	}

	/**
	 * @return the dialogConfigTips
	 */
	public Map<String, JSONObject> getDialogConfigTips() {
		return dialogConfigTips;
	}
}
