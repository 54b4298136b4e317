/*
 * Reads configuration files from the app's assets. A properties file becomes a map of trimmed keys
 * and values, and a JSON file becomes a JSONObject. The two paths fail differently: a missing or
 * unreadable properties file only prints the error and yields an empty map. In the JSON path, any
 * read or parse error is rethrown as a RuntimeException naming the file.
 */
package com.peldadex.sdk.report;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Assets 读取器
 */
public class ReporterAssetsUtils {
    /**
     * 读取 Assets 目录下的 "XXX.properties" 文件
     */
    public static Map<String, String> obtainAssetsConfigs(Context context, String filePath) {
        // Never null: on an IOException this is an empty Properties, so the loop below runs zero
        // times and an empty map is returned.
        Properties properties = loadAssetsProperties(context, filePath);
        Map<String, String> map = new HashMap<>();

        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            String key = entry.getKey().toString().trim();
            String value = entry.getValue().toString().trim();
            // Keys that differ only in surrounding spaces trim to the same key. The first one met
            // in the Properties iteration order is kept, and later ones are dropped.
            if (!map.containsKey(key)) {
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * 读取 Assets 目录下的 "XXX.properties" 文件
     */
    private static Properties loadAssetsProperties(Context context, String filePath) {
        Properties properties = new Properties();

        try (InputStream inputStream = context.getAssets().open(filePath)) {
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return properties;
    }

    /**
     * 将 JSON 格式的插件配置文件 (json)转换为 JSONObject
     */
    public static JSONObject obtainAssetsPlugin(Context context, String filePath) {
        InputStream is = null;
        BufferedReader br = null;

        StringBuffer sb = new StringBuffer();
        String line = null;
        /**
         * 获得 AssetMananger
         */
        try {
            is = context.getAssets().open(filePath);
            br = new BufferedReader(new InputStreamReader(is));
            // readLine strips line ends and the lines are appended with no separator, so the whole
            // file is parsed as one line of text.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so a missing or unreadable plugin file stops the caller, unlike the
            // properties path, which carries on with an empty map.
            throw new RuntimeException(filePath + " file init failed");
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (is != null) {
                    is.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // An empty file gives an empty string, which JSONObject rejects, so it also ends in
            // the RuntimeException below.
            return new JSONObject(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(filePath + " file init failed");
        }
    }
}
