/*
 * Holds the parameter names for request fields: payload, signature, SDK version, timestamp, nonce,
 * app id and token.
 */
package com.xiaomi.mgp.sdk.constants;

public class RequestArgsName {

    public final static String DATA = "data";
    
    public final static String SIGN = "sign";
    
    public final static String SDKVERSION = "sdkVersion";
    
    public final static String TIMESTAME = "timestamp";
    
    public final static String NONCE = "nonce";
    
    public final static String APPID = "appid";

    public final static String TOKEN = "token";
}
