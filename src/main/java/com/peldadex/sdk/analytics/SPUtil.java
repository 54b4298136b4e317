/*
 * Lazily creates one SharedPreferences wrapper with double-checked locking on a volatile field. It
 * is built from Analytics.getContext, so Analytics.init must have run first. getUserId returns the
 * stored long user ID as text, or "" when it is missing, zero or negative.
 */
package com.peldadex.sdk.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static volatile SPUtil mInstance;
    private SharedPreferences mSp;

    public static SPUtil getInstance() {
        if (mInstance == null) {
            synchronized (SPUtil.class) {
                if (mInstance == null) {
                    mInstance = new SPUtil(Analytics.getContext(), "latin_box_test");
                }
            }
        }

        return mInstance;
    }

    private SPUtil(Context context, String file) {
        mSp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        if (mSp == null) {
            return "";
        }

        long userId = mSp.getLong("userId", 0);
        if (userId <= 0) {
            return "";
        } else {
            return String.valueOf(userId);
        }
    }
}
