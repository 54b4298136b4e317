/*
 * Lazily created singleton that maps plugin type numbers to class names read from an assets
 * properties file, then builds plugins by reflection. loadPluginInfo must run first, since with an
 * empty map every initPlugin call returns null. Each initPlugin call constructs a new instance;
 * nothing is cached.
 */
package com.peldadex.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.report.ReporterAssetsUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * 插件工厂：按插件类型（1 用户、2 支付、4 分享、8 统计）从 assets/peldadex_plugins.properties
 * （每行 类型=插件类名）中找到插件类并创建实例。
 */
public class PluginFactory {

    /** assets 中的插件配置文件 */
    public static final String PLUGIN_CONFIG_FILE = "peldadex_plugins.properties";

    private static PluginFactory instance;

    private Map<Integer, String> supportedPlugins = new HashMap<>();

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * 读取插件配置
     */
    public void loadPluginInfo(Context context) {
        // Clearing first makes a reload replace the whole table, so types dropped from the file
        // stop resolving.
        supportedPlugins.clear();
        Map<String, String> configs = ReporterAssetsUtils.obtainAssetsConfigs(context, PLUGIN_CONFIG_FILE);
        for (Map.Entry<String, String> entry : configs.entrySet()) {
            try {
                // Keys are parsed as decimal integers, so a key of 8 selects the statistics
                // plugin; a non-numeric key is logged and skipped.
                supportedPlugins.put(Integer.parseInt(entry.getKey()), entry.getValue());
            } catch (NumberFormatException e) {
                Log.e("PeldaDexSDK", "plugin type is not a number: " + entry.getKey());
            }
        }
        Log.d("PeldaDexSDK", "plugins: " + supportedPlugins);
    }

    /**
     * 创建指定类型的插件：先用 (Activity) 构造函数（传入 PeldaDexSDK 当前的 Activity），
     * 没有时用无参构造函数。没有配置该类型或插件类不存在时返回null；插件构造函数抛出的异常向上抛出。
     */
    public Object initPlugin(int type) {
        String pluginName = supportedPlugins.get(type);
        // Catches both an unconfigured type and an empty class name in the file.
        if (TextUtils.isEmpty(pluginName)) {
            Log.e("PeldaDexSDK", "the plugin type is not configured: " + type);
            return null;
        }
        Class<?> pluginClass;
        try {
            pluginClass = Class.forName(pluginName);
        } catch (ClassNotFoundException e) {
            Log.e("PeldaDexSDK", "the plugin class is not found: " + pluginName);
            return null;
        }
        try {
            Constructor<?> constructor;
            try {
                // Only a constructor taking exactly one Activity matches; when there is none, the
                // no-argument constructor is used.
                constructor = pluginClass.getDeclaredConstructor(Activity.class);
            } catch (NoSuchMethodException e) {
                constructor = null;
            }
            Object plugin;
            if (constructor != null) {
                // PeldaDexSDK's current context is what the Activity constructor receives.
                plugin = constructor.newInstance(PeldaDexSDK.getInstance().getContext());
            } else {
                plugin = pluginClass.getDeclaredConstructor().newInstance();
            }
            Log.d("PeldaDexSDK", "plugin created, type:" + type + ";class:" + pluginName);
            return plugin;
        } catch (InvocationTargetException e) {
            // Unwraps the constructor's own exception: a RuntimeException is rethrown as is, so
            // callers see the plugin's original error, while checked exceptions and errors are
            // wrapped with the class name.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException("init plugin failed: " + pluginName, cause);
        } catch (Exception e) {
            // Other reflection failures, such as having no usable constructor at all, become a
            // RuntimeException naming the class.
            throw new RuntimeException("init plugin failed: " + pluginName, e);
        }
    }
}
