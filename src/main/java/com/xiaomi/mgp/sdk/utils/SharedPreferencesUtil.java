/*
 * Stores SDK values in one private preferences file, opened on the first getInstance call and
 * shared after that. The getters return the caller's default (null for strings) when a key is
 * absent. Every save uses apply, so a read in the same process sees the new value at once while
 * the disk write may still be pending.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mgp.sdk.MiGameSdk;

/**
 * SDK 本地数据存储, 使用 MiGameSdk 初始化时的 Context
 */
public class SharedPreferencesUtil {

    private static final String SP_NAME = "mi_game_sdk_data";

    private static SharedPreferencesUtil mInstance;

    private SharedPreferences mPreferences;

    private SharedPreferencesUtil(Context context) {
        // The application context is used because the singleton lives as long as the process and
        // must not keep an activity alive.
        mPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getInstance() {
        if (mInstance == null) {
            // The first call must come after MiGameSdk holds its application, because the
            // constructor calls getApplicationContext on that value.
            mInstance = new SharedPreferencesUtil(MiGameSdk.getInstance().getApplication());
        }
        return mInstance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    /**
     * 不存在时返回null
     */
    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public void saveBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void saveInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void saveLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void saveString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
