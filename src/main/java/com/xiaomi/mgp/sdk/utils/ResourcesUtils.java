/*
 * Looks up string text and drawable ids by resource name through ResourceHelper, building the
 * drawable lookup key as "R.drawable." plus the given name.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;

public class ResourcesUtils {

    /**
     * 查找 R.string.name 对应的字符串
     */
    public static String getString(Context context, String name) {
        return ResourceHelper.getString(context, name);
    }

    /**
     * 查找 R.drawable.name 的资源id, 不存在时为0
     */
    public static int getDrawableId(Context context, String name) {
        return ResourceHelper.getIdentifier(context, "R.drawable." + name);
    }
}
