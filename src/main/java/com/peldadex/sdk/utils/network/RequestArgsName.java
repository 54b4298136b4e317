/*
 * Holds the parameter names used as keys in request data: app id, data, timestamp, nonce,
 * signature, SDK version and token.
 */
package com.peldadex.sdk.utils.network;

public class RequestArgsName {

	public static final String APPID = "appid";
	public static final String DATA = "data";
	public static final String TIMESTAME = "timestamp";
	public static final String NONCE = "nonce";
	public static final String SIGN = "sign";
	public static final String SDKVERSION = "sdkVersion";
	public static final String TOKEN = "token";
	
}
