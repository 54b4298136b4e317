package com.peldadex.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * SDK参数（assets/peldadex_sdk_params.properties）的只读视图。
 */
public class SDKParams {

    private Map<String, String> configMap = new HashMap<>();

    public SDKParams(Map<String, String> configMap) {
        if (configMap != null) {
            Set<String> keySet = configMap.keySet();
            for (String key : keySet) {
                this.configMap.put(key, configMap.get(key));
            }
        }
    }

    public boolean contains(String key) {
        return configMap.containsKey(key);
    }

    /**
     * Returns null for a missing key.
     */
    public String getString(String key) {
        String res = null;
        if (contains(key)) {
            res = configMap.get(key);
        }
        return res;
    }

    /**
     * A missing key, or any value other than a case-insensitive "true", gives false.
     */
    public boolean getBoolean(String key) {
        String strVal = getString(key);
        return strVal != null && Boolean.parseBoolean(strVal);
    }
}
