/*
 * Logs network text under one fixed tag, pretty-printed with a four-space indent when it parses as
 * JSON.
 */
package com.xiaomi.mgp.sdk.utils.net;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil {

    private static final int JSON_INDENT = 4;

    /**
     * 格式化输出json, 不是json时原样输出
     */
    public static void printJson(String tag, String json) {
        String message = json;
        try {
            // Only the first character picks the parser. Text with leading whitespace, or text
            // that starts with a bracket but fails to parse, is logged unchanged.
            if (json.startsWith("{")) {
                message = new JSONObject(json).toString(JSON_INDENT);
            } else if (json.startsWith("[")) {
                message = new JSONArray(json).toString(JSON_INDENT);
            }
        } catch (JSONException e) {
            message = json;
        }
        Log.d("MiGameSDK", tag + "\n" + message);
    }
}
