package com.peldadex.sdk.utils;

import android.text.TextUtils;

import com.peldadex.sdk.PeldaDexSDK;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signs: every entry except "sign" whose value is not empty, sorted by key, joined as
 * k1=v1&k2=v2 (plain values), followed directly by the secret, then lowercase MD5 hex.
 */
public class SignUtils {

    /** Login-mode V3 sign, keyed with the app key. */
    public static String encStr(JSONObject object) {
        return encStr(toMap(object), PeldaDexSDK.getInstance().getAppKey());
    }

    /** Token-mode V3 sign, keyed with the token's sign key; the app key when there is no token. */
    public static String encStrV3(JSONObject object) {
        XmToken token = XmToken.getInstance();
        // A token whose sign key is empty falls back to the app key, the same as having no token.
        String key = token != null && !TextUtils.isEmpty(token.getSignKey())
                ? token.getSignKey() : PeldaDexSDK.getInstance().getAppKey();
        return encStr(toMap(object), key);
    }

    public static String encStr(Map<String, String> params, String appKey) {
        // TreeMap orders keys by plain String comparison, so upper case sorts before lower case:
        // "B" comes before "a".
        Map<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Empty values are dropped, so a parameter set to "" signs the same as one left out.
            if (!"sign".equals(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                sorted.put(entry.getKey(), entry.getValue());
            }
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // A null key signs the joined pairs alone. For example, {b=2, a=1} with key "K" hashes
        // "a=1&b=2K".
        if (appKey != null) {
            builder.append(appKey);
        }
        return MD5.getMD5(builder.toString());
    }

    private static Map<String, String> toMap(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        if (object == null) {
            return map;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values are flattened to text first, so a nested object is signed as its JSON text
            // and a JSON null as "null".
            map.put(key, String.valueOf(object.opt(key)));
        }
        return map;
    }
}
