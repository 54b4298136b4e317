package com.peldadex.sdk.utils;

import android.content.Context;

/**
 * Small key/value store for data that must outlive the process, such as pending single-game orders.
 */
public class StoreUtils {

    private static final String STORE_NAME = "peldadex_sdk_store";

    public static String getString(Context context, String key) {
        // A missing key reads as "", so a stored empty value cannot be told apart from no value.
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply() writes to disk in the background, but the new value is visible to reads at once.
        context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
