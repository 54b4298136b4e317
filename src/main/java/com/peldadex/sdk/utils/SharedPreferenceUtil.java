package com.peldadex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file. getString gives "" for a missing key: the request builders compare
 * the cached session with "" directly.
 */
public class SharedPreferenceUtil {

    private static final String SP_NAME = "peldadex_sdk_preferences";
    private static SharedPreferenceUtil mInstance;
    private final SharedPreferences mSp;

    private SharedPreferenceUtil(Context context) {
        // The application context is held so that the singleton never keeps an activity alive.
        mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that only one instance is ever created. Only the first caller's context is
     * used.
     */
    public static synchronized SharedPreferenceUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPreferenceUtil(context);
        }
        return mInstance;
    }

    public String getString(String key) {
        return mSp.getString(key, "");
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background; getBoolean sees the new value at once.
        mSp.edit().putBoolean(key, value).apply();
    }
}
