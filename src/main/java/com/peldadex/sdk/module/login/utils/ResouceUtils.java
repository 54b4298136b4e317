/*
 * Looks up resource IDs by name at run time. Each public helper fixes the resource type ("layout",
 * "id", "string", "drawable", "color", "style") and passes through to one private lookup against
 * the caller's own package. The login widgets rely on it to find their layouts and views without
 * compile-time R constants.
 */
package com.peldadex.sdk.module.login.utils;

import android.content.Context;

public class ResouceUtils {
    /**
     * 获取布局ID
     */
    public static int getLayoutId(Context context, String name) {
        return getResouceIdentifier(context, name, "layout");
    }

    /**
     * 获取控件ID
     */
    public static int getViewId(Context context, String name) {
        return getResouceIdentifier(context, name, "id");
    }

    /**
     * 获取字符串
     */
    public static String getString(Context context, String name) {
        // Resolves the ID first. If the name is unknown, the ID is 0 and Resources.getString
        // throws Resources.NotFoundException.
        return context.getResources().getString(getStringId(context, name));
    }

    /**
     * 获取字符串ID
     */
    public static int getStringId(Context context, String name) {
        return getResouceIdentifier(context, name, "string");
    }

    /**
     * 获取图片资源ID
     */
    public static int getDrawable(Context context, String name) {
        return getResouceIdentifier(context, name, "drawable");
    }

    /**
     * 获取色值资源ID
     */
    public static int getColorId(Context context, String name) {
        return getResouceIdentifier(context, name, "color");
    }

    /**
     * 获取样式ID
     */
    public static int getStyleId(Context context, String name) {
        return getResouceIdentifier(context, name, "style");
    }

    /**
     * 获取相应资源ID
     */
    private static int getResouceIdentifier(Context context, String name, String type) {
        // Resources.getIdentifier returns 0 when no resource of that name and type exists in
        // context.getPackageName(), so a result of 0 means the name was not found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
