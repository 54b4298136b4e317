/*
 * Supplies the list of login channels, preferring a JSON copy cached in app-private storage over a
 * server fetch. getChannels uses the cache when it reads and parses as JSON. Otherwise it posts
 * the app id and SDK version to the config endpoint, rebuilds mChannels from the loginConfig
 * array, passes it to the callback and writes the whole response to the cache. The callback always
 * receives the same mChannels instance, which later calls clear and refill. delete removes the
 * cache, so the next call fetches from the server.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录渠道配置信息
 */
public class MiChannelsConfig {

    /**
     * Not volatile; getInstance reads it only while holding the class lock.
     */
    private static MiChannelsConfig mInstance;

    private List<MiChannel> mChannels = new ArrayList<>();

    public static MiChannelsConfig getInstance() {
        synchronized (MiChannelsConfig.class) {
            if (mInstance == null) {
                synchronized (MiChannelsConfig.class) {
                    // The null check is made once under the outer lock; the nested block on the
                    // same monitor is reentrant and adds nothing.
                    mInstance = new MiChannelsConfig();
                }
            }
            return mInstance;
        }
    }

    public interface OnGetChannelsCallback {
        void onGetChannelsCompleted(boolean success, List<MiChannel> channels);
    }

    /**
     * load channels from cache file, otherwise from server
     * */
    public void getChannels(final OnGetChannelsCallback callback) {

        // The file is read and parsed once for this check and again for parse. A cached response
        // without loginConfig still reports success, with an empty list.
        if (readFromFile() != null) {
            parse(readFromFile());
            callback.onGetChannelsCompleted(true, mChannels);
            return;
        }

        long appId = MiGameSdk.getInstance().getAppId();
        JSONObject config = new JSONObject();
        try {
            config.put("appid", appId);
            config.put("sdkVersion", "1.7.6.1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender.sendSynPost(UrlPath.getInstance().fetchConfigs(), config, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                // A missing or JSON-null loginConfig counts as failure, and the callback gets null
                // instead of a list.
                if (data == null || data.isNull("loginConfig")) {
                    callback.onGetChannelsCompleted(false, null);
                    return;
                }

                JSONArray array = data.optJSONArray("loginConfig");
                if (array == null || array.length() == 0) {
                    callback.onGetChannelsCompleted(false, null);
                    return;
                }

                // The list is cleared only after validation, so a failed fetch leaves earlier
                // entries in place.
                mChannels.clear();
                for (int i = 0; i < array.length(); i++) {
                    // An element that is not an object yields null, and MiChannel then keeps all
                    // its fields at their defaults.
                    mChannels.add(new MiChannel("LOGIN_TYPES", array.optJSONObject(i)));
                }
                callback.onGetChannelsCompleted(true, mChannels);
                // cache data
                writeToFile(data);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onGetChannelsCompleted(false, null);
            }
        });
    }

    private void parse(JSONObject data) {
        mChannels.clear();
        JSONArray array = data.optJSONArray("loginConfig");
        if (array == null || array.length() == 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            mChannels.add(new MiChannel("LOGIN_TYPES", array.optJSONObject(i)));
        }
    }

    private static final String DIR_CONFIG_FILE = ".file_channels_config";

    /**
     * 写入
     */
    private void writeToFile(JSONObject data) {
        if (data == null) {
            return;
        }

        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any earlier cache file.
            outputStream = MiGameSdk.getInstance().getContext().openFileOutput(DIR_CONFIG_FILE, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, UTF-8 on Android, which matches the
            // decoding in readFromFile.
            outputStream.write(data.toString().getBytes());
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取
     */
    private JSONObject readFromFile() {
        // Any exception, such as a missing file, a read error or invalid JSON, leaves this null,
        // and getChannels treats that as a cache miss.
        JSONObject data = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream inputStream = null;
        try {
            inputStream = MiGameSdk.getInstance().getContext().openFileInput(DIR_CONFIG_FILE);
            byte[] buf = new byte[1024];
            int len = 0;
            // read returns -1 at end of file, so the loop stops there.
            while ((len = inputStream.read(buf)) > 0) {
                bytes.write(buf, 0, len);
            }
            Log.d("MiGameSDK", "read cache data -->" + bytes.toString());
            data = new JSONObject(bytes.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    /**
     * Delete config file
     */
    public void delete() {
        // A missing file is not an error; the boolean from deleteFile is ignored.
        MiGameSdk.getInstance().getContext().deleteFile(DIR_CONFIG_FILE);
    }
}
