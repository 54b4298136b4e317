package com.xiaomi.mgp.sdk.utils;

import android.content.Context;

import com.peldadex.sdk.report.ReporterAssetsUtils;

import java.util.Map;

/**
 * Assets 配置读取
 */
public class PropertiesUtils {

    /**
     * 读取 Assets 目录下的 "XXX.properties" 文件, 文件不存在时为空map
     */
    public static Map<String, String> obtainAssetsConfigs(Context context, String configs) {
        return ReporterAssetsUtils.obtainAssetsConfigs(context, configs);
    }

    /**
     * 读取 Assets 目录下的插件配置json文件, 文件不存在或不是json时抛出 RuntimeException
     */
    public static String obtainAssetsPlugin(Context context, String filePath) {
        // toString() hands back the plugin json as text, so callers must parse it again.
        return ReporterAssetsUtils.obtainAssetsPlugin(context, filePath).toString();
    }
}
