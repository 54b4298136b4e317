package com.peldadex.sdk.utils;

import org.json.JSONObject;

/**
 * Null-safe readers: a null object, a missing key or a JSON null give "" or false.
 */
public class JsonParseUtil {

    public static String getString(JSONObject json, String key) {
        // isNull is true for a missing key and for a JSON null, so optString never returns the
        // text "null".
        if (json == null || key == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    public static boolean getBoolean(JSONObject json, String key) {
        if (json == null || key == null) {
            return false;
        }
        // optBoolean also accepts the strings "true" and "false"; anything else gives false.
        return json.optBoolean(key, false);
    }
}
