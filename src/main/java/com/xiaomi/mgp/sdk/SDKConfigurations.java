/*
 * Holds a private copy of string key-value settings and reads them as strings, integers, longs or
 * booleans, returning null for absent keys except in getBoolean. A null map gives an empty
 * configuration.
 */
package com.xiaomi.mgp.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SDKConfigurations {

    private Map<String, String> configMap = new HashMap<>();

    /**
     * Entries are copied into this object's own map, so later changes to the caller's map are not
     * seen here.
     */
    public SDKConfigurations(Map<String, String> configMap) {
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

    public String getString(String key) {
        String res = null;
        if (contains(key)) {
            res = configMap.get(key);
        }
        return res;
    }

    public Integer getInt(String key) {
        String strVal = getString(key);
        // A non-numeric value throws NumberFormatException instead of returning null; the same
        // holds for getLong.
        return (strVal == null) ? null : Integer.parseInt(strVal);
    }

    public Long getLong(String key) {
        String strVal = getString(key);
        return (strVal == null) ? null : Long.parseLong(getString(key));
    }

    public Boolean getBoolean(String key) {
        String strVal = getString(key);
        // A missing key yields false, never null; only a case-insensitive "true" gives true.
        return strVal != null && Boolean.parseBoolean(strVal);
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();
        Set<String> keySet = configMap.keySet();
        // Entries appear in HashMap iteration order, which need not match the order of the source
        // map.
        for (String key : keySet) {
            sBuilder.append(key)
                    .append("=")
                    .append(configMap.get(key))
                    .append("\n");
        }
        return sBuilder.toString();
    }

}
