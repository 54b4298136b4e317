/*
 * Parses the plugin config JSON into plugin maps keyed by channel and an ordered list of center
 * module ids. The constructor runs loadPlugins once for each plugin kind. loadPlugins creates each
 * named class by reflection and casts it to the expected interface. Parsing is best effort: a bad
 * plugin entry is logged and skipped, and a JSON error stops parsing but keeps what was already
 * loaded. The getters return the live collections.
 */
package com.xiaomi.mgp.sdk.utils;

import android.util.Log;

import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.share.IShare;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道插件配置 (assets/osdk_plugins.json):
 * {"users":[{"type":4,"name":"<IUser类全名>"}], "pays":[{"type":11,"name":"<IPay类全名>"}],
 *  "shares":[{"type":..,"name":"<IShare类全名>"}], "centers":[7001,7003]}
 * type 为渠道号, 插件类需要无参构造; centers 为用户中心模块id, 按顺序显示
 */
public class PluginParams {

    /**
     * LinkedHashMap keeps config order for iteration. A repeated type keeps its first position,
     * but the later instance replaces the earlier one.
     */
    private Map<Integer, IUser> userPlugins = new LinkedHashMap<>();
    private Map<Integer, IPay> payPlugins = new LinkedHashMap<>();
    private Map<Integer, IShare> sharePlugins = new LinkedHashMap<>();
    private List<Integer> centerPlugins = new ArrayList<>();

    public PluginParams(String json) {
        Log.d("MiGameSDK", "start parse plugins with ->" + json);
        try {
            // Malformed root JSON throws here and leaves every collection empty.
            JSONObject args = new JSONObject(json);
            loadPlugins(args.optJSONArray("users"), userPlugins, IUser.class);
            loadPlugins(args.optJSONArray("pays"), payPlugins, IPay.class);
            loadPlugins(args.optJSONArray("shares"), sharePlugins, IShare.class);

            JSONArray centers = args.optJSONArray("centers");
            if (centers != null) {
                for (int i = 0; i < centers.length(); i++) {
                    // getInt throws on an entry that cannot be read as an int, which ends the
                    // loop; ids added before it are kept.
                    centerPlugins.add(centers.getInt(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("MiGameSDK", "end parse plugins -> users:" + userPlugins.keySet() + " pays:" + payPlugins.keySet()
                + " shares:" + sharePlugins.keySet() + " centers:" + centerPlugins);
    }

    private static <T> void loadPlugins(JSONArray array, Map<Integer, T> plugins, Class<T> type) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            // A missing type becomes 0, and a missing name becomes an empty string that
            // Class.forName rejects, so the entry is logged and skipped.
            int channelId = object.optInt("type");
            String className = object.optString("name");
            try {
                Class<?> c = Class.forName(className);
                // newInstance needs an accessible no-argument constructor, and the cast throws if
                // the class does not implement the interface. The broad catch turns either failure
                // into a skipped entry.
                plugins.put(channelId, type.cast(c.newInstance()));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("MiGameSDK", "load plugin failed -->" + className);
            }
        }
    }

    public Map<Integer, IUser> getUserPlugins() {
        // Returns the live map, so changes made by callers affect this instance.
        return userPlugins;
    }

    public Map<Integer, IPay> getPayPlugins() {
        return payPlugins;
    }

    public Map<Integer, IShare> getSharePlugins() {
        return sharePlugins;
    }

    public List<Integer> getCenterPlugins() {
        return centerPlugins;
    }
}
