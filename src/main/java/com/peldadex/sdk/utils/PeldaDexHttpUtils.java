/*
 * Sends the SDK's HTTP requests through Connection and ConnectionV3 and hands back the response
 * body as a String, a RequestResult or a JSONObject. The form-encoded GET and POST paths first add
 * the cached "pointSession" value to the caller's map as initSession, and GET can also add a sign,
 * before urlParamsFormat encodes the map. sendEncPost and sendEncPostNew wrap the payload with
 * generateBodyParam, which RSA-encrypts it and adds app fields; encStr then signs every field.
 * sendEncPost also checks the server's code field and decrypts the returned data with the app
 * private key. Every sender except sendV3Post catches its exceptions and returns null in their
 * place.
 */
package com.peldadex.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.utils.network.Connection;
import com.peldadex.sdk.utils.network.ConnectionV3;
import com.peldadex.sdk.utils.network.ContentType;
import com.peldadex.sdk.utils.network.MethodType;
import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import com.peldadex.sdk.utils.network.RequestResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PeldaDexHttpUtils {

    /**
     * Joiners used by urlParamsFormat between pairs and between a name and its value.
     */
    private static final String PARAMETER_SEPARATOR = "&";
    private static final String NAME_VALUE_SEPARATOR = "=";

    /**
     * Same as the three-argument form with sign false, so no sign parameter is added.
     */
    public static String httpGet(String url, Map<String, String> params) {
        return httpGet(url, params, false);
    }

    /**
     * Does nothing unless the SDK is in debug mode; a worker thread logs the session, and the
     * Toast is posted to the main Looper because Android shows a Toast from a thread with a
     * Looper.
     */
    private static void checkSession(final String session) {
        if (!PeldaDexSDK.getInstance().isDebug()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("PeldaDexSDK", "当前本地获取的sessionId为：" + session);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PeldaDexSDK.getInstance().getContext(), "当前session:" + session, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * get 通过url进行get通信
     * @param url 接口路径
     * @param params get 参数
     * @param sign 是否拼接签名
     */
    public static String httpGet(String url, Map<String, String> params, boolean sign) {
        // Stays null on a non-OK status or on any exception, so callers must check for null.
        String result = null;
        try {
            String paramsEncoded = "";
            if (params != null) {
                // The caller's map is changed in place: it gains initSession here and, when
                // signing, a sign entry.
                String sessionStr = SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getApplication()).getString("pointSession");
                Log.e("PeldaDexSDK", "httpGet the pointSession cache -->" + sessionStr);
                if (!sessionStr.equals("") && !TextUtils.isEmpty(sessionStr)) {
                    params.put("initSession", sessionStr);
                }
                // The sign is computed after initSession is put, so the signature covers the
                // session value as well.
                if (sign) {
                    params.put("sign", SignUtils.encStr(params, PeldaDexSDK.getInstance().getAppKey()));
                }
                paramsEncoded = PeldaDexHttpUtils.urlParamsFormat(params, "UTF-8", sign);
            }
            String urlStr = url + "?" + paramsEncoded;
            Log.d("PeldaDexSDK", "urlStr-->" + urlStr);
            Log.d("PeldaDexSDK", "paramsEncoded-->" + paramsEncoded);
            Connection conn = new Connection(urlStr);
            //boolean 为 true 代表进行的是get请求
            conn.setMethod(true);
            RequestResult requestResult = conn.execute();
            // Only an OK status returns content; any other status is logged with the connection's
            // response code.
            if (requestResult.getStatus() == NetworkSuccessStatus.OK) {
                result = requestResult.getContent();
            } else {
                Log.d("PeldaDexSDK", "get connection failed. code:" + conn.getResponseCode() + ";url:" + urlStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PeldaDexSDK", "exception-->" + e.getMessage());
        }
        return result;
    }

    /**
     * post 通过url进行post通信
     * @param url 接口路径
     * @param params post 参数
     */
    public static String httpPost(String url, Map<String, String> params) {
        // Works like httpGet but never signs, and the encoded parameters go in the request body,
        // not the URL.
        String result = null;
        try {
            String paramsEncoded = "";
            if (params != null) {
                String sessionStr = SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getApplication()).getString("pointSession");// 获取已经缓存的session信息
                Log.e("PeldaDexSDK", "httpPost find the session-->" + sessionStr);
                if (!sessionStr.equals("") && !TextUtils.isEmpty(sessionStr)) {
                    params.put("initSession", sessionStr);
                }
                paramsEncoded = PeldaDexHttpUtils.urlParamsFormat(params, "UTF-8", false);
            }
            Log.d("PeldaDexSDK", "urlStr-->" + url);
            Log.d("PeldaDexSDK", "paramsEncoded-->" + paramsEncoded);
            Connection conn = new Connection(url);
            //false 代表进行的是 post 请求
            conn.setMethod(false);
            // The body is the form-encoded string; with null params an empty string is sent.
            RequestResult requestResult = conn.execute(paramsEncoded);
            if (requestResult.getStatus() == NetworkSuccessStatus.OK) {
                Log.d("PeldaDexSDK", "post connection success. code:" + conn.getResponseCode() + ";url:" + url);
                result = requestResult.getContent();
            } else {
                Log.d("PeldaDexSDK", "post connection failed. code:" + conn.getResponseCode() + ";url:" + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PeldaDexSDK", "exception-->" + e.getMessage());
        }
        return result;
    }

    /**
     * 发送加密POST请求，返回解密后的data
     *
     * @return String
     */
    public static String sendEncPost(String url, JSONObject dataToJSONObject) {

        // An empty url or a null payload returns null at once, before any network work.
        if (TextUtils.isEmpty(url) || dataToJSONObject == null) {
            return null;
        }
        String resultBodyData = null;
        try {

            // generateBodyParam can throw JSONException, which the catch below turns into a null
            // result.
            String paramsEncoded = generateBodyParam(dataToJSONObject);
            Connection conn = new Connection(url);
            conn.setContentType(ContentType.JSON);
            conn.setMethod(false);
            conn.setEnableRetry(true);
            RequestResult requestResult = conn.execute(paramsEncoded);
            if (requestResult.getStatus() == NetworkSuccessStatus.OK) {

                JSONObject resutltBody = new JSONObject(requestResult.getContent());
                // optInt returns 0 when code is missing, so a missing code is treated the same as
                // a failure code.
                if (resutltBody.optInt("code") != 1) {
                    return null;
                }

                String callData = resutltBody.optString("data");
                // optString yields "null" when the field holds JSON null, so both that text and an
                // empty field return null.
                if (TextUtils.isEmpty(callData) || callData.equals("null")) {
                    return null;
                }
                // The server's data field is decrypted with the app private key; the plain text is
                // the method's result.
                String bodyData = RSAEncHelper.decryptByPrivateKey(callData, PeldaDexSDK.getInstance().getAppPrikey());
                resultBodyData = bodyData;
                Log.d("PeldaDexSDK", "urlStr->" + url);
                Log.d("PeldaDexSDK", "callbackData->" + bodyData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBodyData;
    }


    /**
     * 发送POST请求 返回 RequestResult
     *
     * @return RequestResult
     */
    public static RequestResult sendEncPostNew(String url, JSONObject dataToJSONObject) {

        // Wraps the payload the same way as sendEncPost but returns the raw RequestResult, with no
        // status check, no code check and no decryption; it gives null on an empty url, a null
        // payload or an exception.
        if (TextUtils.isEmpty(url) || dataToJSONObject == null) {
            return null;
        }
        RequestResult resultBody = null;
        try {

            String paramsEncoded = generateBodyParam(dataToJSONObject);
            Connection conn = new Connection(url);
            conn.setContentType(ContentType.JSON);
            conn.setMethod(false);
            conn.setEnableRetry(true);
            resultBody = conn.execute(paramsEncoded);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBody;
    }

    /**
     * Builds the outer JSON body, for example
     * {"appid":..,"sdkVersion":..,"timestamp":T,"nonce":"Tsdk","data":<ciphertext>,"sign":..}.
     * timestamp and nonce each read the clock on their own, so the two can differ by a
     * millisecond.
     */
    private static String generateBodyParam(JSONObject data) throws JSONException {
        String key = PeldaDexSDK.getInstance().getAppPubkey();
        String encStr = RSAEncHelper.encryptByPublicKey(data.toString(), key);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appid", PeldaDexSDK.getInstance().getAppID());
        jsonObject.put("sdkVersion", PeldaDexSDK.getInstance().getSDKVersionCode());
        jsonObject.put("timestamp", System.currentTimeMillis());
        jsonObject.put("nonce", System.currentTimeMillis() + "sdk");
        jsonObject.put("data", encStr);
        // Must run last, because the sign covers every field already in the object.
        encStr(jsonObject);
        return jsonObject.toString();
    }

    /**
     * Copies every field except sign whose string form is not empty into a map, signs that map
     * with the app key and writes the result back as "sign". On a JSONException no sign is added.
     */
    private static void encStr(JSONObject param) {
        if (param == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = param.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                String value = param.get(key).toString();
                if (!"sign".equals(key) && !TextUtils.isEmpty(value)) {
                    map.put(key, value);
                }
            }
            param.put("sign", SignUtils.encStr(map, PeldaDexSDK.getInstance().getAppKey()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送POST请求 （同步）
     *
     * @return String
     */
    public static String synJsonPost(String url, JSONObject dataToJSONObject) {
        // Sends the JSON as it is, with no encryption, session or sign; a null object sends an
        // empty body.
        String result = null;
        try {
            String json = "";
            if (dataToJSONObject != null)
                json = dataToJSONObject.toString();
            Connection conn = new Connection(url);
            //false 代表进行的是 post 请求
            conn.setMethod(false);
            conn.setContentType(ContentType.JSON);
            RequestResult requestResult = conn.execute(json);
            if (requestResult.getStatus() == NetworkSuccessStatus.OK) {
                result = requestResult.getContent();
            } else {
                Log.e("PeldaDexSDK","post connection failed. code:" + conn.getResponseCode() + ";url:" + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * PUT with the caller's headers and the body string passed as it is; an empty url returns
     * null.
     */
    public static String sendPut(String url, HashMap<String, String> head, String dataJsonObject) {

        if(TextUtils.isEmpty(url)){
            return null;
        }
        String result = null;
        try {

            Connection conn = new Connection(url);
            conn.setHttpMethod(MethodType.PUT);
            conn.setContentType(ContentType.DEFAULT);
            conn.setHttpHeaders(head);

            RequestResult requestResult = conn.executeRequest(dataJsonObject, true);
            if (requestResult.getStatus() == NetworkSuccessStatus.OK) {
                result = requestResult.getContent();
                Log.e("PeldaDexSDK", "send PUT -> " + result);
            } else {
                Log.e("PeldaDexSDK", "post connection failed. code:" + conn.getResponseCode() + ";url:" + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Plain GET with no body; the response is logged and returned only on an OK status.
     */
    public static String sendGet(String url) {
        if(TextUtils.isEmpty(url)){
            return null;
        }
        String result = null;
        try {
            Connection conn = new Connection(url);
            conn.setHttpMethod(MethodType.GET);
            RequestResult requestResult = conn.executeRequest(null, true);
            if (requestResult.getStatus() == NetworkSuccessStatus.OK) {
                result = requestResult.getContent();
                Log.e("PeldaDexSDK", "send GET -> " + result);
            } else {
                Log.e("PeldaDexSDK", "post connection failed. code:" + conn.getResponseCode() + ";url:" + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Has no null check and no try/catch, so any exception from ConnectionV3 reaches the caller.
     */
    public static JSONObject sendV3Post(String url, Map<String, String> params) {
        ConnectionV3 conn = new ConnectionV3(url);
        conn.setMethod(false);
        conn.setContentType(ContentType.JSON);
        return conn.execute(params);
    }

    /**
     * 通用参数处理
     * @throws UnsupportedEncodingException
     */
    public static String urlParamsFormat(Map<String, String> params, String charset, boolean sign) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
                continue;
            key = URLEncoder.encode(key, charset);
            value = URLEncoder.encode(value, charset);
            // A separator goes only before the second and later pairs, so the result never starts
            // with "&".
            if (url.length() > 0) {
                url.append(PARAMETER_SEPARATOR);
            }
            url.append(key).append(NAME_VALUE_SEPARATOR).append(value);
        }
        return url.toString();
    }

    /**
     * Builds a TLS context from the platform's default trust manager; passing a null KeyStore
     * selects the system trust store. The three checked exceptions give null, but the
     * IllegalStateException thrown below is not caught and reaches the caller.
     */
    private static SSLContext getSSLContext() {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return sslContext;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null map is ignored. Prefixing "" turns each value into a String; channelConfigDescId is
     * put as it is returned.
     */
    public static void addBaseParam(Map<String, String> data) {// 补全通用参数

        if(data == null){
            return;
        }
        data.put("appID", "" + PeldaDexSDK.getInstance().getAppID());
        data.put("channelID", "" + PeldaDexSDK.getInstance().getCurrChannel());
        data.put("subChannelID", "" + PeldaDexSDK.getInstance().getSubChannel());
        data.put("sdkVersionCode", "" + PeldaDexSDK.getInstance().getSDKVersionCode());

        data.put("channelConfigDescId", PeldaDexSDK.getInstance().getChannelConfigDescId());
    }
}
