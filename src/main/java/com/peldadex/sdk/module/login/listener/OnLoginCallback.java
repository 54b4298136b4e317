/*
 * Receives a login outcome; each method carries the login type that produced it.
 */
package com.peldadex.sdk.module.login.listener;

import org.json.JSONObject;

public interface OnLoginCallback {
	void onLoginSuccess(int loginType, JSONObject params, String msg);

	void onLoginFailed(int loginType, String msg, String extra);

	void onLoginCancel(int loginType, String msg);
}
