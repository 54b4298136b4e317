/*
 * Reads and writes string values in one private SharedPreferences file shared by all keys. Writes
 * use apply(), which updates memory at once and saves to disk in the background.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 平台账号数据 (账号, uid, token) 的本地保存
 */
public class PreferencesUtils {

    private static final String PREFS_NAME = "platform_sdk_prefs";

    /**
     * 没有保存过时返回""
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // A later getString sees the new value straight away, even before the disk write finishes.
        getPreferences(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
