package com.peldadex.sdk.report;

import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.IReporter;
import com.peldadex.sdk.ReportSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于使用 埋点插件的工厂
 */
public class ReporterPlugins {
    /**
     * 存储所有支持的 IReporter 插件
     */
    private Map<Integer, IReporter> reporterPlugins = new HashMap<>();


    public Map<Integer, IReporter> getReporterPlugins() {
        return reporterPlugins;
    }

    /**
     * @param args 插件所需的参数
     */
    public ReporterPlugins(JSONObject args) {
        Log.d("ReportSDK", "start parse plugins with ->" + args.toString());

        // Logs the region used below to choose which reporters to load.
        Log.e("ReportSDK", "current region->" + ReportSDK.getInstance().getConfigs().getDataRegion());

        // A missing or empty "ireporters" array leaves the map empty.
        JSONArray ireporters = args.optJSONArray("ireporters");

        if (ireporters != null && ireporters.length() > 0) {
            if (!reporterPlugins.isEmpty()) {
                reporterPlugins.clear();
            }

            String dataRegion = ReportSDK.getInstance().getConfigs().getDataRegion();

            try {
                // Each entry needs a "type" int and a fully qualified class "name".
                for (int i = 0; i < ireporters.length(); i++) {
                    JSONObject object = ireporters.optJSONObject(i);
                    int type = object.optInt("type");
                    String className = object.optString("name");
                    // Only the class of an entry the region uses is loaded, so the classes of the
                    // skipped entries need not be on the classpath.
                    // CN and RU load only type 1081; every other region, including a null one,
                    // loads only type 1082. Entries with the same type overwrite each other, and
                    // the last one wins.
                    if (TextUtils.equals(dataRegion, "CN") || TextUtils.equals(dataRegion, "RU")) {
                        /*
                         * 中文区域处理（或俄文区域）：只加载类型 1081 的插件
                         */
                        if (type == 1081) {
                            // The class needs an accessible no-argument constructor and must
                            // implement IReporter.
                            reporterPlugins.put(type, (IReporter) Class.forName(className).newInstance());
                        }
                    } else {
                        /*
                         * 其他区域：只加载类型 1082 的插件
                         */
                        if (type == 1082) {
                            reporterPlugins.put(type, (IReporter) Class.forName(className).newInstance());
                        }
                    }
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

            Log.d("ReportSDK", "end parse plugins ->" + reporterPlugins.toString());
        }
    }
}
