/*
 * Host-supplied network layer that MobileAgent forwards requests to; code and phone-check results
 * return through the given OnRequestListener, while browse requests take none.
 */
package com.peldadex.sdk.module.login.listener;

import org.json.JSONObject;

public interface RequestHelperCallback {
	void requestVerifyCode(String phone, String areaCode, OnRequestListener listener);

	void requestCheckPhone(String phone, String code, OnRequestListener listener);

	void requestBrowseWeb(String target, JSONObject params, int loginType);
}
