/*
 * Mutable holder filled by Connection: doPost sets mStatus and mContent from the HTTP exchange,
 * and execute later writes mApiCode, mResponseJson and errorMsg from the parsed body. The fields
 * are package-private, so Connection writes them directly.
 */
package com.xiaomi.mgp.sdk.utils.net;

import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import org.json.JSONObject;

public class RequestResult {

	NetworkSuccessStatus mStatus;
	String mContent;
	int responseCode = -1;
	//网络请求成功，业务结果
	int mApiCode;
	JSONObject mResponseJson;
	String errorMsg;

	public NetworkSuccessStatus getStatus() {
		return mStatus;
	}

	public String getContent() {
		return mContent;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public int getmApiCode() {
		return mApiCode;
	}

	public void setmApiCode(int mApiCode) {
		this.mApiCode = mApiCode;
	}

	public JSONObject getmResponseJson() {
		return mResponseJson;
	}

	public void setmResponseJson(JSONObject mResponseJson) {
		this.mResponseJson = mResponseJson;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public String toString() {
		return "RequestResult{" +
				"mStatus=" + mStatus +
				", mContent='" + mContent + '\'' +
				", responseCode=" + responseCode +
				", mApiCode=" + mApiCode +
				", mResponseJson=" + mResponseJson +
				", errorMsg='" + errorMsg + '\'' +
				'}';
	}
}
