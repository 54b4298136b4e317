/*
 * Receives results of verify-code, phone-check and web-browse requests, each with a numeric result
 * code.
 */
package com.peldadex.sdk.module.login.listener;

import org.json.JSONObject;

public interface OnRequestListener {
	void onVerifyCodeFinished(int code, JSONObject data, String msg);

	void onCheckPhoneFinished(int code, JSONObject data, String msg);

	void onBrowseWebFinished(int code, String msg);
}
