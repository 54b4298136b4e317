/*
 * Works out which server base URLs the SDK uses from the bundled asset "sdk_locale_settings.json"
 * and pushes the chosen one into PathConstants. The Builder collects the flags, and the
 * constructor copies them and runs the resolution at once, so all of the work happens inside
 * create(). The region comes from the explicit env, else the saved preference, else
 * DeviceUtils.sRegion. Each region object in the asset supplies a "target" URL array and a
 * "location" list of locales. Afterwards the getters expose the resolved env and the two URLs, and
 * env may differ from the value the Builder was given.
 */
package com.peldadex.sdk;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.constants.EnvConstants;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.utils.SharedPreferenceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKSettings {

    /**
     * Key of the URL array inside each region object of the asset.
     */
    public static final String LOCAL_SETTING_TARGET = "target";
    /**
     * Key of the locale list that is searched when the selected value is not itself a top-level
     * region key.
     */
    public static final String LOCAL_SETTING_LOCATION = "location";

    /**
     * Positions in the target array: index 0 holds the base URL and index 1 the channel URL.
     */
    public static final int BASE_TARGET_INDEX = 0;
    public static final int CHANNEL_TARGET_INDEX = 1;

    /**
     * Preference key consulted only when no env was given to the Builder.
     */
    public static final String LOCAL_SAVED_REGION = "config_country";


    /**
     * Constant names must match the asset's top-level keys exactly, since they are used both as
     * lookup keys and with valueOf.
     */
    public enum EnvConfig {
        IN,
        SG,
        RU,
        EU,
        US,
        CN;
    }

    /**
     * Overwritten during resolution with the region actually used, for example SG after a
     * fallback.
     */
    public EnvConfig env;
    public boolean globalApp;
    public boolean needTouristLoginQuietly;
    /**
     * Both URLs stay null when env is CN or when resolution throws inside the try block.
     */
    public String baseUrl = null;
    public String channelBaseUrl = null;


    public SDKSettings(Builder builder) {
        this.globalApp = builder.globalApp;
        this.env = builder.env;
        this.needTouristLoginQuietly = builder.needTouristLoginQuietly;
        // Resolution runs during construction, so PeldaDexSDK must already have its Application set.
        setupConfigs();
    }

    private void setupConfigs() {
        // Replaces the builder's value with the one from PeldaDexSDK.
        needTouristLoginQuietly = PeldaDexSDK.getInstance().isTourisQuietly();
        Log.e("PeldaDexSDK", "needTouristLoginQuietly:" + needTouristLoginQuietly);

        // For CN the asset is never read, the URLs stay null and PathConstants is not touched.
        if (env == EnvConfig.CN) {
            Log.e("PeldaDexSDK", "Current PeldaDexArea no need to config env!!!");
            return;
        }
        /** 初始化 **/
        JSONObject targetSettings = getAssetsJson(PeldaDexSDK.getInstance().getApplication(), "sdk_locale_settings.json");
        // A null asset means it could not be read or parsed. This throw is outside the try, so it
        // escapes the constructor.
        if (targetSettings == null) {
            throw new IllegalArgumentException("READ FILE = sdk_locale_settings.json ERROR");
        }

        // Exceptions inside this block, including the IllegalArgumentExceptions thrown below, are
        // only printed, so construction still succeeds, with null URLs.
        try {
            JSONArray target = null;
            JSONObject locationJson;
            String selectLocation = null;

            if (env != null) {
                // EnvConfig 不为空，则按指定region配置
                selectLocation = env.toString();
                locationJson = targetSettings.optJSONObject(env.toString());
                if (locationJson == null) {
                    throw new IllegalArgumentException("EnvConfig = " + env.toString() + " NOT EXIST!!! ");
                } else {
                    target = locationJson.optJSONArray(LOCAL_SETTING_TARGET);
                }
            } else {
                // EnvConfig 为空，从缓存获取

                selectLocation = SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getApplication()).getString(LOCAL_SAVED_REGION);

                // An empty saved value falls back to the device region.
                if (TextUtils.isEmpty(selectLocation)) {
                    selectLocation = DeviceUtils.sRegion;
                }

                if (selectLocation == null) {
                    throw new IllegalArgumentException("DeviceUtils sRegion can not be NULL!!!");
                }

                // When the value is a top-level key it is used directly. valueOf throws for a key
                // that is not an EnvConfig name, and the catch below swallows that.
                locationJson = targetSettings.optJSONObject(selectLocation);
                if (locationJson != null) {
                    target = locationJson.optJSONArray(LOCAL_SETTING_TARGET);
                    env = EnvConfig.valueOf(selectLocation);
                } else {
                    //在各区域配置的location列表中查找选择的locale对应的target配置信息
                    Iterator<String> keys = targetSettings.keys();
                    String selectedLocale = selectLocation;
                    String key = null;
                    while (keys.hasNext()) {
                        key = keys.next();
                        JSONObject regionJson = targetSettings.optJSONObject(key);
                        JSONArray tempLocale = regionJson.optJSONArray(LOCAL_SETTING_LOCATION);
                        for (int i = 0; i < tempLocale.length(); i++) {
                            String currentLocale = tempLocale.getString(i);
                            if (TextUtils.equals(currentLocale, selectedLocale)) {
                                target = regionJson.optJSONArray(LOCAL_SETTING_TARGET);
                                env = EnvConfig.valueOf(key);
                                break;
                            }
                        }
                    }
                }
            }

            // Falls back to the SG table when nothing matched, and also whenever the selected
            // location is IN. An explicit env of IN therefore ends with SG URLs and env set to SG.
            if (target == null || TextUtils.equals(selectLocation, EnvConfig.IN.toString())) {
                Log.e("PeldaDexSDK", "NO TARGET FOUND, DEFAULT -> " + selectLocation);

                JSONObject targetObject = targetSettings.getJSONObject(EnvConfig.SG.toString());
                env = EnvConfig.SG;
                JSONArray baseTarget = targetObject.getJSONArray(LOCAL_SETTING_TARGET);
                baseUrl = baseTarget.getString(BASE_TARGET_INDEX);
                channelBaseUrl = baseTarget.getString(CHANNEL_TARGET_INDEX);
                // The -1 index is only written to the log.
                refreshPathConfigs(-1, selectLocation, baseUrl);

            } else {
                baseUrl = target.getString(BASE_TARGET_INDEX);
                channelBaseUrl = target.getString(CHANNEL_TARGET_INDEX);
                refreshPathConfigs(CHANNEL_TARGET_INDEX, selectLocation, baseUrl);
            }
        } catch (Exception o_O) {
            o_O.printStackTrace();
        }
    }

    /**
     * Only target reaches PathConstants, and only in release builds; index and location are just
     * logged.
     */
    private void refreshPathConfigs(int index, String location, String target) {
        Log.e("PeldaDexSDK", "SDKSettings PRO index = " + index);
        Log.e("PeldaDexSDK", "SDKSettings PRO location = " + location);
        Log.e("PeldaDexSDK", "SDKSettings PRO env = " + env);
        Log.e("PeldaDexSDK", "SDKSettings PRO baseUrl = " + getBaseUrl());
        Log.e("PeldaDexSDK", "SDKSettings PRO channelBaseUrl = " + getChannelBaseUrl());

        Log.e("PeldaDexSDK", "CHECK DEBUG ENABLE: " + EnvConstants.IS_DEBUG);
        // Debug builds ignore the resolved URL and use the constant host. If that constant is
        // empty, PathConstants is not set at all.
        if (EnvConstants.IS_DEBUG) {
            String baseDebugUrl = EnvConstants.PeldaDex_HOST_BASE;
            if (!TextUtils.isEmpty(baseDebugUrl)) {
                //去掉末尾的[/]
                if (baseDebugUrl.endsWith("/")) baseDebugUrl = baseDebugUrl.substring(0, baseDebugUrl.length() - 1);
                Log.e("PeldaDexSDK", "DEBUG SERVER TAKE EFFECT: " + baseDebugUrl);
                PathConstants.getInstance().setBaseUrl(baseDebugUrl);
            }
        } else {
            Log.e("PeldaDexSDK", "CONFIG SERVER refresh PathConstants: " + target);
            PathConstants.getInstance().setBaseUrl(target);
        }
    }


    public boolean isGlobalApp() {
        return globalApp;
    }

    public EnvConfig getEnv() {
        return env;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getChannelBaseUrl() {
        return channelBaseUrl;
    }

    public boolean isNeedTouristLoginQuietly() {
        return needTouristLoginQuietly;
    }


    /**
     * Joins lines without separators. On an IOException the buffer is empty or partial, the
     * JSONObject parse then fails, and null is returned.
     */
    private JSONObject getAssetsJson(Application application, String assetName) {
        StringBuilder buffer = new StringBuilder();
        String line;
        BufferedReader in = null;
        InputStream inputStream = null;
        try {
            inputStream = application.getAssets().open(assetName);
            in = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        JSONObject assetJson = null;
        try {
            assetJson = new JSONObject(buffer.toString());
        } catch (JSONException o_O) {
            o_O.printStackTrace();
        }
        return assetJson;
    }

    public static class Builder {

        /**
         * A null env means automatic resolution from the saved or device region.
         */
        private EnvConfig env = null;
        private boolean globalApp = false;
        private boolean needTouristLoginQuietly = false;

        public Builder setEnv(EnvConfig env) {
            this.env = env;
            return this;
        }

        public Builder setGlobalApp(boolean globalApp) {
            this.globalApp = globalApp;
            return this;
        }

        public Builder setNeedTouristLoginQuietly(boolean needTouristLoginQuietly) {
            this.needTouristLoginQuietly = needTouristLoginQuietly;
            return this;
        }



        /**
         * Resolution and the PathConstants update run here, so PeldaDexSDK must be set up before
         * create() is called.
         */
        public SDKSettings create() {
            return new SDKSettings(this);
        }
    }
}
