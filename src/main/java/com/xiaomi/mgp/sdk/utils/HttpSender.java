/*
 * Entry points for server requests. The async methods run on the SDK thread pool and report
 * through a listener; the sync methods run on the caller's thread and return a RequestResult.
 * Every call builds a new connection, so no request state is shared. SDK requests use ConnectionV3
 * with true as the second execute argument, and the third-party post uses ConnectionTar with
 * false.
 */
package com.xiaomi.mgp.sdk.utils;

import android.util.Log;

import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.utils.net.ConnectionTar;
import com.xiaomi.mgp.sdk.utils.net.ConnectionV3;
import com.xiaomi.mgp.sdk.utils.net.RequestResult;

import org.json.JSONObject;

/**
 * SDK服务端请求入口, 每个请求使用一个新的 ConnectionV3 (V3/非V3报文由 ConnectionV3 按url区分)
 */
public class HttpSender {

    /**
     * 异步请求, 在工作线程执行, 结果经 Connection 回到主线程的 listener
     */
    public static void sendSynPost(final String url, final JSONObject params, final HttpListener listener) {
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // Each task gets its own connection, because a connection holds its own url and
                // listener.
                ConnectionV3 connection = new ConnectionV3();
                connection.setUrlString(url);
                connection.setListener(listener);
                connection.execute(params, true);
            }
        });
    }

    /**
     * 同步请求, 需在工作线程调用
     *
     * @return 成功(code==1)时为解密后的 data json 文本, 否则为null
     */
    public static String httpSyncPost(String url, JSONObject params) {
        RequestResult result = synHttpPost(url, params);
        // A non-1 api code and a missing json both yield null, so callers cannot tell the two
        // apart.
        if (result.getmApiCode() != 1 || result.getmResponseJson() == null) {
            Log.e("MiGameSDK", "httpSyncPost failed -->" + url);
            return null;
        }
        return result.getmResponseJson().toString();
    }

    /**
     * 同步请求, 需在工作线程调用; 业务码见 getmApiCode()
     */
    public static RequestResult syncPostForResult(String url, JSONObject params) {
        // Delegates straight to synHttpPost with no extra handling.
        return synHttpPost(url, params);
    }

    /**
     * 同步请求, 需在工作线程调用; 业务码见 getmApiCode(), 解密后的data见 getmResponseJson()
     */
    public static RequestResult synHttpPost(String url, JSONObject params) {
        ConnectionV3 connection = new ConnectionV3();
        connection.setUrlString(url);
        // No listener is set; the result comes only from the return value.
        return connection.execute(params, true);
    }

    /**
     * 第三方地址(防沉迷心跳)异步请求, 明文json, 返回 code==0 为成功
     */
    public static void sendTargetPost(final String url, final JSONObject params, final HttpListener listener) {
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                ConnectionTar connection = new ConnectionTar();
                connection.setUrlString(url);
                connection.setListener(listener);
                // Passes false, where every SDK request passes true.
                connection.execute(params, false);
            }
        });
    }
}
