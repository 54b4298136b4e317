package com.peldadex.sdk.utils;

import android.content.Context;

import com.xiaomi.mgp.sdk.plugins.protection.hb.NetworkUtils;

public class NetWorkUtil {

    /**
     * "NONE", "WIFI", "4G", "3G" or "2G"; the channel SDK already classifies the active network this
     * way, so both device reports use the same values.
     */
    public static String getAPNType(Context context) {
        // Delegates to the channel SDK; its values pass through unchanged.
        return NetworkUtils.getAPNType(context);
    }
}
